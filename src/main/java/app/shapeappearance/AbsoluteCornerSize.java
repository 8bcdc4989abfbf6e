/*
 * Supplies a fixed pixel size. getCornerSize ignores the bounds it is given, so 6 stays 6 for a
 * 100×40 or a 16×40 rectangle.
 */
package app.shapeappearance;

import android.graphics.RectF;

/**
 * A corner size in pixels that does not depend on the bounds.
 */
public final class AbsoluteCornerSize implements CornerSize {
    private final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        return size;
    }
}
