package app.shapeappearance;

/**
 * A corner drawn as a straight cut whose length along each edge is the corner size.
 */
public class CutCornerTreatment extends CornerTreatment {
    /**
     * The treatment's own size; -1 means it has none and the corner size is left as it is.
     */
    float size = -1;
}
