/*
 * Exercises ShapeAppearanceModel building and size resolution against one 100×40 rectangle, then
 * ViewModelFactory with initializers and MutableCreationExtras. The shape tests read corners
 * through sizes and resolve, which list them clockwise from top-left. The factory test covers key
 * lookup, copy independence and both failure paths.
 */
package app.shapeappearance;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.lifecycle.ViewModel;

import com.ralvotix.caregiver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.viewmodel.CreationExtras;
import app.viewmodel.MutableCreationExtras;
import app.viewmodel.ViewModelFactory;
import app.viewmodel.ViewModelInitializer;

/** Job 18: ShapeAppearanceModel and ViewModelFactory (the ad SDK fragments: AdFragmentsTest). */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * The rectangle is 100 wide and 40 high, so relative sizes resolve against 40 and FULL_CIRCLE
     * gives 20.
     */
    private final RectF wide = new RectF(0, 0, 100, 40);

    @Test
    public void modelFromAttributesOrStyleTakesTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // the app has no shape style: the attribute names a framework style, which sets no corner
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shapeAppearance, "@android:style/TextAppearance").build();
        // The last argument, 6, becomes every corner size because the referenced style sets none.
        ShapeAppearanceModel fromAttrs =
                ShapeAppearanceModel.builderFromAttributesWithDefault(context, attrs, 0, 0, 6).build();
        for (CornerSize size : sizes(fromAttrs)) assertEquals(6f, size.getCornerSize(wide), 0f);
        // Four corners of equal size with the default rounded treatment make it a round rect.
        assertTrue(fromAttrs.isRoundRect(wide));
        // With no attributes and style 0, every size falls to 0, yet the corners still get the
        // default rounded treatment.
        ShapeAppearanceModel fromStyle = ShapeAppearanceModel.builderFromStyle(context, 0, 0).build();
        for (CornerSize size : sizes(fromStyle)) assertEquals(0f, size.getCornerSize(wide), 0f);
        assertTrue(fromStyle.getBottomLeftCorner() instanceof RoundedCornerTreatment);
    }

    @Test
    public void roundRectNeedsRoundedCornersOfOneSizeAndPlainEdges() {
        // Equal absolute sizes with the default treatments and edges pass the check.
        assertTrue(ShapeAppearanceModel.builder().setAllCornerSizes(8).build().isRoundRect(wide));
        // A single cut corner, or one corner of 9 among 8s, fails it.
        assertFalse(ShapeAppearanceModel.builder().setBottomRightCorner(new CutCornerTreatment()).build().isRoundRect(wide));
        assertFalse(ShapeAppearanceModel.builder().setAllCornerSizes(8).setBottomLeftCornerSize(9).build().isRoundRect(wide));
        // relative sizes resolve against the bounds: half of the shorter side on every corner
        ShapeAppearanceModel pill = ShapeAppearanceModel.builder().setAllCornerSizes(8)
                .setTopRightCornerSize(ShapeAppearanceModel.FULL_CIRCLE).build();
        // On 100×40 the top-right resolves to 20 while the others are 8. On 16×40, half of 16 is
        // 8, which matches the rest.
        assertFalse(pill.isRoundRect(wide));
        assertTrue(pill.isRoundRect(new RectF(0, 0, 16, 40)));
        // a treatment that carries its own size sets the corner size; -1 keeps the size
        RoundedCornerTreatment sized = new RoundedCornerTreatment();
        // A radius of 5 overrides the 3 set for all corners. The plain RoundedCornerTreatment
        // keeps -1, so its corner stays at 3.
        sized.radius = 5;
        ShapeAppearanceModel m = ShapeAppearanceModel.builder().setAllCornerSizes(3)
                .setTopLeftCorner(sized).setTopRightCorner(new RoundedCornerTreatment()).build();
        assertEquals(5f, m.getTopLeftCornerSize().getCornerSize(wide), 0f);
        assertEquals(3f, m.getTopRightCornerSize().getCornerSize(wide), 0f);
    }

    @Test
    public void withRadiusWithCornerSizeAndTransformKeepTreatmentsAndCorners() {
        CutCornerTreatment cut = new CutCornerTreatment();
        ShapeAppearanceModel base = ShapeAppearanceModel.builder().setBottomLeftCorner(cut)
                .setTopLeftCornerSize(1).setTopRightCornerSize(2).setBottomRightCornerSize(3).setBottomLeftCornerSize(4).build();
        // transform passes each corner size through the function: 1 to 4 plus 10 give 11 to 14.
        // The next line shows that base keeps 1 to 4.
        ShapeAppearanceModel shifted = base.transform(s -> new AbsoluteCornerSize(s.getCornerSize(wide) + 10));
        assertArrayEquals(new float[]{11, 12, 13, 14}, resolve(shifted), 0f);
        assertArrayEquals(new float[]{1, 2, 3, 4}, resolve(base), 0f);
        // withRadius sets all four corners to an absolute 7. withCornerSize(FULL_CIRCLE) resolves
        // to half of 40, which is 20.
        assertArrayEquals(new float[]{7, 7, 7, 7}, resolve(base.withRadius(7)), 0f);
        ShapeAppearanceModel full = base.withCornerSize(ShapeAppearanceModel.FULL_CIRCLE);
        assertArrayEquals(new float[]{20, 20, 20, 20}, resolve(full), 0f);
        for (ShapeAppearanceModel m : new ShapeAppearanceModel[]{shifted, base.withRadius(7), full}) {
            // assertSame requires the derived models to hold the very same treatment and edge
            // objects as base.
            assertSame(cut, m.getBottomLeftCorner());
            assertSame(base.getTopLeftEdge(), m.getTopLeftEdge());
        }
    }

    /**
     * Stores the constructor argument so the test can tell which extras built the instance.
     */
    static class Counter extends ViewModel {
        final int start;

        Counter(int start) {
            this.start = start;
        }
    }

    static class Other extends ViewModel {
    }

    @Test
    public void factoryCreatesTheMatchingModelElseThrows() {
        // The key is an anonymous instance, so lookups succeed only with this object.
        CreationExtras.Key<Integer> startKey = new CreationExtras.Key<Integer>() {
        };
        // Counter's initializer casts the extra to Integer and unboxes it. A missing key would
        // give null, and the unboxing would throw.
        ViewModelFactory factory = new ViewModelFactory(
                new ViewModelInitializer<>(Other.class, extras -> new Other()),
                new ViewModelInitializer<>(Counter.class, extras -> new Counter((Integer) extras.getMap().get(startKey))));
        MutableCreationExtras extras = new MutableCreationExtras();
        extras.setValue(startKey, 3);
        assertEquals(3, factory.create(Counter.class, extras).start);
        assertTrue(CreationExtras.Empty.INSTANCE.getMap().isEmpty());
        // a copy has its own entries
        MutableCreationExtras copy = new MutableCreationExtras(extras);
        copy.setValue(startKey, 4);
        assertEquals(3, factory.create(Counter.class, extras).start);
        assertEquals(4, factory.create(Counter.class, copy).start);

        // A factory that holds only an Other initializer rejects Counter.
        IllegalArgumentException none = assertThrows(IllegalArgumentException.class,
                () -> new ViewModelFactory(new ViewModelInitializer<>(Other.class, e -> new Other())).create(Counter.class, extras));
        // The message is the fixed prefix plus the binary class name, for example
        // app.shapeappearance.LibraryPartsTest$Counter.
        assertEquals("No initializer set for given class " + Counter.class.getName(), none.getMessage());
        // with several matches the last decides, even when it gives nothing
        assertThrows(IllegalArgumentException.class, () -> new ViewModelFactory(
                new ViewModelInitializer<>(Other.class, e -> new Other()),
                new ViewModelInitializer<>(Other.class, e -> null)).create(Other.class, extras));
    }

    /**
     * The order is top-left, top-right, bottom-right, bottom-left. resolve and every expected
     * array depend on it.
     */
    private static CornerSize[] sizes(ShapeAppearanceModel m) {
        return new CornerSize[]{m.getTopLeftCornerSize(), m.getTopRightCornerSize(),
                m.getBottomRightCornerSize(), m.getBottomLeftCornerSize()};
    }

    private float[] resolve(ShapeAppearanceModel m) {
        float[] out = new float[4];
        CornerSize[] s = sizes(m);
        // Every size is resolved against the shared 100×40 rectangle.
        for (int i = 0; i < 4; i++) out[i] = s[i].getCornerSize(wide);
        return out;
    }
}
