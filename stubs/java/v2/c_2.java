// Stand-in for the Google Mobile Ads SDK's banner ad listener (shrunk name v2.c_2): callers
// subclass it and override p(), the impression callback. It does nothing by default.
package v2;

public abstract class c_2 {
    public c_2() {
    }

    /** Called when an ad impression is recorded. */
    public void p() {
    }
}
