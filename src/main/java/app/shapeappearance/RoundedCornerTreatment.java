package app.shapeappearance;

/**
 * A corner drawn as a circular arc whose radius is the corner size.
 */
public class RoundedCornerTreatment extends CornerTreatment {
    /**
     * The treatment's own size; -1 means it has none and the corner size is left as it is.
     */
    float radius = -1;
}
