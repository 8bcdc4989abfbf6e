// Stand-in for MPAndroidChart's line data set interface (shrunk name q2.e_2): the type line data
// (m2.j_2) is built from; m2.k_2 implements it.
package q2;

public interface e_2 {
}
