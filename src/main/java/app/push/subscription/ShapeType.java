package app.push.subscription;

/**
 * The shape of a product icon: a circle, a rectangle, or an image resource.
 */
public enum ShapeType {
    Unknown,
    Circle,
    Rectangle,
    Resource
}
