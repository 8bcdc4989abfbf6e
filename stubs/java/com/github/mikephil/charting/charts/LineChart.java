// Stand-in for MPAndroidChart's line chart view: a plain View that holds its data, axes, legend,
// description and settings but draws no chart. h() clears the data; f(...) (animate) only
// invalidates.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {
    private m2.j_2 data;
    private final l2.h_2 xAxis = new l2.h_2();
    private final l2.a_2 axisLeft = new l2.a_2();
    private final l2.a_2 axisRight = new l2.a_2();
    private final l2.e_2 legend = new l2.e_2();
    private l2.c_2 description;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Clear: drops the data. */
    public void h() {
        data = null;
        invalidate();
    }

    public void setData(m2.j_2 data) {
        this.data = data;
        invalidate();
    }

    public l2.h_2 getXAxis() {
        return xAxis;
    }

    public l2.a_2 getAxisLeft() {
        return axisLeft;
    }

    public l2.a_2 getAxisRight() {
        return axisRight;
    }

    public l2.e_2 getLegend() {
        return legend;
    }

    public void setDescription(l2.c_2 description) {
        this.description = description;
    }

    /** Animate along x for the given milliseconds with the given easing: nothing to animate. */
    public void f(int durationMillis, j2.b_2 easing) {
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }
}
