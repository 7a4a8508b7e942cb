package de.talnolor.haconmap.view;

// SKELETON
public class MapView {
}
