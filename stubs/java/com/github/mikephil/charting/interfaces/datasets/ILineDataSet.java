// Stand-in for MPAndroidChart's line data set interface: the type LineData is built from;
// LineDataSet implements it.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Declares none of the library's methods.
 */
public interface ILineDataSet {
}
