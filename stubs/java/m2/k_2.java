// Stand-in for MPAndroidChart's line data set (shrunk name m2.k_2): holds a copy of its entries,
// its label and the style values the callers set (line width w0, colour n0, D0/o0 flags, dash x0,
// mode E0, circle radius C0 and hole radius B0, colours z0/A0, value text size p0, value
// formatter c). It draws nothing.
package m2;

import java.util.ArrayList;
import java.util.List;

public class k_2 implements q2.e_2 {
    /** Line drawing mode. */
    public enum a_2 {
        CUBIC_BEZIER
    }

    private final List<i_2> entries;
    private final String label;
    private float lineWidth = 1f;
    private int color;
    private boolean d0Flag = true;
    private float dashLineLength;
    private float dashSpaceLength;
    private float dashPhase;
    private boolean o0Flag = true;
    private a_2 mode;
    private float circleRadius;
    private float circleHoleRadius;
    private int z0Color;
    private int a0Color;
    private float valueTextSize;
    private n2.e_2 valueFormatter;

    public k_2(List<i_2> entries, String label) {
        this.entries = entries == null ? new ArrayList<i_2>() : new ArrayList<i_2>(entries);
        this.label = label;
    }

    /** Set the line width. */
    public void w0(float width) {
        this.lineWidth = width;
    }

    /** Set the colour. */
    public void n0(int color) {
        this.color = color;
    }

    public void D0(boolean flag) {
        this.d0Flag = flag;
    }

    /** Set a dashed line: line length, space length, phase. */
    public void x0(float lineLength, float spaceLength, float phase) {
        this.dashLineLength = lineLength;
        this.dashSpaceLength = spaceLength;
        this.dashPhase = phase;
    }

    public void o0(boolean flag) {
        this.o0Flag = flag;
    }

    /** Set the drawing mode. */
    public void E0(a_2 mode) {
        this.mode = mode;
    }

    /** Set the circle radius. */
    public void C0(float radius) {
        this.circleRadius = radius;
    }

    /** Set the circle hole radius. */
    public void B0(float radius) {
        this.circleHoleRadius = radius;
    }

    public void z0(int color) {
        this.z0Color = color;
    }

    public void A0(int color) {
        this.a0Color = color;
    }

    /** Set the value text size. */
    public void p0(float size) {
        this.valueTextSize = size;
    }

    /** Set the value formatter. */
    public void c(n2.e_2 formatter) {
        this.valueFormatter = formatter;
    }
}
