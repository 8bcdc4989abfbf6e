// Stand-in for the Kotlin runtime's one-argument function type (shrunk into package k6).
package k6;

public interface Function1<P1, R> {
    R invoke(P1 p1);
}
