// Stand-in for the markers, polylines, circles and tile overlays of Google's map (Play services, not available under
// Robolectric): the delegates behind the real Marker, Polyline, Circle and TileOverlay classes, holding what the app
// sets so that StandInMapView can draw it. The obfuscated method names are those of play-services-maps 19.0.0; the
// comment beside each says which public method calls it.
package stubs.maps;

import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.internal.maps.zzau;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StyleSpan;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class StandInMapObjects {
    private static int nextId;

    private StandInMapObjects() {
    }

    public static class MarkerState implements zzah {
        public final StandInMapDelegate map;
        public final String id = "m" + (nextId++);
        public LatLng position;
        public IObjectWrapper icon;
        public IObjectWrapper tag;
        public String title, snippet;
        public float alpha, rotation, zIndex, anchorU, anchorV, infoWindowAnchorU, infoWindowAnchorV;
        public boolean draggable, flat, visible, infoWindowShown;

        public MarkerState(StandInMapDelegate map, MarkerOptions options) {
            this.map = map;
            position = options.getPosition();
            icon = options.getIcon() == null ? null : options.getIcon().zza();
            title = options.getTitle();
            snippet = options.getSnippet();
            alpha = options.getAlpha();
            rotation = options.getRotation();
            zIndex = options.getZIndex();
            anchorU = options.getAnchorU();
            anchorV = options.getAnchorV();
            infoWindowAnchorU = options.getInfoWindowAnchorU();
            infoWindowAnchorV = options.getInfoWindowAnchorV();
            draggable = options.isDraggable();
            flat = options.isFlat();
            visible = options.isVisible();
        }

        @Override public float zzd() { return alpha; }                       // getAlpha
        @Override public float zze() { return rotation; }                    // getRotation
        @Override public float zzf() { return zIndex; }                      // getZIndex
        @Override public int zzg() { return System.identityHashCode(this); } // hashCode
        @Override public IObjectWrapper zzh() { return icon; }
        @Override public IObjectWrapper zzi() { return tag; }                // getTag
        @Override public LatLng zzj() { return position; }                   // getPosition
        @Override public String zzk() { return id; }                         // getId
        @Override public String zzl() { return snippet; }                    // getSnippet
        @Override public String zzm() { return title; }                      // getTitle
        @Override public void zzn() { infoWindowShown = false; }             // hideInfoWindow
        @Override public void zzo() { map.remove(this); }                    // remove
        @Override public void zzp(float value) { alpha = value; map.redraw(); }               // setAlpha
        @Override public void zzq(float u, float v) { anchorU = u; anchorV = v; map.redraw(); } // setAnchor
        @Override public void zzr(boolean value) { draggable = value; }                        // setDraggable
        @Override public void zzs(boolean value) { flat = value; }                             // setFlat
        @Override public void zzt(IObjectWrapper value) { icon = value; map.redraw(); }        // setIcon
        @Override public void zzu(IObjectWrapper value) { throw new UnsupportedOperationException("not reached by Marker's public methods"); }
        @Override public void zzv(float u, float v) { infoWindowAnchorU = u; infoWindowAnchorV = v; } // setInfoWindowAnchor
        @Override public void zzw(LatLng value) { position = value; map.redraw(); }            // setPosition
        @Override public void zzx(float value) { rotation = value; map.redraw(); }             // setRotation
        @Override public void zzy(String value) { snippet = value; }                           // setSnippet
        @Override public void zzz(IObjectWrapper value) { tag = value; }                       // setTag
        @Override public void zzA(String value) { title = value; }                             // setTitle
        @Override public void zzB(boolean value) { visible = value; map.redraw(); }            // setVisible
        @Override public void zzC(float value) { zIndex = value; map.redraw(); }               // setZIndex
        /**
         * Only sets the flag that isInfoWindowShown reports; no window is drawn, unlike the real
         * map, which shows the marker's info window.
         */
        @Override public void zzD() { infoWindowShown = true; }                                // showInfoWindow
        @Override public boolean zzE(zzah other) { return other == this; }                     // equals
        @Override public boolean zzF() { return draggable; }                                   // isDraggable
        @Override public boolean zzG() { return flat; }                                        // isFlat
        @Override public boolean zzH() { return infoWindowShown; }                             // isInfoWindowShown
        @Override public boolean zzI() { return visible; }                                     // isVisible
        @Override public IBinder asBinder() { return null; }
    }

    public static class PolylineState implements zzap {
        public final StandInMapDelegate map;
        public final String id = "pl" + (nextId++);
        public List<LatLng> points;
        public List<PatternItem> pattern;
        public List<StyleSpan> spans;
        public IObjectWrapper tag;
        public Cap startCap, endCap;
        public float width, zIndex;
        public int color, jointType;
        public boolean clickable, geodesic, visible;

        public PolylineState(StandInMapDelegate map, PolylineOptions options) {
            this.map = map;
            points = new ArrayList<>(options.getPoints());
            pattern = options.getPattern();
            // Spans given through the options are dropped here, so getSpans on a new polyline
            // gives an empty list, while the real Polyline returns the spans its options set.
            spans = new ArrayList<>(); // PolylineOptions has no public getter for its spans
            startCap = options.getStartCap();
            endCap = options.getEndCap();
            width = options.getWidth();
            zIndex = options.getZIndex();
            color = options.getColor();
            jointType = options.getJointType();
            clickable = options.isClickable();
            geodesic = options.isGeodesic();
            visible = options.isVisible();
        }

        @Override public float zzd() { return width; }                       // getWidth
        @Override public float zze() { return zIndex; }                      // getZIndex
        @Override public int zzf() { return color; }                         // getColor
        @Override public int zzg() { return jointType; }                     // getJointType
        @Override public int zzh() { return System.identityHashCode(this); } // hashCode
        @Override public IObjectWrapper zzi() { return tag; }                // getTag
        @Override public Cap zzj() { return endCap; }                        // getEndCap
        @Override public Cap zzk() { return startCap; }                      // getStartCap
        @Override public String zzl() { return id; }                         // getId
        @Override public List zzm() { return pattern; }                      // getPattern
        @Override public List zzn() { return points; }                       // getPoints
        @Override public List zzo() { return spans; }                        // getSpans
        @Override public void zzp() { map.remove(this); }                    // remove
        @Override public void zzq(boolean value) { clickable = value; }      // setClickable
        @Override public void zzr(int value) { color = value; map.redraw(); } // setColor
        @Override public void zzs(Cap value) { endCap = value; }
        @Override public void zzt(boolean value) { geodesic = value; }       // setGeodesic
        @Override public void zzu(int value) { jointType = value; }          // setJointType
        @SuppressWarnings("unchecked")
        @Override public void zzv(List value) { pattern = value; map.redraw(); }                      // setPattern
        @SuppressWarnings("unchecked")
        @Override public void zzw(List value) { points = new ArrayList<>(value); map.redraw(); }      // setPoints
        @SuppressWarnings("unchecked")
        @Override public void zzx(List value) { spans = value; }                                      // setSpans
        @Override public void zzy(Cap value) { startCap = value; }
        @Override public void zzz(IObjectWrapper value) { tag = value; }     // setTag
        @Override public void zzA(boolean value) { visible = value; map.redraw(); }  // setVisible
        @Override public void zzB(float value) { width = value; map.redraw(); }      // setWidth
        @Override public void zzC(float value) { zIndex = value; map.redraw(); }     // setZIndex
        @Override public boolean zzD(zzap other) { return other == this; }           // equals
        @Override public boolean zzE() { return clickable; }                 // isClickable
        @Override public boolean zzF() { return geodesic; }                  // isGeodesic
        @Override public boolean zzG() { return visible; }                   // isVisible
        @Override public IBinder asBinder() { return null; }
    }

    public static class CircleState implements zzl {
        public final StandInMapDelegate map;
        public final String id = "c" + (nextId++);
        public LatLng center;
        public double radius;
        public float strokeWidth, zIndex;
        public int fillColor, strokeColor;
        public List<PatternItem> strokePattern;
        public IObjectWrapper tag;
        public boolean clickable, visible;

        public CircleState(StandInMapDelegate map, CircleOptions options) {
            this.map = map;
            center = options.getCenter();
            radius = options.getRadius();
            strokeWidth = options.getStrokeWidth();
            zIndex = options.getZIndex();
            fillColor = options.getFillColor();
            strokeColor = options.getStrokeColor();
            strokePattern = options.getStrokePattern();
            clickable = options.isClickable();
            visible = options.isVisible();
        }

        @Override public double zzd() { return radius; }                     // getRadius
        @Override public float zze() { return strokeWidth; }                 // getStrokeWidth
        @Override public float zzf() { return zIndex; }                      // getZIndex
        @Override public int zzg() { return fillColor; }                     // getFillColor
        @Override public int zzh() { return strokeColor; }                   // getStrokeColor
        @Override public int zzi() { return System.identityHashCode(this); } // hashCode
        @Override public IObjectWrapper zzj() { return tag; }                // getTag
        @Override public LatLng zzk() { return center; }                     // getCenter
        @Override public String zzl() { return id; }                         // getId
        @Override public List zzm() { return strokePattern; }                // getStrokePattern
        @Override public void zzn() { map.remove(this); }                    // remove
        @Override public void zzo(LatLng value) { center = value; map.redraw(); }        // setCenter
        @Override public void zzp(boolean value) { clickable = value; }                  // setClickable
        @Override public void zzq(int value) { fillColor = value; map.redraw(); }        // setFillColor
        @Override public void zzr(double value) { radius = value; map.redraw(); }        // setRadius
        @Override public void zzs(int value) { strokeColor = value; map.redraw(); }      // setStrokeColor
        @SuppressWarnings("unchecked")
        @Override public void zzt(List value) { strokePattern = value; map.redraw(); }   // setStrokePattern
        @Override public void zzu(float value) { strokeWidth = value; map.redraw(); }    // setStrokeWidth
        @Override public void zzv(IObjectWrapper value) { tag = value; }                 // setTag
        @Override public void zzw(boolean value) { visible = value; map.redraw(); }      // setVisible
        @Override public void zzx(float value) { zIndex = value; map.redraw(); }         // setZIndex
        @Override public boolean zzy(zzl other) { return other == this; }                // equals
        @Override public boolean zzz() { return clickable; }                 // isClickable
        @Override public boolean zzA() { return visible; }                   // isVisible
        @Override public IBinder asBinder() { return null; }
    }

    /** A tile overlay is kept with its settings; the stand-in fetches no tiles. */
    public static class TileOverlayState implements zzau {
        public final StandInMapDelegate map;
        public final String id = "t" + (nextId++);
        public final TileOverlayOptions options;
        public float transparency, zIndex;
        public boolean fadeIn, visible;

        public TileOverlayState(StandInMapDelegate map, TileOverlayOptions options) {
            this.map = map;
            this.options = options;
            transparency = options.getTransparency();
            zIndex = options.getZIndex();
            fadeIn = options.getFadeIn();
            visible = options.isVisible();
        }

        @Override public float zzd() { return transparency; }                // getTransparency
        @Override public float zze() { return zIndex; }                      // getZIndex
        @Override public int zzf() { return System.identityHashCode(this); } // hashCode
        @Override public String zzg() { return id; }                         // getId
        @Override public void zzh() { }                                      // clearTileCache: no tiles are cached
        @Override public void zzi() { map.remove(this); }                    // remove
        @Override public void zzj(boolean value) { fadeIn = value; }         // setFadeIn
        @Override public void zzk(float value) { transparency = value; }     // setTransparency
        @Override public void zzl(boolean value) { visible = value; }        // setVisible
        @Override public void zzm(float value) { zIndex = value; }           // setZIndex
        @Override public boolean zzn(zzau other) { return other == this; }   // equals
        @Override public boolean zzo() { return fadeIn; }                    // getFadeIn
        @Override public boolean zzp() { return visible; }                   // isVisible
        @Override public IBinder asBinder() { return null; }
    }
}
