// Stand-in for MPAndroidChart's y axis: holds the three on/off flags set by setDrawGridLines, F
// and D.
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean drawGridLines = true;
    private boolean fFlag = true;
    private boolean dFlag = true;

    public YAxis() {
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void F(boolean enabled) {
        this.fFlag = enabled;
    }

    public void D(boolean enabled) {
        this.dFlag = enabled;
    }
}
