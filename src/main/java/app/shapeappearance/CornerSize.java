/*
 * Declares the single call that turns a shape's bounds into a corner size in pixels.
 */
package app.shapeappearance;

import android.graphics.RectF;

/**
 * The size of one corner, resolved against the bounds of the shape it belongs to.
 */
public interface CornerSize {
    float getCornerSize(RectF bounds);
}
