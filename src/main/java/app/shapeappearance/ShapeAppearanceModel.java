/*
 * Describes a shape's four corners, each a treatment plus a size, and its four edges, built either
 * in code or from theme attributes. Attribute parsing layers an overlay style over a base style,
 * resolves per-corner values with fallback to shared ones, and feeds them into a Builder that
 * produces the model. The with and transform methods copy the current model into a Builder, change
 * the sizes and build a new model, leaving the receiver untouched. Such copies share the same
 * treatment and size objects.
 */
package app.shapeappearance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.ralvotix.caregiver.R;

public class ShapeAppearanceModel {

    /**
     * A special CornerSize instance which helps to always make a full circle or full oval in the
     * corner path.
     */
    public static final CornerSize FULL_CIRCLE = new RelativeCornerSize(0.5f);
    CornerTreatment topLeftCorner;
    CornerTreatment topRightCorner;
    CornerTreatment bottomRightCorner;
    CornerTreatment bottomLeftCorner;
    CornerSize topLeftCornerSize;
    CornerSize topRightCornerSize;
    CornerSize bottomRightCornerSize;
    CornerSize bottomLeftCornerSize;
    EdgeTreatment topLeftEdge;
    EdgeTreatment topRightEdge;
    EdgeTreatment bottomRightEdge;
    EdgeTreatment bottomLeftEdge;

    /**
     * Uses the same defaults as a fresh Builder: default treatments and edges from
     * TreatmentFactory, and zero absolute sizes.
     */
    public ShapeAppearanceModel() {
        topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();

        topLeftCornerSize = new AbsoluteCornerSize(0);
        topRightCornerSize = new AbsoluteCornerSize(0);
        bottomRightCornerSize = new AbsoluteCornerSize(0);
        bottomLeftCornerSize = new AbsoluteCornerSize(0);

        topLeftEdge = TreatmentFactory.createDefaultEdgeTreatment();
        topRightEdge = TreatmentFactory.createDefaultEdgeTreatment();
        bottomRightEdge = TreatmentFactory.createDefaultEdgeTreatment();
        bottomLeftEdge = TreatmentFactory.createDefaultEdgeTreatment();
    }

    private ShapeAppearanceModel(Builder builder) {
        topLeftCorner = builder.topLeftCorner;
        topRightCorner = builder.topRightCorner;
        bottomRightCorner = builder.bottomRightCorner;
        bottomLeftCorner = builder.bottomLeftCorner;

        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;

        topLeftEdge = builder.topLeftEdge;
        topRightEdge = builder.topRightEdge;
        bottomRightEdge = builder.bottomRightEdge;
        bottomLeftEdge = builder.bottomLeftEdge;

    }

    /**
     * Returns a builder holding the defaults, with a size of zero on every corner.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Uses a zero default size, so any corner whose style sets no size attribute gets size 0.
     */
    public static Builder builderFromStyle(Context context, int shapeAppearanceResId,
            int shapeAppearanceOverlayResId) {
        return builderFromStyleWithDefault(context, shapeAppearanceResId, shapeAppearanceOverlayResId, 0);
    }

    private static Builder builderFromStyleWithDefault(Context context, int shapeAppearanceResId,
            int shapeAppearanceOverlayResId, int defaultCornerSize) {
        return builderFromStyleRes(context, shapeAppearanceResId, shapeAppearanceOverlayResId,
                new AbsoluteCornerSize(defaultCornerSize));
    }

    /**
     * The overlay theme wraps the base style's context. Attributes the overlay defines win over
     * the base style, and the rest fall through to it; an overlay id of 0 means no overlay.
     */
    private static Builder builderFromStyleRes(Context context, int shapeAppearanceResId,
            int shapeAppearanceOverlayResId, CornerSize defaultCornerSize) {
        final Context shapeContext = new ContextThemeWrapper(context, shapeAppearanceResId);
        final Context styledContext;
        if (shapeAppearanceOverlayResId != 0) {
            styledContext = new ContextThemeWrapper(shapeContext, shapeAppearanceOverlayResId);
        } else {
            styledContext = shapeContext;
        }

        final TypedArray a = styledContext.obtainStyledAttributes(R.styleable.ShapeAppearance);
        try {
            // Attempt to set all corner families / sizes to the family from
            // cornerFamily. This may be overridden by more specific corner families below.
            final int cornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
            // An unset cornerFamily reads as 0, and each corner inherits that value unless its own
            // attribute is set.
            final int cornerFamilyTopLeft = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
            final int cornerFamilyTopRight = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
            final int cornerFamilyBottomRight = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
            final int cornerFamilyBottomLeft = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);

            // Attempt to set all corner sizes to the size
            // from cornerSize. This may be overridden by more specific corner sizes below.
            final CornerSize cornerSize = readCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
            // Each corner falls back from its own attribute to cornerSize, then to
            // defaultCornerSize. For example, cornerSize 8dp with cornerSizeTopLeft 50% gives a
            // relative 0.5 top-left and the 8dp pixel size on the other three corners.
            final CornerSize cornerSizeTopLeft = readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
            final CornerSize cornerSizeTopRight = readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
            final CornerSize cornerSizeBottomRight =
                    readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
            final CornerSize cornerSizeBottomLeft =
                    readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);

            // Each corner setter creates the treatment first and sets the size second, so the
            // attribute size replaces any size taken from the treatment.
            return new Builder()
                    .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
                    .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
                    .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
                    .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
        } finally {
            // Recycling in finally returns the TypedArray even when building throws.
            a.recycle();
        }
    }

    public static Builder builderFromAttributes(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return builderFromAttributesWithDefault(context, attrs, defStyleAttr, defStyleRes, 0);
    }

    /**
     * Same as builderFromAttributes but with a caller-chosen absolute default. That default
     * applies to corners whose style sets neither a specific nor a shared size.
     */
    public static Builder builderFromAttributesWithDefault(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            int defaultCornerSize) {
        return builderFromAttributesWithCorner(
                context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
    }

    public static Builder builderFromAttributesWithCorner(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            CornerSize defaultCornerSize) {
        // Reads only the two style references from the view attributes, and recycles that array
        // before the styles themselves are read.
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
        final int shapeAppearanceResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
        final int shapeAppearanceOverlayResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
        a.recycle();

        return builderFromStyleRes(
                context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
    }

    /**
     * Turns one attribute into a CornerSize by its type. A missing value gives defaultValue, a
     * dimension becomes absolute pixels, a fraction becomes a relative size, and any other type
     * also falls back to defaultValue.
     */
    private static CornerSize readCornerSize(
            TypedArray a, int index, CornerSize defaultValue) {
        final TypedValue value = a.peekValue(index);
        // peekValue gives null when neither style layer defines the attribute.
        if (value == null) {
            return defaultValue;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            // complexToDimensionPixelSize rounds to whole pixels, but a nonzero value that would
            // round to 0 becomes 1 pixel.
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(
                    value.data, a.getResources().getDisplayMetrics()));
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            // With base and parent base both 1, the fraction comes back unscaled, so 50% and 50%p
            // both become 0.5.
            return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
        }
        return defaultValue;
    }

    public EdgeTreatment getBottomRightEdge() {
        return bottomRightEdge;
    }

    public CornerTreatment getBottomLeftCorner() {
        return bottomLeftCorner;
    }


    public CornerSize getBottomLeftCornerSize() {
        return bottomLeftCornerSize;
    }

    public CornerTreatment getBottomRightCorner() {
        return bottomRightCorner;
    }


    public CornerSize getBottomRightCornerSize() {
        return bottomRightCornerSize;
    }

    public EdgeTreatment getBottomLeftEdge() {
        return bottomLeftEdge;
    }

    public EdgeTreatment getTopRightEdge() {
        return topRightEdge;
    }

    public EdgeTreatment getTopLeftEdge() {
        return topLeftEdge;
    }

    public CornerTreatment getTopLeftCorner() {
        return topLeftCorner;
    }


    public CornerSize getTopLeftCornerSize() {
        return topLeftCornerSize;
    }


    public CornerTreatment getTopRightCorner() {
        return topRightCorner;
    }


    public CornerSize getTopRightCornerSize() {
        return topRightCornerSize;
    }

    /**
     * True only when three things hold: every edge is exactly the EdgeTreatment class (subclasses
     * fail), all four corners resolve to one size for these bounds, and all four treatments are
     * RoundedCornerTreatment.
     */
    public boolean isRoundRect(RectF bounds) {
        boolean hasEqualEdges = bottomLeftEdge.getClass().equals(EdgeTreatment.class)
                && topRightEdge.getClass().equals(EdgeTreatment.class)
                && topLeftEdge.getClass().equals(EdgeTreatment.class)
                && bottomRightEdge.getClass().equals(EdgeTreatment.class);
        // Sizes are compared after resolving against bounds, using exact float equality. Mixed
        // absolute and relative sizes can therefore match for some bounds and not others.
        float topLeftSize = topLeftCornerSize.getCornerSize(bounds);
        boolean hasEqualCornerSizes =
                topRightCornerSize.getCornerSize(bounds) == topLeftSize
                        && bottomLeftCornerSize.getCornerSize(bounds) == topLeftSize
                        && bottomRightCornerSize.getCornerSize(bounds) == topLeftSize;
        boolean hasRoundedCorners = topRightCorner instanceof RoundedCornerTreatment
                && topLeftCorner instanceof RoundedCornerTreatment
                && bottomRightCorner instanceof RoundedCornerTreatment
                && bottomLeftCorner instanceof RoundedCornerTreatment;
        return hasEqualEdges && hasEqualCornerSizes && hasRoundedCorners;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Sets one absolute size on all four corners of a copy; treatments and edges carry over
     * unchanged.
     */
    public ShapeAppearanceModel withRadius(float cornerRadius) {
        return toBuilder().setAllCornerSizes(cornerRadius).build();
    }


    /**
     * Unlike withRadius, the given CornerSize object is shared by all four corners, so a relative
     * size stays relative.
     */
    public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }


    /**
     * Only the four sizes pass through operator; the copy keeps its treatments and edges, and the
     * receiver is not modified.
     */
    public ShapeAppearanceModel transform(CornerSizeOperator operator) {
        Builder builder = toBuilder();

        builder.setTopLeftCornerSize(operator.apply(getTopLeftCornerSize()));
        builder.setTopRightCornerSize(operator.apply(getTopRightCornerSize()));
        builder.setBottomLeftCornerSize(operator.apply(getBottomLeftCornerSize()));
        builder.setBottomRightCornerSize(operator.apply(getBottomRightCornerSize()));

        return builder.build();
    }

    /**
     * Maps one corner size to its replacement; transform calls it once per corner.
     */
    public interface CornerSizeOperator {

        CornerSize apply(CornerSize cornerSize);
    }

    /**
     * Starts from the same defaults as the no-argument model constructor. Setters return this so
     * calls can be chained.
     */
    public static final class Builder {

        private CornerTreatment topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();

        private CornerTreatment topRightCorner = TreatmentFactory.createDefaultCornerTreatment();

        private CornerTreatment bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();

        private CornerTreatment bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();

        private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);

        private CornerSize topRightCornerSize = new AbsoluteCornerSize(0);

        private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);

        private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);

        private EdgeTreatment topLeftEdge =  TreatmentFactory.createDefaultEdgeTreatment();

        private EdgeTreatment topRightEdge =  TreatmentFactory.createDefaultEdgeTreatment();

        private EdgeTreatment bottomRightEdge =  TreatmentFactory.createDefaultEdgeTreatment();

        private EdgeTreatment bottomLeftEdge =  TreatmentFactory.createDefaultEdgeTreatment();

        public Builder() {}

        /**
         * Copies references only, so the builder and the source model share treatment and size
         * objects.
         */
        public Builder(ShapeAppearanceModel other) {
            this.topLeftCorner = other.topLeftCorner;
            this.topRightCorner = other.topRightCorner;
            this.bottomRightCorner = other.bottomRightCorner;
            this.bottomLeftCorner = other.bottomLeftCorner;
            this.topLeftCornerSize = other.topLeftCornerSize;
            this.topRightCornerSize = other.topRightCornerSize;
            this.bottomRightCornerSize = other.bottomRightCornerSize;
            this.bottomLeftCornerSize = other.bottomLeftCornerSize;
            this.topLeftEdge = other.topLeftEdge;
            this.topRightEdge = other.topRightEdge;
            this.bottomRightEdge = other.bottomRightEdge;
            this.bottomLeftEdge = other.bottomLeftEdge;
        }


        /**
         * Wraps the value in a new AbsoluteCornerSize per corner, so the corners get separate but
         * equal size objects.
         */
        public Builder setAllCornerSizes(float cornerSize) {
            return setTopLeftCornerSize(cornerSize)
                    .setTopRightCornerSize(cornerSize)
                    .setBottomRightCornerSize(cornerSize)
                    .setBottomLeftCornerSize(cornerSize);
        }


        /**
         * All four corners share the one given instance.
         */
        public Builder setAllCornerSizes(CornerSize cornerSize) {
            return setTopLeftCornerSize(cornerSize)
                    .setTopRightCornerSize(cornerSize)
                    .setBottomRightCornerSize(cornerSize)
                    .setBottomLeftCornerSize(cornerSize);
        }


        /**
         * Besides storing the treatment, copies its radius or cut size into the corner size when
         * it is a RoundedCornerTreatment or CutCornerTreatment. For any other treatment
         * getTreatmentSize returns -1 and the current size is kept.
         */
        public Builder setBottomLeftCorner(CornerTreatment cornerTreatment) {
            this.bottomLeftCorner = cornerTreatment;
            float size = getTreatmentSize(cornerTreatment);
            if (size != -1) {
                setBottomLeftCornerSize(size);
            }
            return this;
        }


        /**
         * The treatment comes from TreatmentFactory for cornerFamily. The given size is set
         * afterwards, so it replaces the treatment's own size.
         */
        public Builder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return setBottomLeftCorner(TreatmentFactory.createCornerTreatment(cornerFamily))
                    .setBottomLeftCornerSize(cornerSize);
        }

        public Builder setBottomLeftCornerSize(float cornerSize) {
            bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }


        public Builder setBottomLeftCornerSize(CornerSize cornerSize) {
            bottomLeftCornerSize = cornerSize;
            return this;
        }


        /**
         * Follows the same rule as setBottomLeftCorner: a size is read from the treatment only for
         * rounded or cut treatments.
         */
        public Builder setBottomRightCorner(CornerTreatment cornerTreatment) {
            this.bottomRightCorner = cornerTreatment;
            float size = getTreatmentSize(cornerTreatment);
            if (size != -1) {
                setBottomRightCornerSize(size);
            }
            return this;
        }


        public Builder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
            return setBottomRightCorner(TreatmentFactory.createCornerTreatment(cornerFamily))
                    .setBottomRightCornerSize(cornerSize);
        }


        public Builder setBottomRightCornerSize(float cornerSize) {
            bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }


        public Builder setBottomRightCornerSize(CornerSize cornerSize) {
            bottomRightCornerSize = cornerSize;
            return this;
        }


        public Builder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return setTopLeftCorner(TreatmentFactory.createCornerTreatment(cornerFamily))
                    .setTopLeftCornerSize(cornerSize);
        }


        public Builder setTopLeftCorner(CornerTreatment cornerTreatment) {
            this.topLeftCorner = cornerTreatment;
            float size = getTreatmentSize(cornerTreatment);
            if (size != -1) {
                setTopLeftCornerSize(size);
            }
            return this;
        }


        public Builder setTopLeftCornerSize(float cornerSize) {
            topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }


        public Builder setTopLeftCornerSize(CornerSize cornerSize) {
            this.topLeftCornerSize = cornerSize;
            return this;
        }


        public Builder setTopRightCorner(CornerTreatment cornerTreatment) {
            this.topRightCorner = cornerTreatment;
            float size = getTreatmentSize(cornerTreatment);
            if (size != -1) {
                setTopRightCornerSize(size);
            }
            return this;
        }


        public Builder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
            return setTopRightCorner(TreatmentFactory.createCornerTreatment(cornerFamily))
                    .setTopRightCornerSize(cornerSize);
        }


        public Builder setTopRightCornerSize(float cornerSize) {
            topRightCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }


        public Builder setTopRightCornerSize(CornerSize cornerSize) {
            topRightCornerSize = cornerSize;
            return this;
        }

        /**
         * The new model copies the current references, so later changes to this builder do not
         * alter models already built.
         */
        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }

        /**
         * Returns -1 to mean "no size to copy"; the corner setters compare against it before
         * setting a size.
         */
        private static float getTreatmentSize(CornerTreatment cornerTreatment) {
            if (cornerTreatment instanceof RoundedCornerTreatment) {
                return ((RoundedCornerTreatment) cornerTreatment).radius;
            } else if (cornerTreatment instanceof CutCornerTreatment) {
                return ((CutCornerTreatment) cornerTreatment).size;
            }
            return -1;
        }
    }
}
