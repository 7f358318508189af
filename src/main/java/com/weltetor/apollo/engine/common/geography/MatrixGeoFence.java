/*
 * An axis-aligned rectangle fence given by bottom-left and top-right corners, with contains
 * inclusive on all four sides. PolygonGeoFence uses it as a bounding box to reject distant points
 * quickly.
 */
package com.weltetor.apollo.engine.common.geography;

public class MatrixGeoFence extends GeoFence {
    private final GeoPoint bottomLeftPoint;
    private final GeoPoint topRightPoint;

    public MatrixGeoFence(GeoPoint bottomLeftPoint, GeoPoint topRightPoint) {
        this.bottomLeftPoint = bottomLeftPoint;
        this.topRightPoint = topRightPoint;
    }

    @Override
    public boolean contains(GeoPoint point) {
        return point.getLat() >= bottomLeftPoint.getLat()
            && point.getLat() <= topRightPoint.getLat()
            && point.getLng() >= bottomLeftPoint.getLng()
            && point.getLng() <= topRightPoint.getLng();
    }

    /**
     * Spans -Double.MAX_VALUE to Double.MAX_VALUE on both axes, so every finite coordinate is
     * contained. NaN never is, because comparisons with NaN are false.
     */
    public static MatrixGeoFence boundlessnessMatrix() {
        return new MatrixGeoFence(new GeoPoint(-Double.MAX_VALUE, -Double.MAX_VALUE), new GeoPoint(Double.MAX_VALUE, Double.MAX_VALUE));
    }

    public GeoPoint getTopRightPoint() {
        return topRightPoint;
    }

    public GeoPoint getBottomLeftPoint() {
        return bottomLeftPoint;
    }
}
