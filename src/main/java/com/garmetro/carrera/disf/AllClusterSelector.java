/*
 * Selector that keeps every cluster: it returns the given list itself without filtering and passes
 * a null cluster set to the base.
 */
package com.garmetro.carrera.disf;

import com.garmetro.carrera.disf.bean.Cluster;

import java.util.List;

public class AllClusterSelector extends ClusterSelector {

    public AllClusterSelector(String clientIdc) {
        super(null, clientIdc);
    }

    @Override
    public List<Cluster> getClusters(List<Cluster> clusters) {
        return clusters;
    }
}
