// Stand-in for the Kotlin runtime's Intrinsics (shrunk into package l6): the null check on
// parameters and the null-safe equality test.
package l6;

public final class Intrinsics {
    private Intrinsics() {
    }

    /** Throws NullPointerException when a non-null parameter is null. */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
