package app.push.subscription;

/**
 * Declaration order fixes ordinal(). Adding constants only at the end keeps existing ordinals.
 */
public enum  ShapeType {
    Unknown,

    Rectangle,

    Circle,

    Resource
}
