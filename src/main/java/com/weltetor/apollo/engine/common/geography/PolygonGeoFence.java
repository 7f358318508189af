/*
 * A polygon fence tested by a bounding-box check followed by ray casting. The constructor
 * validates the vertex list, then builds one Edge per consecutive vertex pair, with the last
 * vertex closing back to the first, and the bounding rectangle of all vertices. Each Edge
 * precomputes its line as lng = lat * multipleFactor + constantFactor. contains() then only
 * evaluates that line at the point's latitude and counts the crossings west of the point.
 */
package com.weltetor.apollo.engine.common.geography;

import java.util.ArrayList;
import java.util.List;

public class PolygonGeoFence extends GeoFence {

    public static final double ZERO = 0;
    public static final int MIN_REQUIRED_NUM_OF_POINT = 3;

    private final List<GeoPoint> points;
    /**
     * One edge per vertex, so the edge count equals points.size().
     */
    private List<Edge> edges = new ArrayList<Edge>();
    private MatrixGeoFence externalMatrix;

    /**
     * Validation runs before any field is set, so a bad list throws IllegalArgumentException and
     * no fence is built.
     */
    public PolygonGeoFence(List<GeoPoint> points) throws Exception {
        checkCanMakePolygon(points);
        this.points = points;
        makeEdgeAndExternalMatrix();
    }

    public void makeEdgeAndExternalMatrix() {
        makeEdge();
        makeExternalMatrix();
    }

    @Override
    public boolean contains(GeoPoint point) {
        if (isNull(point)) {
            return false;
        }
        // The rectangle check comes first and short-circuits, so points outside the vertices'
        // extent skip the edge loop.
        return isInExternalMatrix(point) && isCrossOddTimeOnLeftSide(point);
    }

    /**
     * Example: with 4 vertices, index 3 wraps to 0, so the last edge joins the final vertex back
     * to the first.
     */
    private int getNextPositionInLoop(int length, int currentPoint) {
        return currentPoint == length - 1 ? 0 : currentPoint + 1;
    }

    // Ray casting: the point is inside when an odd number of edges cross its latitude to the left of it.
    private boolean isCrossOddTimeOnLeftSide(GeoPoint point) {
        // Each crossing to the left flips the flag, so after the loop the flag is true for an odd
        // count. Example: a point inside a square crosses only the square's left side, which
        // leaves the flag true.
        boolean oddNodes = false;
        for (Edge edge : edges) {
            if (edge.isCrossLongitudeLineOfPoint(point)) {
                oddNodes ^= edge.isLeftCross(point);
            }
        }
        return oddNodes;
    }

    private boolean isNull(GeoPoint point) {
        if (point == null) {
            return true;
        }
        return false;
    }

    private boolean isInExternalMatrix(GeoPoint point) {
        return externalMatrix.contains(point);
    }

    private void makeExternalMatrix() {
        double maxLng = Double.MIN_VALUE;
        double maxLat = Double.MIN_VALUE;
        double minLng = Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE;
        for (GeoPoint point: points) {
            maxLng = Math.max(maxLng, point.getLng());
            minLng = Math.min(minLng, point.getLng());
            maxLat = Math.max(maxLat, point.getLat());
            minLat = Math.min(minLat, point.getLat());
        }
        externalMatrix = new MatrixGeoFence(new GeoPoint(minLng, minLat),
                                            new GeoPoint(maxLng, maxLat));
    }

    private void makeEdge() {
        for (int currentPoint = 0; currentPoint < this.points.size(); currentPoint++) {
            int next = getNextPositionInLoop(points.size(), currentPoint);
            edges.add(new Edge(points.get(currentPoint), points.get(next)));
        }
    }

    private void checkCanMakePolygon(List<GeoPoint> points) {
        checkPointSize(points);
        checkIsAllPointInline(points);
    }

    private void checkPointSize(List<GeoPoint> points) {
        if (points.size() < MIN_REQUIRED_NUM_OF_POINT) {
            throw new IllegalArgumentException("The number of vertices of the polygon must be not less than 3");
        }
    }

    /**
     * Rejects lists whose vertices all share one latitude or all share one longitude.
     */
    private void checkIsAllPointInline(List<GeoPoint> points) {
        if (isAllLatAreEqual(points) || isAllLngAreEqual(points)) {
            throw new IllegalArgumentException("All the vertices in a line, cannot form a polygon");
        }
    }

    private boolean isAllLngAreEqual(List<GeoPoint> points) {
        // Compares neighbour pairs only. Equality is transitive, so matching neighbours mean every
        // value matches.
        for (int i = 0; i < points.size() - 1; i++) {
            if (points.get(i).getLng() != points.get(i + 1).getLng()) {
                return false;
            }
        }
        return true;
    }

    private boolean isAllLatAreEqual(List<GeoPoint> points) {
        for (int i = 0; i < points.size() - 1; i++) {
            if (points.get(i).getLat() != points.get(i + 1).getLat()) {
                return false;
            }
        }
        return true;
    }

    /**
     * One side of the polygon, stored as its two endpoints plus the line through them, solved for
     * longitude as a function of latitude.
     */
    class Edge {

        private final GeoPoint endpoint1;
        private final GeoPoint endpoint2;
        /**
         * Change in longitude per unit of latitude along the edge, or zero when both endpoints
         * share a latitude.
         */
        private double multipleFactor;
        /**
         * Longitude where the edge's line meets latitude zero, or the shared longitude for
         * horizontal edges. Example: from (lng 0, lat 0) to (lng 2, lat 4), the factor is 0.5 and
         * the constant is 0 - 0 * 0.5 = 0.
         */
        private double constantFactor;

        public Edge(GeoPoint endpoint1, GeoPoint endpoint2) {
            this.endpoint1 = endpoint1;
            this.endpoint2 = endpoint2;
            this.multipleFactor = calculateMultipleFactor();
            this.constantFactor = calculateConstantFactor();
        }

        private double calculateMultipleFactor() {
            // Guards against dividing by zero. Such edges never pass isCrossLongitudeLineOfPoint,
            // which needs one endpoint strictly below the point's latitude and the other at or
            // above it.
            if (endpoint1.getLat() == endpoint2.getLat()) {
                return ZERO;
            }
            return endpoint2.getDifferenceOfLng(endpoint1) / endpoint2.getDifferenceOfLat(endpoint1);
        }

        private double calculateConstantFactor() {
            if (endpoint1.getLat() == endpoint2.getLat()) {
                return endpoint1.getLng();
            } else {
                double differenceOfLat = endpoint2.getDifferenceOfLat(endpoint1);
                double differenceOfLng = endpoint2.getDifferenceOfLng(endpoint1);
                double rate = differenceOfLng / differenceOfLat;
                return endpoint1.getLng() - endpoint1.getLat() * rate;
            }
        }

        /**
         * Half-open test: the lower endpoint must be strictly below the latitude and the upper one
         * at or above it. A vertex lying exactly on the latitude therefore counts for only one of
         * its two edges.
         */
        private boolean isCrossLongitudeLineOfPoint(GeoPoint point) {
            return (endpoint1.getLat() < point.getLat() && endpoint2.getLat() >= point.getLat())
                    || (endpoint2.getLat() < point.getLat() && endpoint1.getLat() >= point.getLat());
        }

        private boolean isLeftCross(GeoPoint point) {
            // Example: for the edge above and the point (lng 3, lat 2), crossPointLng = 2 * 0.5 +
            // 0 = 1, which is less than 3, so the crossing lies to the left.
            double crossPointLng = point.getLat() * multipleFactor + constantFactor;
            return crossPointLng < point.getLng();
        }
    }

    @Override
    public String toString() {
        return "PolygonGeoFence{" +
                "\"points\": " + points.toString() +
                '}';
    }
}
