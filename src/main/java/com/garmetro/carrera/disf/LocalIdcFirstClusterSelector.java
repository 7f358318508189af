/*
 * Prefers clusters in the client's own IDC: if any cluster's idc equals clientIdc, those are
 * returned whatever clusterSet holds, and only when none match does it fall back to the clusters
 * whose name is in clusterSet.
 */
package com.garmetro.carrera.disf;

import com.garmetro.carrera.disf.bean.Cluster;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LocalIdcFirstClusterSelector extends ClusterSelector {

    public LocalIdcFirstClusterSelector(Set<String> clusterSet, String clientIdc) {
        super(clusterSet, clientIdc);
        if (clusterSet == null) {
            throw new IllegalArgumentException("param is illegal, cluster=" + clusterSet);
        }
    }

    @Override
    public List<Cluster> getClusters(List<Cluster> clusters) {
        List<Cluster> localIdc = new ArrayList<>();
        List<Cluster> inClusterSet = new ArrayList<>();
        // Both lists are filled in one pass, in input order, and a cluster can land in both. For
        // example, with client IDC x, A (idc x) and B (idc y, name in set) give [A]; without A
        // they give [B].
        for (Cluster cluster : clusters) {
            // clientIdc is non-empty by the base constructor, so equals is never called on null.
            if (clientIdc.equals(cluster.getIdc())) {
                localIdc.add(cluster);
            }

            if (clusterSet.contains(cluster.getClusterName())) {
                inClusterSet.add(cluster);
            }
        }

        if (!localIdc.isEmpty()) {
            return localIdc;
        }
        return inClusterSet;
    }
}
