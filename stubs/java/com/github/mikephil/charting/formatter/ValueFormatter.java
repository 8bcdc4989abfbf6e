// Stand-in for MPAndroidChart's value formatter: callers subclass it and override
// getFormattedValue(value), which turns a value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public ValueFormatter() {
    }

    /**
     * Abstract here; the library gives this method a default body.
     */
    public abstract String getFormattedValue(float value);
}
