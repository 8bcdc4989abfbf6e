// Stand-in for the Kotlin runtime's Unit (shrunk name z5.p_2): the "no value" result type of the
// share callback. a is its only instance.
package z5;

public final class p_2 {
    public static final p_2 a = new p_2();

    private p_2() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
