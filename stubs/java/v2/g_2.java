// Stand-in for the Google Mobile Ads SDK's ad size (shrunk name v2.g_2): a width and height in dp,
// with the two sizes the app asks for (i: the 320x50 banner, m: the 300x250 medium rectangle).
package v2;

public final class g_2 {
    public static final g_2 i = new g_2(320, 50);
    public static final g_2 m = new g_2(300, 250);

    private final int width;
    private final int height;

    private g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
