// Stand-in for MPAndroidChart's line data set: holds a copy of its entries, its label and the
// style values the callers set (line width, colour, D0/o0 flags, dashes, mode, circle and hole
// radius, colours z0/A0, value text size, value formatter). It draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    /** Line drawing mode. */
    public enum Mode {
        /**
         * Only CUBIC_BEZIER here; the library also has LINEAR, STEPPED and HORIZONTAL_BEZIER.
         */
        CUBIC_BEZIER
    }

    private final List<Entry> entries;
    private final String label;
    /**
     * Starts at 1 here; the library's line width defaults to 2.5.
     */
    private float lineWidth = 1f;
    private int color;
    private boolean d0Flag = true;
    private float dashLineLength;
    private float dashSpaceLength;
    private float dashPhase;
    private boolean o0Flag = true;
    /**
     * Null until set here; the library starts at LINEAR.
     */
    private Mode mode;
    private float circleRadius;
    private float circleHoleRadius;
    private int z0Color;
    private int a0Color;
    private float valueTextSize;
    private ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : new ArrayList<Entry>(entries);
        this.label = label;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void D0(boolean flag) {
        this.d0Flag = flag;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        this.dashLineLength = lineLength;
        this.dashSpaceLength = spaceLength;
        this.dashPhase = phase;
    }

    public void o0(boolean flag) {
        this.o0Flag = flag;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public void setCircleHoleRadius(float radius) {
        this.circleHoleRadius = radius;
    }

    public void z0(int color) {
        this.z0Color = color;
    }

    public void A0(int color) {
        this.a0Color = color;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
