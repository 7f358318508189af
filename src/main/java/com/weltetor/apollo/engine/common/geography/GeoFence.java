/*
 * Base type for point-in-area fences, plus a factory that builds one from a parsed map. Type
 * "circle" yields a CircleGeoFence from center and radius, and any other type yields a
 * PolygonGeoFence from a list of points. Coordinates are read from the lng and lat keys through
 * toString(), so numbers and numeric strings both parse.
 */
package com.weltetor.apollo.engine.common.geography;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GeoFence {

    private static final String LNG = "lng";
    private static final String LAT = "lat";

    public abstract boolean contains(GeoPoint point);

    public static GeoFence readValue(Map values) throws Exception {
        // A missing type key throws NullPointerException here, and any value other than circle
        // falls through to the polygon path.
        if(values.get("type").equals("circle")) {
            return newCircleGeoFence(values);
        }
        return newPolygonGeoFence(values);
    }

    private static GeoFence newPolygonGeoFence(Map values) throws Exception {
        // Unchecked cast: each element must be a map with lng and lat entries.
        List<Map> pointMaps = (List<Map>) values.get("points");
        List<GeoPoint> points = new ArrayList<>();
        for (Map pointMap : pointMaps) {
            points.add(newGeoPoint(pointMap));
        }
        return new PolygonGeoFence(points);
    }

    private static GeoPoint newGeoPoint(Map pointMap) {
        double lng = Double.valueOf(pointMap.get(LNG).toString());
        double lat = Double.valueOf(pointMap.get(LAT).toString());
        return new GeoPoint(lng, lat);
    }

    private static GeoFence newCircleGeoFence(Map values) throws Exception {
        Map centerPointMap = (Map) values.get("center");
        GeoPoint center = newGeoPoint(centerPointMap);
        double radius = Double.valueOf(values.get("radius").toString());
        return new CircleGeoFence(center, radius);
    }
}
