// Stand-in for MPAndroidChart's easing functions (shrunk name j2.b_2): e is the one easing the
// callers name; the stand-in chart does not animate, so it carries nothing.
package j2;

public final class b_2 {
    public static final b_2 e = new b_2();

    private b_2() {
    }
}
