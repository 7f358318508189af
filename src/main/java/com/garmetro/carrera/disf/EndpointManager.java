/*
 * Contract shared by the endpoint managers: start begins periodic refresh and shutDown stops it,
 * while the two getter/update pairs cover endpoint lists and client config. Each implementation
 * here supports one pair and throws RuntimeException from the other.
 */
package com.garmetro.carrera.disf;

import com.garmetro.carrera.disf.bean.Endpoint;

import java.util.List;

public interface EndpointManager {

    public List<Endpoint> getCurrentEndpoints();

    public boolean updateEndpoint(List<Endpoint> endpoints) throws Exception;

    public ClientConfig getCurrentClientConfig();

    public boolean updateClientConfig(ClientConfig config) throws Exception;

    public boolean start(long retryInterval) throws Exception;

    public void shutDown();
}
