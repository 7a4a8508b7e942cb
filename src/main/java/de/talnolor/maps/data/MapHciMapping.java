/*
 * Holds three public, string-keyed maps and two string constants. Nothing here reads or fills the
 * maps, so each one stays null until other code assigns it.
 */
package de.talnolor.maps.data;

import de.talnolor.proguard.KeepFields;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

@KeepFields
public final class MapHciMapping {

    public static final Companion Companion = new Companion(null);
    public static final String NATIVE_MAP = "NATIVE";
    public static final String NATIVE_SATELLITE = "NATIVE_SATELLITE";

    public Map<String, String> overlays;
    public Map<String, String> mapModes;
    public Map<String, List<String>> configNames;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

}
