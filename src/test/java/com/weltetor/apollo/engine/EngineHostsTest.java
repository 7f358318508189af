/*
 * Runs toggle rules through the engine against the hosts named in the configuration file, which is
 * read once per class. toggle() parses a small JSON rule into a Toggle using the configured
 * priorities. allow() runs that toggle for a single user whose key and uid are the same id. The
 * user-group test checks one allowed and one refused id, then receives one UDP packet on the
 * statsd address read from a server-list file. The tag test points a copy of the tag settings at a
 * local HTTP server and checks the query it received. It then confirms that closing the engine
 * stops the connection-evictor threads it started.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.common.metric.OdinMetricImpl;
import com.weltetor.apollo.engine.external.tag.HttpTagService;
import com.weltetor.apollo.engine.external.tag.HttpTagServiceConfiguration;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.meta.UserGroup;
import com.weltetor.apollo.engine.model.meta.usergroup.InKSUserGroup;
import com.weltetor.apollo.engine.model.runner.SimplePriorityRunnerCreator;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.engine.parser.RuleFactory;
import com.weltetor.apollo.engine.parser.ToggleParser;
import com.weltetor.apollo.engine.provider.SystemAttributesProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import stubs.HttpStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The engine's hosts as examples/apollo/engine.xml names them: ZooKeeper and Redis seeded by
 * stubs/apollo-seed.sh (group ks_vip_users holds 1001), the statsd server list it lays, and the
 * tag service answered by the HTTP stand-in from stubs/http/tag (1001 is tagged vip).
 */
public class EngineHostsTest {

    private static EngineConfiguration configuration;

    @BeforeClass
    public static void readSettings() throws Exception {
        configuration = EngineConfiguration.createByFile("examples/apollo/engine.xml");
    }

    /**
     * Rules are written with single quotes and converted to double quotes before parsing, so rule
     * text cannot hold a literal single quote.
     */
    private Toggle toggle(String rule) throws Exception {
        ToggleParser parser = new ToggleParser(new SimplePriorityRunnerCreator(configuration.getPriorities()), new RuleFactory());
        return parser.parse(("{'namespace':'demo','name':'t','rule':" + rule + "}").replace('\'', '"'));
    }

    private boolean allow(Engine engine, Toggle toggle, String uid) throws Exception {
        User user = User.builder().key(uid).uid(uid).build();
        // One user is sent, so only the first user result is read.
        return engine.execute(toggle, user).getUserResult(0).isAllow();
    }

    @Test
    public void firstOrderTagIdsKeepBothIds() {
        assertArrayEquals(new String[]{"new_user", "first_ride"}, configuration.getTagConfiguration().getFirstOrderTagIdArr());
    }

    @Test
    public void userGroupRuleAsksCodisAndReportsMetric() throws Exception {
        // Every id maps to an InKSUserGroup with that id, so whether a uid is allowed is decided
        // by that group's lookup, not by this provider.
        IUserGroupProvider groups = new IUserGroupProvider() {
            @Override
            public List<UserGroup> getByIds(Collection<String> ids) {
                List<UserGroup> found = new ArrayList<>();
                for (String id : ids) {
                    found.add(getById(id));
                }
                return found;
            }

            @Override
            public UserGroup getById(String id) {
                return InKSUserGroup.create(id, 1L);
            }
        };
        // The first line of the file must be in host:port form. The socket binds that address so
        // the test receives what the engine sends there.
        String server = Files.readAllLines(Paths.get("/home/appuser/statsd-client/server-list.txt")).get(0).trim();
        // try-with-resources closes the engine and frees the port even when an assertion fails.
        try (DatagramSocket statsd = new DatagramSocket(new InetSocketAddress(server.split(":")[0], Integer.parseInt(server.split(":")[1])));
             ApolloEngine engine = ApolloEngine.create(configuration, groups)) {
            // With a five-second timeout, receive throws SocketTimeoutException instead of
            // blocking forever if no metric is sent.
            statsd.setSoTimeout(5000);
            Toggle toggle = toggle("{'subject':'user_group','noun':'uid','objects':['ks_vip_users']}");
            assertTrue(allow(engine, toggle, "1001"));
            assertFalse(allow(engine, toggle, "1002"));

            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            statsd.receive(packet);
            // Only the received length is decoded, not the whole 2048-byte buffer.
            String metric = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            assertTrue(metric, metric.contains("apollo/ks.batchGetAllowedIds") && metric.contains("caller=apollo.user_group"));
        }
    }

    @Test
    public void tagRuleAsksTagService() throws Exception {
        // Threads already alive are recorded so the check at the end looks only at threads started
        // during this test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // A fixed port is used because the tag server address below names it.
        HttpStandIn standIn = HttpStandIn.start(18181, Paths.get("stubs/http"));
        HttpTagServiceConfiguration tags = configuration.getTagConfiguration();
        // Copies the file's tag settings, keeping both URIs and changing only the server address
        // to the local port.
        HttpTagServiceConfiguration local = new HttpTagServiceConfiguration.Builder().tagServerVIP("http://127.0.0.1:18181")
                .integrateURI(tags.getIntegrateURI()).firstOrderURI(tags.getFirstOrderURI()).build();
        try (ApolloEngine engine = new ApolloEngine(new SystemAttributesProvider(
                new HttpTagService(local, new OdinMetricImpl(false)), UserGroupService.empty))) {
            Toggle toggle = toggle("{'subject':'tag','noun':'passengerid','objects':['vip']}");
            assertTrue(allow(engine, toggle, "1001"));
            assertFalse(allow(engine, toggle, "1002"));
            // The request list is the assertion message, so a mismatch shows what the server
            // received.
            assertTrue(standIn.requests().toString(), standIn.requests().get(0).get("query").contains("dtags=vip"));
        } finally {
            standIn.stop();
        }
        // closing the engine stops its HTTP client's idle-connection evictor
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Connection evictor")) {
                // Waits up to five seconds for the evictor to end after close before asserting it
                // is gone.
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }
}
