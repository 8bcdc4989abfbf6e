package app.shapeappearance;

/**
 * How an edge is drawn. The plain class is a straight edge; subclasses change its path.
 */
public class EdgeTreatment {
}
