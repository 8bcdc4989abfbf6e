// Stand-in for MPAndroidChart's chart description: holds its text.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * Starts empty here; the library's default description text is a non-empty label.
     */
    private String text = "";

    public Description() {
    }

    public void setText(String text) {
        this.text = text;
    }
}
