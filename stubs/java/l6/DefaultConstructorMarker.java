// Stand-in for the Kotlin runtime's DefaultConstructorMarker (shrunk into package l6): the marker
// type of synthetic default-argument constructors; only null is ever passed.
package l6;

public final class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}
