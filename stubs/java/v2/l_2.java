// Stand-in for the Google Mobile Ads SDK's load error (shrunk name v2.l_2): an ad error (v2.a_2)
// reported to load callbacks.
package v2;

public class l_2 extends a_2 {
    public l_2(int code, String message) {
        super(code, message);
    }
}
