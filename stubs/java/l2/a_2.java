// Stand-in for MPAndroidChart's y axis (shrunk name l2.a_2): holds the three on/off flags set by
// E (grid lines), F and D.
package l2;

public class a_2 {
    private boolean drawGridLines = true;
    private boolean fFlag = true;
    private boolean dFlag = true;

    public a_2() {
    }

    /** Draw grid lines or not. */
    public void E(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void F(boolean enabled) {
        this.fFlag = enabled;
    }

    public void D(boolean enabled) {
        this.dFlag = enabled;
    }
}
