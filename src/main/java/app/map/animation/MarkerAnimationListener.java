package app.map.animation;

// SKELETON
public class MarkerAnimationListener {
}
