package com.weltetor.apollo.engine.common.geography;

/**
 * A point given by longitude and latitude in degrees.
 */
public class GeoPoint {

    // metres per degree of latitude (mean earth radius 6371 km)
    private static final double METRES_PER_DEGREE = Math.PI * 6371000 / 180;

    private final double lng;
    private final double lat;

    public GeoPoint(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public double getDifferenceOfLng(GeoPoint other) {
        return lng - other.lng;
    }

    public double getDifferenceOfLat(GeoPoint other) {
        return lat - other.lat;
    }

    /**
     * Squared distance in metres, on the plane tangent at the mean latitude of both points; fits the
     * short distances of a fence radius.
     */
    public double getSquaredDistance(GeoPoint other) {
        double x = getDifferenceOfLng(other) * METRES_PER_DEGREE * Math.cos(Math.toRadians((lat + other.lat) / 2));
        double y = getDifferenceOfLat(other) * METRES_PER_DEGREE;
        return x * x + y * y;
    }

    @Override
    public String toString() {
        return "{\"lng\": " + lng + ", \"lat\": " + lat + "}";
    }
}
