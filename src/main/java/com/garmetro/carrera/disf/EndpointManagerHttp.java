/*
 * Fetches cluster lists over HTTP GET from a DISF server and feeds them to
 * AbstractEndpointManager's refresh loop. The constructor picks the server from the online flag
 * and the selector's IDC. getClustersFromDisf queries with the service name and a fixed user name,
 * retrying empty responses, then parses the JSON reply into enabled Cluster objects.
 * updateEndpoint only logs the list and reports success.
 */
package com.garmetro.carrera.disf;

import com.alibaba.fastjson.TypeReference;
import com.garmetro.carrera.disf.bean.Cluster;
import com.garmetro.carrera.disf.bean.DisfCluster;
import com.garmetro.carrera.disf.bean.DisfClusterResponse;
import com.garmetro.carrera.disf.bean.DisfResponse;
import com.garmetro.carrera.disf.bean.Endpoint;
import com.garmetro.carrera.utils.FastJsonUtils;
import com.garmetro.carrera.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointManagerHttp extends AbstractEndpointManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(EndpointManager.class);

    private static final String DISF_SERVER_ONLINE = "http://100.69.238.203:18500";
	private static final String DISF_SERVER_ONLINE_BR01 = "http://sd-server-br.example:18500";
    private static final String DISF_SERVER_OFFLINE = "http://10.94.121.20:18500";
	private static final String IDC_BR01 = "br01";

    private static final String DISF_SERVICE_INTERFACE = "/disf/service/cluster/list";

    /**
     * client user name
     */
    private final static String USER_NAME = "carrera";

    /**
     * Up to three GET attempts per fetch, 50 ms apart.
     */
    private static final int RETRY_COUNT = 3;
    private static final int RETRY_INTEVAL_MS = 50;

    /**
     * Static, so all instances share one server, and the most recently constructed instance
     * decides it for all of them.
     */
    private static String disfServer;

    public EndpointManagerHttp(boolean isOnline, String name, int type, ClusterSelector clusterSelector) {
        super(name, type, clusterSelector);

        if (isOnline) {
        	// br01 gets its own online server and any other IDC uses the default online one; the
        	// IDC plays no part offline.
        	if(IDC_BR01.equals(clusterSelector.getClientIdc())){
        		disfServer = DISF_SERVER_ONLINE_BR01;
        	}else{
        		disfServer = DISF_SERVER_ONLINE;
        	}
            
        } else {
            disfServer = DISF_SERVER_OFFLINE;
        }
        LOGGER.info("isOnline={}, name={}, type={}, idc={}", isOnline, name, type, clusterSelector.getClientIdc());
    }

    @Override
    protected List<Cluster> getClustersFromDisf() throws Exception {
        return getConfigWithHttp(serviceName);
    }

    @Override
    public boolean updateEndpoint(List<Endpoint> endpoints) throws Exception {
        LOGGER.info("new endpoints:"+ endpoints);
        System.out.println("new endpoints:"+ endpoints);
        // Always true, so the base class clears isNeedUpdate after every push.
        return true;
    }

    public List<Cluster> getConfigWithHttp(String name) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("service", name);
        params.put("userName", USER_NAME);

        String clustersInfo = doHttpGet(getServiceInterface(), params);
        // An empty body after all retries becomes an exception, which start passes on and run
        // logs.
        if (StringUtils.isEmpty(clustersInfo)) {
            LOGGER.error("get cluster failed, url={}, param={}", getServiceInterface(), params);
            throw new Exception("http failure");
        }

        LOGGER.info("cluster info:" + clustersInfo);

        List<Cluster> clustersUpdate = getDisfClusters(clustersInfo);

        LOGGER.info("cluster enable:" + clustersUpdate);

        return clustersUpdate;
    }

    public List<Cluster> getDisfClusters(String clustersInfo) throws Exception {
        // The body is parsed first as the generic envelope to check errno, then again as the
        // cluster-typed response; a null parse or a non-zero errno throws with the raw body in the
        // message.
        DisfResponse response = FastJsonUtils.parseObject(clustersInfo, new TypeReference<DisfResponse>() {});
        if (response != null && response.getErrno() == 0) {
            DisfClusterResponse clusterResponse = FastJsonUtils.parseObject(clustersInfo, new TypeReference<DisfClusterResponse>() {});
            if (clusterResponse != null && clusterResponse.getData() != null) {
                List<Cluster> clustersGet = new ArrayList<>();
                // Only the first inner list of data is read; an empty data list makes get(0)
                // throw.
                for (DisfCluster disfCluster: clusterResponse.getData().get(0)) {
                    // Disabled clusters are left out, so the base class treats a cluster that
                    // becomes disabled as deleted.
                    if (disfCluster.isEnable()) {
                        clustersGet.add(new Cluster(disfCluster));
                    } else {
                        LOGGER.info("cluster={} is disable", disfCluster);
                    }
                }
                return clustersGet;
            } else {
                LOGGER.warn("get cluster failed");
                throw new Exception("get cluster failed");
            }
        } else {
            LOGGER.warn("get cluster failed, " + clustersInfo);
            throw new Exception("get cluster failed, " + clustersInfo);
        }
    }

    private String getServiceInterface() {
        StringBuilder builder = new StringBuilder();
        builder.append(disfServer);
        builder.append(DISF_SERVICE_INTERFACE);
        return builder.toString();
    }

    private String doHttpGet(String apiUrl, Map<String, Object> params) {
        String response = null;

        // Returns the first non-empty body. After three empty ones it returns the last, null or
        // empty, having slept 50 ms after each attempt, including the last.
        for (int retryCount = 0; retryCount < RETRY_COUNT; ++retryCount) {
            response = HttpUtils.doGet(apiUrl, params);
            if (StringUtils.isEmpty(response)) {
                LOGGER.warn("http get empty response, retry, url={}, params={}", apiUrl, params.toString());
                try {
                    Thread.sleep(RETRY_INTEVAL_MS);
                } catch (Exception ex) {
                    LOGGER.error("sleep meet exception", ex);
                }
            } else {
                break;
            }
        }

        return response;
    }

}
