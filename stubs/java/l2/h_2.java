// Stand-in for MPAndroidChart's x axis (shrunk name l2.h_2): holds its position (enum a_2),
// grid-line flag, granularity, the float set by I, text size and value formatter.
package l2;

public class h_2 {
    /** Where the x axis labels go. */
    public enum a_2 {
        BOTTOM
    }

    private a_2 position = a_2.BOTTOM;
    private boolean drawGridLines = true;
    private float granularity;
    private float iValue;
    private float textSize;
    private n2.e_2 valueFormatter;

    public h_2() {
    }

    /** Set the position. */
    public void N(a_2 position) {
        this.position = position;
    }

    /** Draw grid lines or not. */
    public void E(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** Set the granularity. */
    public void G(float granularity) {
        this.granularity = granularity;
    }

    public void I(float value) {
        this.iValue = value;
    }

    /** Set the label text size. */
    public void h(float size) {
        this.textSize = size;
    }

    /** Set the label formatter. */
    public void J(n2.e_2 formatter) {
        this.valueFormatter = formatter;
    }
}
