/*
 * Resolves a corner size in proportion to the bounds it is given, so one instance yields different
 * sizes for different rectangles.
 */
package app.shapeappearance;

import android.graphics.RectF;

/**
 * A corner size given as a fraction of the shorter side of the bounds, so 0.5 gives a full
 * circle or oval end.
 */
public final class RelativeCornerSize implements CornerSize {
    private final float percent;

    public RelativeCornerSize(float percent) {
        this.percent = percent;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        // Scales the shorter side. For 100×40 with 0.5: min(100, 40) = 40, and 0.5 × 40 = 20.
        // Bounds with a zero side give 0.
        return percent * Math.min(bounds.width(), bounds.height());
    }
}
