/*
 * Keeps only the clusters whose name is in clusterSet, in input order.
 */
package com.garmetro.carrera.disf;

import com.garmetro.carrera.disf.bean.Cluster;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CommonClusterSelector extends ClusterSelector {

    public CommonClusterSelector(Set<String> clusterSet, String clientIdc) {
        super(clusterSet, clientIdc);
        // This check runs after super, so an empty clientIdc is reported before a null set.
        if (clusterSet == null) {
            throw new IllegalArgumentException("param is illegal, cluster=" + clusterSet);
        }
    }

    @Override
    public List<Cluster> getClusters(List<Cluster> clusters) {
        List<Cluster> clustersSelected = new ArrayList<>();
        for (Cluster cluster : clusters) {
            // Matches on cluster name, not cuuid; an empty set selects nothing.
            if (clusterSet.contains(cluster.getClusterName())) {
                clustersSelected.add(cluster);
            }
        }
        return clustersSelected;
    }
}
