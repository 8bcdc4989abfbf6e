package app.shapeappearance;

/**
 * How a corner is drawn. The plain class is a sharp corner; subclasses round or cut it.
 */
public class CornerTreatment {
}
