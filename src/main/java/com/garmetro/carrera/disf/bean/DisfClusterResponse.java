/*
 * Response body of a cluster query: errno and errmsg come from DisfResponse, and data carries the
 * clusters. Each list element is an array of DisfCluster, so the clusters arrive grouped.
 */
package com.garmetro.carrera.disf.bean;

import java.util.List;

public class DisfClusterResponse extends DisfResponse {
    private List<DisfCluster[]> data;


    public List<DisfCluster[]> getData() {
        return data;
    }

    public void setData(List<DisfCluster[]> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DisfClusterResponse{" +
                "data=" + data +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }

}
