/*
 * Holds a route as an ordered list of section geometries, built through Builder. getPoints
 * flattens all section points in list order, and getSections hands out a copy.
 */
package app.push.subscription;

import de.talnolor.data.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class Route {

    public final List<SectionGeometry> sections;

    private Route(Builder builder) {
        // Keeps the builder's own list without copying it, so adding through the builder after
        // build also changes this route.
        sections = builder.list;
    }

    /**
     * Concatenates section points in order. For example, sections of 3 and 2 points give 5 points.
     */
    public Vector<GeoPoint> getPoints() {
        Vector<GeoPoint> result = new Vector<>();
        for (SectionGeometry e : getSections()) {
            result.addAll(e.points);
        }
        return result;
    }

    /**
     * Returns a new Vector, so callers can change it without touching sections.
     */
    public Vector<SectionGeometry> getSections() {
        return new Vector<>(sections);
    }

    public static class Builder {

        public List<SectionGroup> sections;

        public List<SectionGeometry> list;

        public Builder() {
            list = new ArrayList<>();

            new Vector<>();
        }

        /**
         * Null shapes are skipped, so the list never contains null.
         */
        public Builder add(SectionGeometry shape) {
            if (shape != null) {
                list.add(shape);
            }
            return this;
        }

        public Route build() {
            return new Route(this);
        }
    }
}
