// Stand-in for MPAndroidChart's legend (shrunk name l2.e_2): holds its vertical alignment (enum
// f_2), text size, form shape (enum c_2), the two spacings set by J and H, and the flag set by g.
package l2;

public class e_2 {
    /** Vertical alignment. */
    public enum f_2 {
        BOTTOM
    }

    /** Form shape. */
    public enum c_2 {
        CIRCLE
    }

    private f_2 verticalAlignment = f_2.BOTTOM;
    private float textSize;
    private c_2 form = c_2.CIRCLE;
    private float jValue;
    private float hValue;
    private boolean gFlag = true;

    public e_2() {
    }

    public void I(f_2 alignment) {
        this.verticalAlignment = alignment;
    }

    /** Set the text size. */
    public void h(float size) {
        this.textSize = size;
    }

    public void G(c_2 form) {
        this.form = form;
    }

    public void J(float value) {
        this.jValue = value;
    }

    public void H(float value) {
        this.hValue = value;
    }

    public void g(boolean flag) {
        this.gFlag = flag;
    }
}
