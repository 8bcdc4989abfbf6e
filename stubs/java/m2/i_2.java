// Stand-in for MPAndroidChart's chart entry (shrunk name m2.i_2): holds an x and a y value.
package m2;

public class i_2 {
    private final float x;
    private final float y;

    public i_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
