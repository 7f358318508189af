/*
 * Admits a user whose longitude/latitude point lies inside any configured geographic fence.
 * createEqual first turns each configured element, a map, into a GeoFence and appends it to
 * fences. It then returns an operator that scans that list on each call.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.geography.GeoFence;
import com.weltetor.apollo.engine.common.geography.GeoPoint;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeoFenceRule extends AtomicRule {

    public static final String GEO_FENCE = "geo_fence";
    /**
     * Appended to on every createEqual call and never cleared, so calling it again adds to the
     * earlier fences.
     */
    private List<GeoFence> fences = new ArrayList<GeoFence>();

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        initFences(objects);
        return newOperator();
    }

    private Operator newOperator() {
        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                // Longitude is passed as the first argument and latitude as the second.
                GeoPoint point = new GeoPoint(user.getLng(), user.getLat());
                for (GeoFence fence : fences) {
                    if (fence.contains(point)) {
                        return true;
                    }
                }
                // With no fences, or none containing the point, the user is rejected.
                return false;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void initFences(List<?> objects) throws Exception {
        for (Object object : objects) {
            // A non-map element fails this cast with a ClassCastException, which propagates out of
            // createEqual.
            fences.add(GeoFence.readValue((Map<String, Object>) object));
        }
    }

    @Override
    public String subject() {
        return GEO_FENCE;
    }

    @Override
    public String toString() {
        return "GeoFenceRule{" +
                "fences=" + fences +
                '}';
    }
}
