// Stand-in for MPAndroidChart's chart entry: holds an x and a y value.
package com.github.mikephil.charting.data;

/**
 * No getX or getY here, unlike the library's Entry.
 */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
