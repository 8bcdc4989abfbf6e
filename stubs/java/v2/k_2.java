// Stand-in for the Google Mobile Ads SDK's full-screen content callbacks (shrunk name v2.k_2):
// callers subclass it and override what they need. From how the callers use them: b() = the ad
// was dismissed, c(error) = it failed to show, e() = it was shown; a() and d() are the other two
// (the stand-ins never call them). All do nothing by default.
package v2;

public abstract class k_2 {
    public k_2() {
    }

    public void a() {
    }

    /** The full-screen ad was dismissed. */
    public void b() {
    }

    /** The full-screen ad failed to show. */
    public void c(a_2 adError) {
    }

    public void d() {
    }

    /** The full-screen ad was shown. */
    public void e() {
    }
}
