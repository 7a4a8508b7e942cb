package de.talnolor.maps.screen;

// SKELETON
public class ExpandingMapScreen {
}
