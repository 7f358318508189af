/*
 * Base for strategies that choose which of the known clusters an endpoint manager uses, holding an
 * optional cluster-name set and the client's IDC.
 */
package com.garmetro.carrera.disf;

import com.garmetro.carrera.disf.bean.Cluster;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class ClusterSelector implements Serializable {

    /**
     * interested cluster list
     * null mean all
     */
    protected Set<String> clusterSet;
    /**
     * clientIdc
     */
    protected String clientIdc;

    public ClusterSelector(Set<String> clusterSet, String clientIdc) {
        // Rejects a null or empty clientIdc; clusterSet is stored as given and may be null.
        if (StringUtils.isEmpty(clientIdc)) {
            throw new IllegalArgumentException("param is illegal, clientIdc=" + clientIdc);
        }

        this.clusterSet = clusterSet;
        this.clientIdc = clientIdc;
    }

    public abstract List<Cluster> getClusters(List<Cluster> clusters);

    public String getClientIdc() {
        return clientIdc;
    }
}
