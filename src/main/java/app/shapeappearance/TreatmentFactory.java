/*
 * Maps the integer corner-family values to new treatment instances and supplies the defaults.
 * Every call returns a fresh object, so setting one treatment's own size never affects another
 * model.
 */
package app.shapeappearance;

/**
 * Builds corner and edge treatments. The corner family values match the cornerFamily enum in
 * res/values/attrs.xml: 0 is rounded, 1 is cut.
 */
public class TreatmentFactory {
    private static final int CORNER_FAMILY_ROUNDED = 0;
    private static final int CORNER_FAMILY_CUT = 1;

    /**
     * An unknown family falls back to the default corner treatment.
     */
    public static CornerTreatment createCornerTreatment(int cornerFamily) {
        // Any value other than 0 or 1, for example 2 or -1, falls to default and yields a rounded
        // corner, the same result as 0.
        switch (cornerFamily) {
            case CORNER_FAMILY_ROUNDED:
                return new RoundedCornerTreatment();
            case CORNER_FAMILY_CUT:
                return new CutCornerTreatment();
            default:
                return createDefaultCornerTreatment();
        }
    }

    public static CornerTreatment createDefaultCornerTreatment() {
        return new RoundedCornerTreatment();
    }

    public static EdgeTreatment createDefaultEdgeTreatment() {
        return new EdgeTreatment();
    }
}
