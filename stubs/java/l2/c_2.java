// Stand-in for MPAndroidChart's chart description (shrunk name l2.c_2): holds its text (set by l).
package l2;

public class c_2 {
    private String text = "";

    public c_2() {
    }

    /** Set the text. */
    public void l(String text) {
        this.text = text;
    }
}
