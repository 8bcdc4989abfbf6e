// Stand-in for MPAndroidChart's x axis: holds its position, grid-line flag, granularity, the
// float set by I, text size and value formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {
    /** Where the x axis labels go. */
    public enum XAxisPosition {
        /**
         * Only BOTTOM here; the library has four more positions, TOP among them.
         */
        BOTTOM
    }

    /**
     * Defaults to BOTTOM here; the library's x axis defaults to TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean drawGridLines = true;
    private float granularity;
    private float iValue;
    private float textSize;
    private ValueFormatter valueFormatter;

    public XAxis() {
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void I(float value) {
        this.iValue = value;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
