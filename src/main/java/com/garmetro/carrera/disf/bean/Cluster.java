/*
 * Holds one service-discovery cluster: its idc, short cluster name, cuuid, release id and
 * endpoints. The first constructor stores given values as they are. The second builds the same
 * fields from a DisfCluster: it cuts the idc out of the cuuid, strips the idc prefix from the
 * cluster name, and turns only the enabled thrift endpoints into Endpoint objects.
 */
package com.garmetro.carrera.disf.bean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Cluster {
    private String idc;
    private String clusterName;
    private String cuuid;
    private long releaseId;
    /**
     * Can be null: the DisfCluster constructor leaves it unset when no thrift endpoints arrive,
     * and the other constructor stores whatever list it is given.
     */
    private List<Endpoint> endpoints;

    public Cluster(String idc, String clusterName, String cuuid, long releaseId, List<Endpoint> endpoints) {
        this.idc = idc;
        this.clusterName = clusterName;
        this.cuuid = cuuid;
        this.releaseId = releaseId;
        this.endpoints = endpoints;
    }

    public Cluster(DisfCluster disfCluster) {
        // The idc is the cuuid text before "_" plus su, so cuuid "ys_abc_1" with su "abc" gives
        // "ys". If that separator is absent, substringBefore returns the whole cuuid.
        this.idc = StringUtils.substringBefore(disfCluster.getCuuid(), "_" + disfCluster.getSu());
        // Must run after the idc is set, because the prefix is built from it: name "ys_main" with
        // idc "ys" gives "main". If the prefix is absent, substringAfter returns an empty string.
        this.clusterName = StringUtils.substringAfter(disfCluster.getClusterName(), this.idc + "_");
        this.cuuid = disfCluster.getCuuid();
        this.releaseId = disfCluster.getReleaseId();
        // getEndpoints() is dereferenced without a check, so the DisfCluster must carry a non-null
        // endpoints object.
        DisfEndpoint[] disfEndpoints = disfCluster.getEndpoints().getThrift();
        // A null or empty thrift array leaves endpoints null rather than an empty list. If every
        // endpoint is disabled, the list exists but stays empty.
        if (disfEndpoints != null && disfEndpoints.length > 0) {
            this.endpoints = new ArrayList<>();
            for (DisfEndpoint disfEndpoint : disfEndpoints) {
                if (disfEndpoint.isEnable()) {
                    this.endpoints.add(new Endpoint(disfEndpoint));
                }
            }
        }
    }

    public String getIdc() {
        return idc;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public String getCuuid() {
        return cuuid;
    }

    public void setCuuid(String cuuid) {
        this.cuuid = cuuid;
    }

    public long getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(long releaseId) {
        this.releaseId = releaseId;
    }

    public List<Endpoint> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(List<Endpoint> endpoints) {
        this.endpoints = endpoints;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    @Override
    public String toString() {
        return "Cluster{" +
                "idc='" + idc + '\'' +
                ", clusterName='" + clusterName + '\'' +
                ", cuuid='" + cuuid + '\'' +
                ", releaseId=" + releaseId +
                ", endpoints=" + endpoints +
                '}';
    }
}
