/*
 * Keeps a ServiceMeta for one producer or consumer service from a Thrift service-discovery server
 * and turns it into a ClientConfig. start tries up to three fetches on the calling thread, then
 * schedules run every ten seconds on a daemon thread whatever the outcome. On each pass it fetches
 * again; when the version has moved forward and the hash differs, it builds a config, rejects it
 * if it has no endpoints, and stores the meta once updateClientConfig accepts it. The Thrift
 * connection is opened lazily and dropped after any failed call, so the next fetch reconnects.
 */
package com.garmetro.carrera.disf;

import com.garmetro.carrera.disf.bean.Endpoint;
import com.garmetro.carrera.thrift.sd.ClientMeta;
import com.garmetro.carrera.thrift.sd.ClusterMeta;
import com.garmetro.carrera.thrift.sd.ConfigValue;
import com.garmetro.carrera.thrift.sd.ServiceDiscoveryService;
import com.garmetro.carrera.thrift.sd.ServiceMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointManagerSD implements EndpointManager, Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(EndpointManagerSD.class);

    private static final int SERVICE_UPDATE_INTERVAL_S = 10;
    private static final int GET_META_RETRY_TIMES = 3;

    /**
     * srv discovery ip
     */
    private String ip;
    /**
     * srv discovery port
     */
    private int port;

    /**
     * Selects discoverProducerService or discoverConsumerService.
     */
    private boolean isProducerService = true;
    /**
     * serviceName key
     */
    private String serviceName;
    /**
     * current config
     */
    private volatile ServiceMeta curServiceMeta = null;

    /**
     * meta query helper
     */
    private ClientMeta clientMeta;
    /**
     * thrift client
     */
    private ServiceDiscoveryService.Client serviceDiscoveryClient;
    private TSocket socket;
    /**
     * Socket timeout in ms; it is read only when a connection opens, so a change takes effect at
     * the next reconnect.
     */
    private int clientTimeout = 5000;

    private ScheduledExecutorService executor;

    public EndpointManagerSD(String serviceName, boolean isProducerService, String idc, String version, String clientId,
                             Map<String, ConfigValue> config, String ip, int port) {
        this.isProducerService = isProducerService;
        this.serviceName = serviceName;
        this.ip = ip;
        this.port = port;

        // Built once; every discovery call sends the same client identity and config map.
        clientMeta = new ClientMeta(idc, version, clientId);
        clientMeta.setConfig(config);
    }

    public int getClientTimeout() {
        return clientTimeout;
    }

    public void setClientTimeout(int clientTimeout) {
        this.clientTimeout = clientTimeout;
    }

    @Override
    public ClientConfig getCurrentClientConfig() {
        // Null until a fetch has succeeded.
        if (curServiceMeta == null) {
            return null;
        }

        return meta2Config(curServiceMeta);
    }

    /**
     * Only logs and accepts, so updateServiceInfo always stores a new meta once it passes the
     * endpoint check.
     */
    @Override
    public boolean updateClientConfig(ClientConfig config) throws Exception {
        LOGGER.info("update client config:{}", config);
        return true;
    }

    @Override
    public boolean start(long retryInterval) throws Exception {
        boolean isGotConfig = true;

        //first get meta
        int i = 0;
        // i stays below GET_META_RETRY_TIMES only through break, so i == 3 means every attempt
        // failed; each failure, including the last, sleeps retryInterval ms.
        for (; i < GET_META_RETRY_TIMES; ++i) {
            ServiceMeta meta = getServiceInfo();
            if (meta != null) {
                curServiceMeta = meta;
                break;
            } else {
                Thread.sleep(retryInterval);
            }
        }
        if (i >= GET_META_RETRY_TIMES) {
            LOGGER.warn("get config failed for {} times, retry later\uff0cinfo:{}", GET_META_RETRY_TIMES, this);
            isGotConfig = false;
        }

        LOGGER.info("service meta in start, {}", curServiceMeta);
        // Daemon thread, so the poller does not keep the JVM alive.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "EndpointManagerSD update schedule");
                t.setDaemon(true);
                return t;
            }
        });

        Random random = new Random();
        // nextLong() % 5 lies in -4..4, so the first delay is 1..9 s; for example, -2 gives 3 s.
        long initDelay = (random.nextLong() % (SERVICE_UPDATE_INTERVAL_S/2)) + SERVICE_UPDATE_INTERVAL_S/2;
        // Scheduled even when start returns false, so the poller keeps trying to get a first meta.
        executor.scheduleWithFixedDelay(this, initDelay, SERVICE_UPDATE_INTERVAL_S, TimeUnit.SECONDS);

        return isGotConfig;
    }

    @Override
    public void shutDown() {
        if (executor != null) {
            // shutdownNow interrupts a running pass before the connection is closed.
            executor.shutdownNow();
        }
        closeSrvDiscoveryClient();
    }

    @Override
    public List<Endpoint> getCurrentEndpoints() {
        // Config-only manager; both endpoint calls always throw.
        throw new RuntimeException("not support");
    }

    @Override
    public boolean updateEndpoint(List<Endpoint> endpoints) throws Exception {
        throw new RuntimeException("not support");
    }

    @Override
    public void run() {
        // Every exception is caught so that ScheduledExecutorService keeps running later passes.
        try {
            if (!updateServiceInfo()) {
                LOGGER.error("update service info failed");
            } else {
                LOGGER.info("update service completely");
            }
        } catch (Exception ex) {
            LOGGER.error("update service info failed", ex);
        }
    }

    private boolean updateServiceInfo() throws Exception {
        ServiceMeta serviceMeta = getServiceInfo();
        if (serviceMeta == null) {
            LOGGER.error("get service info failed");
            return false;
        }

        // With no stored meta, any fetched one is accepted; otherwise isConfigChanged decides.
        if (curServiceMeta == null || isConfigChanged(serviceMeta)) {
            LOGGER.info("config update, config new:{}, config old:{}", serviceMeta, curServiceMeta);

            ClientConfig config = meta2Config(serviceMeta);
            // A meta with no endpoints is never stored, so the previous config stays in force and
            // the pass reports failure.
            if (config.getEndpoints() == null || config.getEndpoints().isEmpty()) {
                LOGGER.warn("no endpoint, do not update");
                return false;
            }

            if (updateClientConfig(config)) {
                curServiceMeta = serviceMeta;
            } else {
                LOGGER.error("updateClientConfig failed");
            }
        } else {
            LOGGER.info("no difference from current meta, do not update");
        }

        // Also true when nothing changed; false only for a failed fetch or an empty endpoint list.
        return true;
    }

    /**
     * The version must rise strictly, and a matching non-empty stored hash still counts as
     * unchanged. For a stored v3 with hash h, a new v4 with hash h is unchanged, a v4 with hash k
     * is changed, and if the stored hash is empty any v4 counts as changed.
     */
    private boolean isConfigChanged(ServiceMeta newMeta) {
        if (newMeta.getMetaVersion() <= curServiceMeta.getMetaVersion()) {
            return false;
        }

        if (!StringUtils.isEmpty(curServiceMeta.getMetaHash())) {
            if (curServiceMeta.getMetaHash().equals(newMeta.getMetaHash())) {
                return false;
            }
        }

        return true;
    }

    private ServiceMeta getServiceInfo() {
        try {
            // Opens a connection if none is held.
            checkSrvDiscoveryClient();

            LOGGER.info("begin to get meta, service name:{}, clientMeta:{}", serviceName, clientMeta);
            ServiceMeta meta = null;
            if (isProducerService) {
                meta = serviceDiscoveryClient.discoverProducerService(serviceName, clientMeta);
            } else {
                meta = serviceDiscoveryClient.discoverConsumerService(serviceName, clientMeta);
            }
            LOGGER.info("get service meta:{}", meta);
            return meta;
        } catch (Exception ex) {
            LOGGER.error("get service meta failed", ex);
            // Drops the connection after any failure, so the next call builds a fresh one instead
            // of reusing a broken transport.
            closeSrvDiscoveryClient();
            return null;
        }
    }

    private ClientConfig meta2Config(ServiceMeta meta) {
        List<Endpoint> endpoints = new ArrayList<>();
        // Flattens the endpoints of all clusters in list order, skipping clusters with null or
        // empty lists; an empty meta list gives an empty endpoint list.
        if (!meta.getMetaList().isEmpty()) {
            for (ClusterMeta clusterMeta : meta.getMetaList()) {
                if (clusterMeta.endpoints != null && !clusterMeta.endpoints.isEmpty()) {
                    for (com.garmetro.carrera.thrift.sd.Endpoint endpoint : clusterMeta.endpoints) {
                        endpoints.add(new Endpoint(endpoint));
                    }
                }
            }
        }

        // The endpoints are paired with the meta's own config map.
        return new ClientConfig(endpoints, meta.config);
    }

    /**
     * Synchronized with closeSrvDiscoveryClient, so a close from shutDown and a reconnect on the
     * poller thread do not interleave.
     */
    private synchronized void checkSrvDiscoveryClient() throws Exception {
        if (serviceDiscoveryClient != null) {
            return;
        }

        socket = new TSocket(ip, port, clientTimeout);
        socket.open();
        // Framed transport with the compact protocol; the server has to use the same pair for
        // calls to decode.
        TTransport transport = new TFramedTransport(socket);
        TProtocol protocol = new TCompactProtocol(transport);
        serviceDiscoveryClient = new ServiceDiscoveryService.Client(protocol);
    }

    private synchronized void closeSrvDiscoveryClient() {
        // A second call finds socket null and only clears the client.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        serviceDiscoveryClient = null;
    }

    @Override
    public String toString() {
        return "EndpointManagerSD{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", isProducerService=" + isProducerService +
                ", serviceName='" + serviceName + '\'' +
                ", curServiceMeta=" + curServiceMeta +
                ", clientMeta=" + clientMeta +
                ", serviceDiscoveryClient=" + serviceDiscoveryClient +
                ", socket=" + socket +
                ", clientTimeout=" + clientTimeout +
                '}';
    }
}
