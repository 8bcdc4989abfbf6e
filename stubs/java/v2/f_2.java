// Stand-in for the Google Mobile Ads SDK's ad request (shrunk name v2.f_2) and its builder
// (f_2.a_2): an empty request value; the stand-in services ignore its contents.
package v2;

public class f_2 {
    protected f_2() {
    }

    /** The request builder; c() builds the request. */
    public static class a_2 {
        public a_2() {
        }

        public f_2 c() {
            return new f_2();
        }
    }
}
