/*
 * Wraps one pooled HttpClient for sending GET and POST requests and returns the response either as
 * a string or through a caller's handler. The constructor turns a configuration into a connection
 * pool, per-request timeouts and background eviction of expired and idle connections. Every public
 * send path then funnels through sendRequest, which sets a keep-alive header and executes on the
 * shared client. Form parameters become a query string for GET or a UTF-8 form body for POST.
 * close shuts the shared client down, so no request should be sent after it.
 */
package com.weltetor.apollo.common.http;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.annotation.ThreadSafe;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public class PoolingHttpHelper {

    private final static Logger LOGGER = LoggerFactory.getLogger(PoolingHttpHelper.class);

    /**
     * Built once in the constructor and reused by every call on this helper.
     */
    private CloseableHttpClient httpClient = null;

    /**
     * 30000 ms, given to the keep-alive strategy; the 60000 ms period below is the idle-eviction
     * period used when the configured idle timeout is negative.
     */
    private final static int DEFAULT_KEEP_ALIVE_TIME_MS = (int)TimeUnit.SECONDS.toMillis(30);
    private final static int DEFAULT_EVICT_IDLE_CONNECTION_PERIOD_MS = (int)TimeUnit.MINUTES.toMillis(1);

    private final PoolingHttpClientConnectionManager connectionManager;

    public PoolingHttpHelper(final PoolingHttpConfiguration configuration) {
        // Validation runs first, so a bad pool size throws IllegalArgumentException before any
        // pool is created.
        assertPoolSizeLargerThanZero(configuration.getPoolSize());
        log(configuration);

        RequestConfig defaultRequestConfig = getRequestConfig(configuration);

        this.connectionManager = createPoolingConnectionManager(configuration.getPoolSize());
        HttpConnectionKeepAliveStrategy keepAliveStrategy = new HttpConnectionKeepAliveStrategy(DEFAULT_KEEP_ALIVE_TIME_MS);
        HttpClientBuilder httpClientBuilder = HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setKeepAliveStrategy(keepAliveStrategy)
                .setDefaultRequestConfig(defaultRequestConfig)
                .evictExpiredConnections();

        // A negative idle timeout, such as the builder's default of -1, means idle connections are
        // evicted after 60000 ms; zero or more is used directly as milliseconds.
        if (configuration.getIdleTimeout() < 0) {
            httpClientBuilder.evictIdleConnections(DEFAULT_EVICT_IDLE_CONNECTION_PERIOD_MS, TimeUnit.MILLISECONDS);
        } else {
            httpClientBuilder.evictIdleConnections(configuration.getIdleTimeout(), TimeUnit.MILLISECONDS);
        }

        this.httpClient = httpClientBuilder.build();

    }

    public PoolingHttpHelper() {
        this(new PoolingHttpConfiguration.Builder().build());
    }

    private PoolingHttpClientConnectionManager createPoolingConnectionManager(int poolSize) {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(poolSize);
        // The per-route limit equals the total, so requests to one host may take every pooled
        // connection; with the default size of 2, a third concurrent request waits for the pool up
        // to the configured wait timeout.
        connectionManager.setDefaultMaxPerRoute(poolSize);
        return connectionManager;
    }


    private RequestConfig getRequestConfig(PoolingHttpConfiguration configuration) {
        // Maps the configuration onto HttpClient settings: the wait timeout limits how long a
        // request waits for a pooled connection, and the read timeout becomes the socket timeout.
        return RequestConfig.custom()
                .setConnectTimeout(configuration.getConnectTimeout())
                .setConnectionRequestTimeout(configuration.getWaitConnectionFromPoolTimeout())
                .setSocketTimeout(configuration.getReadTimeout())
                .build();
    }

    private void assertPoolSizeLargerThanZero(int poolSize) {
        if (poolSize < 1) {
            throw new IllegalArgumentException("Pool size must larger than 0.");
        }
    }

    /**
     * Closes the client: stops its idle-connection evictor and shuts down the pool that every
     * request from this helper shares.
     */
    public void close() throws IOException {
        this.httpClient.close();
    }

    public String post(String uri, Map<String, String[]> params) throws Exception {
        // With null or empty params the POST is sent with no body.
        HttpPost post = generateCommonPostRequest(uri, params);
        return sendRequest(post);
    }

    public String post(String uri, String body) throws Exception {
        return post(uri, body, Charset.forName("utf-8"));
    }

    public String post(String uri, String body, Charset charset) throws Exception {
        HttpPost post = new HttpPost(uri);
        // The string body is sent as text/plain in the given charset.
        post.setEntity(new StringEntity(body, charset));
        return sendRequest(post);
    }

    public <T> T post(String uri, Map<String, String[]> params, ResponseHandler<T> responseHandler) throws Exception {
        HttpPost post = generateCommonPostRequest(uri, params);
        return sendRequest(post, responseHandler);
    }

    public String get(String uri, Map<String, String[]> params) throws Exception {
        HttpGet get = generateCommonGetRequest(uri, params);
        return sendRequest(get);
    }

    /**
     * Sends a GET whose body is the given text with the given content type; URI.create throws
     * IllegalArgumentException on a malformed URL.
     */
    public String get(String url, String body, ContentType type) throws Exception {
        HttpGetWithEntity request = new HttpGetWithEntity();
        request.setURI(URI.create(url));
        EntityBuilder entityBuilder = EntityBuilder.create().setText(body).setContentType(type);
        request.setEntity(entityBuilder.build());
        return sendRequest(request);
    }

    public <T> T get(String uri, Map<String, String[]> params, ResponseHandler<T> responseHandler) throws Exception {
        HttpGet get = generateCommonGetRequest(uri, params);
        return sendRequest(get, responseHandler);
    }

    public <T> T sendRequest(HttpUriRequest request, ResponseHandler<T> responseHandler) throws IOException {
        setKeepAlive(request);
        return httpClient.execute(request, responseHandler);
    }

    /**
     * BasicResponseHandler returns the body as a string and throws HttpResponseException for a
     * status of 300 or above; execute with a handler releases the connection back to the pool once
     * the handler finishes.
     */
    public String sendRequest(HttpUriRequest request) throws IOException {
        setKeepAlive(request);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        return httpClient.execute(request, responseHandler);
    }

    public void setKeepAlive(HttpUriRequest request) {
        // setHeader replaces any Connection header the caller already set.
        request.setHeader("Connection", "Keep-Alive");
    }

    private HttpGet generateCommonGetRequest(String uri, Map<String, String[]> params) throws Exception {
        HttpGet request = new HttpGet(uri);
        if (params != null && !params.isEmpty()) {
            URIBuilder uriBuilder = new URIBuilder(request.getURI());
            // Each array value becomes its own parameter, appended to any query already in the
            // URI: {"id": ["1","2"]} on /x yields /x?id=1&id=2. A null array for a key throws
            // NullPointerException.
            for (String key : params.keySet()) {
                for (String value : params.get(key)) {
                    uriBuilder.addParameter(key, value);
                }
            }
            request.setURI(uriBuilder.build());
        }
        return request;
    }


    private HttpPost generateCommonPostRequest(String uri, Map<String, String[]> params) throws Exception {
        HttpPost request = new HttpPost(uri);
        if (params != null && !params.isEmpty()) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Same expansion as for GET, but the pairs are form-encoded in UTF-8 into the body,
            // for example a=1&a=2.
            for (String key : params.keySet()) {
                for (String value : params.get(key)) {
                    nvps.add(new BasicNameValuePair(key, value));
                }
            }
            request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        }
        return request;
    }

    private void log(PoolingHttpConfiguration configuration) {
        // The guard skips String.format entirely when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("poolSize=%d, connectTimeout=%d, waitConnectionFromPoolTimeout=%d, readTimeout=%d, idleTimeout=%d",
                    configuration.getPoolSize(),
                    configuration.getConnectTimeout(),
                    configuration.getWaitConnectionFromPoolTimeout(),
                    configuration.getReadTimeout(),
                    configuration.getIdleTimeout()));
        }
    }


}
