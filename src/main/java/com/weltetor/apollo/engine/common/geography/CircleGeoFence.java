/*
 * A circular fence: a point is inside when its squared distance from the center is at most the
 * squared radius. Comparing squares means no square root is needed.
 */
package com.weltetor.apollo.engine.common.geography;

public class CircleGeoFence extends GeoFence {

    private final GeoPoint center;
    private final double radius;
    private final double squaredRadius;

    /**
     * Only zero is rejected. The radius is squared once here, so a negative radius behaves like
     * its absolute value.
     */
    public CircleGeoFence(GeoPoint center, double radius) throws Exception {
        assertNotZero(radius);
        this.center = center;
        this.radius = radius;
        this.squaredRadius = radius * radius;
    }

    private void assertNotZero(double radius) {
        if (radius == 0.0) {
            throw new IllegalArgumentException("Radius Cannot equal zero");
        }
    }

    @Override
    public boolean contains(GeoPoint point) {
        return center.getSquaredDistance(point) <= squaredRadius;
    }

    @Override
    public String toString() {
        return "CircleGeoFence{" +
                "center: " + center +
                ", radius: " + radius +
                '}';
    }
}
