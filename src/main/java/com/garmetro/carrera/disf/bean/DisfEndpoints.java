/*
 * Wraps the thrift endpoint array that Cluster reads. Its toString uses Arrays.toString so that
 * each element's contents are printed.
 */
package com.garmetro.carrera.disf.bean;

import java.util.Arrays;

public class DisfEndpoints {
    private DisfEndpoint[] thrift;

    public DisfEndpoint[] getThrift() {
        return thrift;
    }

    public void setThrift(DisfEndpoint[] thrift) {
        this.thrift = thrift;
    }

    @Override
    public String toString() {
        return "DisfEndpoints{" +
                "thrift=" + Arrays.toString(thrift) +
                '}';
    }
}
