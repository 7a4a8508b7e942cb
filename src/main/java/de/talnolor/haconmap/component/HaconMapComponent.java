package de.talnolor.haconmap.component;

// SKELETON
public class HaconMapComponent {
}
