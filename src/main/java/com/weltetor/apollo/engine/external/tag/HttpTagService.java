/*
 * Finds which tags hold for each user by querying a remote tag server over pooled HTTP, then adds
 * the tags answered true to the user's system attributes. appendAttributes inverts the tag-to-noun
 * map, and for every user and noun it picks the passenger or device id. It then makes up to two
 * GET requests: one to the integrate URI with all of that noun's tags, and one to the first-order
 * URI with just the configured first-order tags among them. Every request records its latency and
 * outcome as a metric, and failed or slow calls are logged; close releases the connection pool.
 */
package com.weltetor.apollo.engine.external.tag;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.weltetor.apollo.common.http.PoolingHttpConfiguration;
import com.weltetor.apollo.common.http.PoolingHttpHelper;
import com.weltetor.apollo.common.metric.OdinMetric;
import com.weltetor.apollo.common.metric.OdinMetricImpl;
import com.weltetor.apollo.engine.ITagService;
import com.weltetor.apollo.engine.common.CommonUtil;
import com.weltetor.apollo.engine.common.ErrnoConstant;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.message.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTagService implements ITagService {

    public final static char COMMAS = ',';
    public final static String UNKNOWN = "unknown";
    private static final String PASSENGER_ID = "passengerid";
    private final PoolingHttpHelper poolingHttpHelper;
    private final HttpTagServiceConfiguration configuration;
    /**
     * The two-argument constructor overwrites this default after delegating to the one-argument
     * constructor.
     */
    private OdinMetric odinMetric = new OdinMetricImpl(false);
    private final Logger samplingLogger = LoggerFactory.getLogger("samplingErrorLogger");
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public HttpTagService(HttpTagServiceConfiguration configuration) {
        this.configuration = configuration;
        this.poolingHttpHelper = new PoolingHttpHelper(createPoolingHttpConfiguration());
    }

    public HttpTagService(HttpTagServiceConfiguration configuration, OdinMetric odinMetric) {
        this(configuration);
        this.odinMetric = odinMetric;
    }

    @Override
    public void appendAttributes(Map<String, String> usedTags, List<User> users) {
        // The catch wraps the whole user loop, so the first failure stops tagging for that user
        // and every later user; the error is only logged, not rethrown.
        Map<String, Set<String>> noun2tags = generateNoun2Tags(usedTags);
        try {
            for (User user : users) {
                appendUserAllowedTags(noun2tags, user);
            }
        } catch (Exception e) {
            logger.error("Failed get tag result", e);
        }
    }

    /**
     * Inverts tag-to-noun into noun-to-tags; for example, {t1: passengerid, t2: passengerid, t3:
     * x} gives {passengerid: {t1, t2}, x: {t3}}.
     */
    private Map<String, Set<String>> generateNoun2Tags(Map<String, String> usedTags) {
        Map<String, Set<String>> noun2tags = new HashMap<>();
        for (String tag : usedTags.keySet()) {
            String noun = usedTags.get(tag);
            if (!noun2tags.containsKey(noun)) {
                noun2tags.put(noun, new HashSet<>());
            }
            noun2tags.get(noun).add(tag);
        }
        return noun2tags;
    }

    private void appendUserAllowedTags(Map<String, Set<String>> noun2tags, User user) throws Exception {
        for (String noun : noun2tags.keySet()) {
            String id = getId(user, noun);
            // A user with no id for this noun gets no request and no tags for that noun.
            if (StringUtils.isBlank(id)) {
                continue;
            }
            Set<String> tags = noun2tags.get(noun);
            Set<String> allowedOfflineTags = getAllowedOfflineTag(tags, id);
            user.getSystemAttributes().addTags(allowedOfflineTags);
            Set<String> firstOrderTags = getFirstOrderTag(tags, id);
            user.getSystemAttributes().addTags(firstOrderTags);
        }
    }

    /**
     * Only the exact noun "passengerid" uses the pid; every other noun uses the did.
     */
    private String getId(User user, String noun) {
        if (PASSENGER_ID.equals(noun)) {
            return user.getPid();
        } else {
            return user.getDid();
        }
    }

    private Set<String> getFirstOrderTag(Set<String> tags, String id) throws Exception {
        ArrayList<String> firstOrderTagList = new ArrayList<>();
        // Keeps the configured first-order ids that this noun requests, in configured order; if
        // none match, no request is sent.
        for (String firstOrderTag : configuration.getFirstOrderTagIdArr()) {
            if (tags.contains(firstOrderTag)) {
                firstOrderTagList.add(firstOrderTag);
            }
        }
        if (firstOrderTagList.isEmpty()) {
            return new HashSet<>();
        }
        return getAllowedTagsByHttpWithUri(configuration.getFirstOrderURI(), firstOrderTagList, id);
    }

    private Set<String> getAllowedOfflineTag(Set<String> tags, String id) throws Exception {
        return getAllowedTagsByHttpWithUri(configuration.getIntegrateURI(), tags, id);
    }

    private Set<String> getAllowedTagsByHttpWithUri(String uri, Collection<String> tags, String id) throws Exception {
        // id - tags
        Map<String, String[]> params = new HashMap<>();
        params.put("id", new String[]{id});
        // The tag names are sent as one comma-joined dtags value alongside the id.
        params.put("dtags", new String[]{CommonUtil.collectionToString(tags, COMMAS)});
        HttpTagResult tagResult = request(uri, params);
        return generateResult(tagResult);
    }

    private HttpTagResult request(String uri, Map<String, String[]> params) throws Exception {
        long startTime = System.nanoTime();
        String json = "";
        try {
            // The URI is appended directly to the server address, so any separators must already
            // be present in the configuration values.
            json = this.poolingHttpHelper.get(configuration.getTagServerVIP() + uri, params);
        } catch (Exception e) {
            // A failure is recorded as a metric before being rethrown, so it still reaches the
            // caller's catch.
            sendMetric(System.nanoTime() - startTime, false, params);
            throw e;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("params={},json={}", params, json);
        }
        sendMetric(System.nanoTime() - startTime, true, params);
        return JsonMapper.readValue(json, HttpTagResult.class);
    }

    /**
     * A non-OK status or an empty value map yields no tags. Otherwise only keys whose value is
     * Boolean.TRUE count, so a string "true" or "unknown" is not granted.
     */
    private Set<String> generateResult(HttpTagResult tagResult) {
        if (!tagResult.isOk()) {
            logger.warn(String.format("Code: %d, errMsg %s", tagResult.getStatus(), tagResult.getError()));
            return new HashSet<>();
        }
        if (tagResult.isEmpty()) {
            return new HashSet<>();
        }
        logUnknownTag(tagResult);

        Set<String> result = new HashSet<>();
        for (String key : tagResult.getValue().keySet()) {
            if (isTrue(tagResult.getValue().get(key))) {
                result.add(key);
            }
        }
        return result;
    }

    private boolean isTrue(Object o) {
        return Boolean.TRUE.equals(o);
    }

    private void logUnknownTag(HttpTagResult tagResult) {
        List<String> unknowns = new ArrayList<>();
        for (String key : tagResult.getValue().keySet()) {
            // Keys answered with the string "unknown" are collected and reported on the sampling
            // logger as one comma-joined list.
            if (UNKNOWN.equals(tagResult.getValue().get(key))) {
                unknowns.add(key);
            }
        }
        if (!unknowns.isEmpty()) {
            samplingLogger.error("Discover unknown tags {}", CommonUtil.listToString(unknowns, COMMAS));
        }
    }

    /**
     * Copies the pool size and the four timeouts from the configuration into the HTTP helper
     * settings.
     */
    private PoolingHttpConfiguration createPoolingHttpConfiguration() {
        return new PoolingHttpConfiguration.Builder()
                .poolSize(configuration.getPoolSize())
                .waitConnectionFromPoolTimeout(configuration.getWaitConnectionTimeoutMS())
                .connectTimeout(configuration.getConnectTimeoutMS())
                .idleTimeout(configuration.getConnectionIdleTimeoutMS())
                .readTimeout(configuration.getReadTimeoutMS())
                .build();
    }

    private void sendMetric(long latencyInNano, boolean success, Map<String, String[]> params) {
        // 500 * 100 * 1000 ns is 50 ms. Failures and calls at or above 50 ms are logged with their
        // latency in milliseconds and their parameters as JSON, and every call still sends the
        // metric.
        if (!success || latencyInNano >= 500 * 100 * 1000) {
            try {
                logger.error("apollo request tag spend {} ms, params is {},errno={}",
                        latencyInNano * 1.0 / 1000000L,
                        JsonMapper.writeValueAsString(params), ErrnoConstant.REQUEST_TAG_TIMEOUT);
            } catch (JsonProcessingException e) {
                logger.error("convert error", e);
            }
        }
        this.odinMetric.sendMetric(latencyInNano, success, "apollo.tag", "tag");
    }

    @Override
    public void close() throws IOException {
        this.poolingHttpHelper.close();
    }

}
