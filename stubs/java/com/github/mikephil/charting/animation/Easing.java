// Stand-in for MPAndroidChart's easing functions: e is the one easing the callers name; the
// stand-in chart does not animate, so it carries nothing.
package com.github.mikephil.charting.animation;

public final class Easing {
    public static final Easing e = new Easing();

    private Easing() {
    }
}
