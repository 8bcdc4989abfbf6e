// Stand-in for MPAndroidChart's legend: holds its vertical alignment, text size, form shape, the
// two spacings set by J and H, and the flag set by g.
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Only BOTTOM here; the library also has TOP and CENTER.
     */
    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendForm {
        CIRCLE
    }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private float textSize;
    /**
     * Defaults to CIRCLE here; the library's default form is SQUARE.
     */
    private LegendForm form = LegendForm.CIRCLE;
    private float jValue;
    private float hValue;
    private boolean gFlag = true;

    public Legend() {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void J(float value) {
        this.jValue = value;
    }

    public void H(float value) {
        this.hValue = value;
    }

    public void g(boolean flag) {
        this.gFlag = flag;
    }
}
