// Stand-in for MPAndroidChart's line data (shrunk name m2.j_2): holds a copy of its list of line
// data sets.
package m2;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    private final List<q2.e_2> dataSets;

    public j_2(List<? extends q2.e_2> dataSets) {
        this.dataSets = new ArrayList<q2.e_2>(dataSets);
    }
}
