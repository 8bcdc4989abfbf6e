// Stand-in for MPAndroidChart's value formatter (shrunk name n2.e_2): callers subclass it and
// override d(value), which turns a value into its label.
package n2;

public abstract class e_2 {
    public e_2() {
    }

    /** The label for a value. */
    public abstract String d(float value);
}
