// Stand-in for the Kotlin runtime's two-argument function type (kept beside k6.Function1): used
// as the share callback (result, error) -> Unit.
package k6;

public interface Function2<P1, P2, R> {
    R invoke(P1 p1, P2 p2);
}
