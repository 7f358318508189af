/*
 * Keeps a set of clusters, fetched by a subclass, in sync and pushes the endpoints of the selected
 * clusters back to the subclass. start does one fetch and push on the calling thread, then
 * schedules run on a single-thread executor every ten seconds. Each pass fetches the cluster list,
 * merges it into clustersMap by cuuid and release id, asks the ClusterSelector which clusters to
 * use, and calls updateEndpoint with their endpoints only when the selection or a selected
 * cluster's release changed. The isNeedUpdate flag carries a failed push into later passes, so it
 * is retried even when nothing changed.
 */
package com.garmetro.carrera.disf;

import com.garmetro.carrera.disf.bean.Cluster;
import com.garmetro.carrera.disf.bean.Endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEndpointManager implements EndpointManager, Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractEndpointManager.class);
    /**
     * Service types for the constructor; any value other than SERVICE_TYPE_TOPIC gets the group
     * prefix.
     */
    public static final int SERVICE_TYPE_TOPIC = 0;
    public static final int SERVICE_TYPE_GROUP = 1;

    private static final String TOPIC_SERVICE_PREFIX = "mq_topic_";
    private static final String GROUP_SERVICE_PREFIX = "mq_group_";

    /**
     * Poll period for run, and the basis of the random first delay in start.
     */
    private static int UPDATE_INTERVAL_MS = 10 * 1000;

    private ClusterSelector clusterSelector;

    /**
     * True while the last push failed or has not happened yet; it starts true so the first
     * scheduled pass pushes if start did not.
     */
    private volatile boolean isNeedUpdate = true;

    /**
     * Cuuids the selector last chose; replaced as a whole, and only when checkNeedUpate says so.
     */
    private Set<String> curCuuid = new HashSet<>();

    protected String serviceName;
    /**
     * Every known cluster keyed by cuuid, merged from each fetch; the selector chooses from its
     * values.
     */
    protected Map<String, Cluster> clustersMap = new HashMap<>();

    /**
     * One thread, so two passes never overlap.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public AbstractEndpointManager(String name, int type, ClusterSelector clusterSelector) {
        if (type == SERVICE_TYPE_TOPIC) {
            serviceName = TOPIC_SERVICE_PREFIX + name;
        } else {
            serviceName = GROUP_SERVICE_PREFIX + name;
        }

        if (clusterSelector == null) {
            throw new IllegalArgumentException("ClusterSelector is null");
        }
        this.clusterSelector = clusterSelector;
    }

    @Override
    public boolean start(long retryInterval) throws Exception {
        // An exception from the first fetch or push propagates out of start, and the poller is
        // never scheduled.
        boolean result = updateClusters();
        if (result) {
            // A successful push clears isNeedUpdate; a false result leaves it set so the first
            // scheduled run pushes again.
            isNeedUpdate = !updateEndpoint(getCurrentEndpoints());
        }

        Random random = new Random();
        // nextLong() % 5000 lies in -4999..4999, so the first delay is 1..9999 ms; for example, a
        // remainder of -3000 gives 2000 ms. This keeps clients started together from polling in
        // step.
        long initDelay = (random.nextLong() % (UPDATE_INTERVAL_MS/2)) + UPDATE_INTERVAL_MS/2;
        executor.scheduleWithFixedDelay(this, initDelay, UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS);

        return result;
    }

    /**
     * Concatenates the endpoints of every cuuid in curCuuid, in the set's iteration order; a cuuid
     * with no entry in clustersMap is logged and skipped, and an empty selection gives an empty
     * list.
     */
    public List<Endpoint> getCurrentEndpoints() {
        List<Endpoint> curEndpoints = new ArrayList<>();
        for (String cuuid : curCuuid) {
            Cluster cluster = clustersMap.get(cuuid);
            if (cluster == null) {
                LOGGER.warn("can not get cluster with cuuid={}", cuuid);
                continue;
            }
            curEndpoints.addAll(cluster.getEndpoints());
        }
        LOGGER.info("current used cuuid={}, endpoints={}", curCuuid.toString(), curEndpoints.toString());

        return curEndpoints;
    }

    /**
     * Pushes the list; returning false, or throwing, leaves isNeedUpdate set so the next run
     * pushes again.
     */
    public abstract boolean updateEndpoint(List<Endpoint> endpoints) throws Exception;

    @Override
    public ClientConfig getCurrentClientConfig() {
        // Only endpoint management is supported here; both config calls always throw.
        throw new RuntimeException("not support");
    }

    @Override
    public boolean updateClientConfig(ClientConfig config) throws Exception {
        throw new RuntimeException("not support");
    }

    /**
     *
     * @return cluster list fetched from disf
     */
    protected abstract List<Cluster> getClustersFromDisf() throws Exception;

    /**
     * update clusters
     * @return need to update endpoints or not
     * @throws Exception
     */
    private boolean updateClusters() throws Exception {
        // An exception here leaves clustersMap and curCuuid untouched.
        List<Cluster> clustersGet = getClustersFromDisf();

        Set<String> cuuidChanged = compareAndUpdateClusters(clustersGet);
        // After the merge, clustersMap has the same cuuids as the fetch, but a cluster whose
        // release id did not rise keeps its stored copy.
        List<Cluster> nextClusters = clusterSelector.getClusters(new ArrayList<>(clustersMap.values()));

        Set<String> nextCuuid = new HashSet<>();
        for (Cluster cluster : nextClusters) {
            nextCuuid.add(cluster.getCuuid());
        }

        LOGGER.info("cluster selector get:" + nextCuuid);

        boolean ret = false;
        if (!checkNeedUpate(nextCuuid, cuuidChanged)) {
            LOGGER.info("no need to update endpoints");
            ret = false;
        } else {
            LOGGER.info("update cluster, old={}, new={}", curCuuid, nextCuuid);
            // curCuuid changes only here, so what getCurrentEndpoints returns moves together with
            // the decision to push.
            curCuuid = nextCuuid;
            ret = true;
        }

        return ret;
    }

    /**
     * A push is needed when the chosen cuuids differ from the current ones, or when any chosen
     * cuuid was added, removed or re-released this pass. For example, current {a,b}, next {a,b}
     * and changed {c} gives false, while changed {b} gives true.
     */
    private boolean checkNeedUpate(Set<String> nextCuuid, Set<String> cuuidChanged) {
        if (!curCuuid.equals(nextCuuid)) {
            LOGGER.info("clusters used change, need update");
            return true;
        }

        for (String cuuid : cuuidChanged) {
            if (nextCuuid.contains(cuuid)) {
                LOGGER.info("clusters version change, need update");
                return true;
            }
        }

        return false;
    }

    /**
     *
     * @param clustersGet
     * @return cuuid set which is add or delete/update
     */
    private Set<String> compareAndUpdateClusters(List<Cluster> clustersGet) {
        Set<String> cuuidChanged = new HashSet<>();

        // If the fetched list has duplicate cuuids, the last one wins.
        Map<String, Cluster> clustersGetMap = new HashMap<>();
        for (Cluster cluster : clustersGet) {
            clustersGetMap.put(cluster.getCuuid(), cluster);
        }

        // Starts as the cuuids that are new in this fetch; re-released ones are added below.
        Set<String> cuuidAddUpate = new HashSet<>(clustersGetMap.keySet());
        cuuidAddUpate.removeAll(clustersMap.keySet());

        Set<String> cuuidDelete = new HashSet<>(clustersMap.keySet());
        cuuidDelete.removeAll(clustersGetMap.keySet());

        // Kept cuuids are present in both maps, so the gets below never return null.
        Set<String> cuuidKeep = new HashSet<>(clustersMap.keySet());
        cuuidKeep.removeAll(cuuidDelete);
        for (String cuuid : cuuidKeep) {
            // Only a strictly higher release id replaces the stored cluster; an equal or lower id
            // keeps the old copy and is not reported as changed.
            if (clustersGetMap.get(cuuid).getReleaseId() > clustersMap.get(cuuid).getReleaseId()) {
                cuuidAddUpate.add(cuuid);
            }
        }

        for (String cuuid : cuuidAddUpate) {
            clustersMap.put(cuuid, clustersGetMap.get(cuuid));
            cuuidChanged.add(cuuid);
        }
        // Deleted cuuids are removed from clustersMap and reported as changed.
        for (String cuuid : cuuidDelete) {
            clustersMap.remove(cuuid);
            cuuidChanged.addAll(cuuidDelete);
        }

        LOGGER.info("cluster add and version update:{}, cluster delete{}", cuuidAddUpate.toString(), cuuidDelete);

        return cuuidChanged;
    }

    @Override
    public void run() {
        try {
            boolean isClusterChanged = updateClusters();
            if (isNeedUpdate || isClusterChanged) {
                //do need update
                LOGGER.info("update endpoints, isNeedUpdate={}, isClusterChanged={}", isNeedUpdate, isClusterChanged);
                // Set before the push so that an exception from updateEndpoint, caught below,
                // still leaves a retry pending.
                isNeedUpdate = true;

                List<Endpoint> endpoints = getCurrentEndpoints();
                if (updateEndpoint(endpoints)) {
                    isNeedUpdate = false;
                } else {
                    LOGGER.error("update endpoints failed, will try next time");
                }
            }
        } catch (Exception ex) {
            // Exceptions are swallowed because ScheduledExecutorService runs a periodic task no
            // more once it throws.
            LOGGER.error("update ips failed", ex);
        }
    }

    @Override
    public void shutDown() {
        // Stops future passes; a pass already running is allowed to finish.
        executor.shutdown();
    }
}
