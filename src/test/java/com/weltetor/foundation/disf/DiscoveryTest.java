/*
 * Exercises service discovery end to end. BeforeClass copies the example service files into a
 * temporary folder and points APPPATH and the sign-up URL at it and at an HttpStandIn on port
 * 18086. It binds a UDP socket where the statsd list says metrics go, then starts one Discovery
 * the lookup tests share. Tests edit endpoint tables on disk to check polling, weights and
 * caching, and read datagrams for failure counters. The two Introspection tests clear APPPATH and
 * restore it in finally, because the other tests rely on it.
 */
package com.weltetor.foundation.disf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.common.net.HostAndPort;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.HttpStandIn;

/**
 * Runs on a copy of the example's service files (examples/disf/app), with the agent stand-in and a UDP socket
 * on the statsd server list's port.
 */
public class DiscoveryTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static HttpStandIn agent;
	private static DatagramSocket statsd;
	private static Discovery discovery;
	private static Path tables;
	private static File app;

	@BeforeClass
	public static void start() throws Exception {
		// When the server list is absent, one is written with a local address on port 8125. The
		// socket then binds the list's first host and port, so the counters sent there arrive
		// here.
		Path list = Paths.get("/home/appuser/statsd-client/server-list.txt");
		if (!Files.exists(list)) {
			Files.createDirectories(list.getParent());
			Files.write(list, "127.0.0.1:8125\n".getBytes(StandardCharsets.UTF_8));
		}
		HostAndPort server = HostAndPort.fromString(Files.readAllLines(list).get(0));
		statsd = new DatagramSocket(server.getPort(), InetAddress.getByName(server.getHost()));
		// receive waits at most two seconds, so a missing datagram ends
		// noTableGivesNoneAndFailureCounter with a SocketTimeoutException rather than a hang.
		statsd.setSoTimeout(2000);
		agent = HttpStandIn.start(18086, Paths.get("stubs/http"));
		app = folder.getRoot();
		FileUtils.copyDirectory(new File("examples/disf/app"), app);
		tables = app.toPath().resolve("__naming__/example-consumer/__discovery-tables");
		// Both properties are set before afterPropertiesSet, so they are in place when Discovery
		// starts.
		System.setProperty("APPPATH", app.getPath());
		System.setProperty("FORCE_DISCOVERY_CONSUMER_UP_URL", "http://127.0.0.1:18086/disf/service/up");
		discovery = new Discovery();
		discovery.setDotDeployDir(app.getPath() + "/.deploy");
		// The start's sign-up is the request signsUpNameWithoutAgentMetainfo later finds first in
		// the agent's log.
		discovery.afterPropertiesSet();
	}

	@AfterClass
	public static void stop() {
		System.clearProperty("APPPATH");
		System.clearProperty("FORCE_DISCOVERY_CONSUMER_UP_URL");
		agent.stop();
		statsd.close();
	}

	@Test
	public void signsUpNameWithoutAgentMetainfo() {
		// The first recorded request must be the sign-up, with its path, the cuuid query and a
		// names list holding example-consumer.
		Map<String, String> request = agent.requests().get(0);
		assertEquals("/disf/service/up", request.get("path"));
		assertEquals("cuuid=hna-example-1", request.get("query"));
		assertTrue(request.get("body").contains("\"names\":[\"example-consumer\"]"));
	}

	@Test
	public void highestPriorityWithoutBlackListed() {
		// The expected list leaves out the host and port passed as the last argument and keeps the
		// other two in table order.
		assertEquals("[10.0.0.1:8080, 10.0.0.2:8080]",
				discovery.getServiceEndpoints("order-service", null, "http", false, "10.0.0.3:8080").toString());
	}

	@Test
	public void qualifierWithProtocolAndEnvironment() {
		// The protocol and environment travel in the name as /protocol@environment, with the
		// protocol argument left null. The result must equal the plain http lookup.
		assertEquals("[10.0.0.1:8080, 10.0.0.2:8080]",
				discovery.getServiceEndpoints("order-service/http@test", null, null, false, "10.0.0.3:8080").toString());
	}

	@Test
	public void picksByWeight() throws Exception {
		// The counts are indexed by the last digit of the picked ip. Over 400 picks, the excluded
		// third endpoint must never appear, and the second must be picked more often than the
		// first.
		int[] picks = new int[4];
		for (int i = 0; i < 400; i++) {
			String ip = discovery.getServiceEndpoint("order-service", null, "http", false, "10.0.0.3:8080").getIp();
			picks[ip.charAt(ip.length() - 1) - '0']++;
		}
		assertEquals(0, picks[3]);
		assertTrue(picks[1] > 0 && picks[2] > picks[1]);
		// The copy as idle-service sets each single-digit weight to 0. A pick must still return an
		// endpoint when no endpoint has weight.
		Files.write(tables.resolve("idle-service.json"), new String(Files.readAllBytes(tables.resolve("order-service.json")),
				StandardCharsets.UTF_8).replaceAll("\"weight\": \\d", "\"weight\": 0").getBytes(StandardCharsets.UTF_8));
		assertNotNull(discovery.getServiceEndpoint("idle-service", null, "http", false));
	}

	@Test
	public void editedTableSeenAfterPoll() throws Exception {
		List<String> providers = Arrays.asList("payment-service", "shop/cart-service");
		for (String provider : providers) {
			// A name holding a slash, such as shop/cart-service, maps to a subdirectory, hence
			// createDirectories.
			Path table = tables.resolve(provider + ".json");
			Files.createDirectories(table.getParent());
			Files.copy(tables.resolve("order-service.json"), table);
			// This first lookup loads the table. The edit that follows pushes the file's mtime two
			// seconds ahead, so it differs from the mtime seen at load even when the edit falls
			// within the same timestamp tick.
			assertEquals("10.0.0.1", discovery.getServiceEndpoints(provider, null, "http", false).get(0).getIp());
			long mtime = table.toFile().lastModified();
			Files.write(table, new String(Files.readAllBytes(table), StandardCharsets.UTF_8).replace("10.0.0.1", "10.0.0.4")
					.getBytes(StandardCharsets.UTF_8));
			table.toFile().setLastModified(mtime + 2000);
		}
		// The test relies on the poller picking up both edits within six seconds.
		Thread.sleep(6000);
		for (String provider : providers) {
			assertEquals("10.0.0.4", discovery.getServiceEndpoints(provider, null, "http", false).get(0).getIp());
		}
	}

	@Test
	public void noTableGivesNoneAndFailureCounter() throws Exception {
		// A name without a table gives an empty list, not null.
		assertEquals(Collections.emptyList(), discovery.getServiceEndpoints("missing-service", null, "http", false));
		byte[] buffer = new byte[2048];
		String datagram;
		// Datagrams are read until one names this caller and backUp-fail, skipping other metrics
		// on the socket.
		do {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			statsd.receive(packet);
			datagram = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
		} while (!datagram.contains("caller=missing-service") || !datagram.contains("backUp-fail"));
		// In the value,sample-rate form MetricBuilderFactoryTest shows, 1,1 is one count at sample
		// rate 1, followed by the counter name under the metrics.example prefix.
		assertTrue(datagram.startsWith("1,1\nmetrics.example/lib.dynamicGet.backUp-fail\n"));
	}

	@Test
	public void environmentTableIsCached() throws Exception {
		System.setProperty("REGISTRY_ENVIRONMENT", "test");
		try {
			Path table = tables.resolve("stock-service@test.json");
			Files.copy(tables.resolve("order-service.json"), table);
			List<Endpoint> first = discovery.getServiceEndpoints("stock-service", null, "http", true);
			assertFalse(first.isEmpty());
			// After the table is deleted, the lookup must still return the first result, so that
			// result is cached.
			Files.delete(table);
			assertEquals(first, discovery.getServiceEndpoints("stock-service", null, "http", true));
		} finally {
			System.clearProperty("REGISTRY_ENVIRONMENT");
		}
	}

	@Test
	public void selfWithoutCuuidAndServiceWithoutName() throws Exception {
		File other = folder.newFolder();
		// The metainfo lists this host's own ip as the consumer endpoint, and the expected
		// namespace is that consumer's odin value.
		write(other, ".deploy/service.json", "{\"cuuid\": \"hna-example-1\"}");
		write(other, "__naming__/__self.json", "{\"names\": [\"example-consumer\"]}");
		write(other, "__naming__/example-consumer/__self-metainfo.json", "{\"consumers\": [{\"name\": \"example-consumer\", "
				+ "\"clusterId\": \"hna-v\", \"odin\": \"hna.disf-example\", \"endpoints\": {\"http\": [{\"ip\": \""
				+ Utils.getLocalIp() + "\", \"port\": 8080}]}}]}");
		// With APPPATH cleared, only the deploy dir given in introspect points at this folder.
		System.clearProperty("APPPATH");
		try {
			assertEquals("hna.disf-example", introspect(other).getMyService().get("namespace"));
		} finally {
			System.setProperty("APPPATH", app.getPath());
		}
	}

	@Test
	public void selfFilesWatchedAfterNewFileAppears() throws Exception {
		File other = folder.newFolder();
		FileUtils.copyDirectory(new File("examples/disf/app"), other);
		System.clearProperty("APPPATH");
		try {
			Introspection introspection = introspect(other);
			// An override file appears beside __self.json, and __self.json's mtime is pushed ahead
			// so the change registers.
			write(other, "__naming__/__self.json.override", "{\"names\": [\"example-consumer\"]}");
			File self = new File(other, "__naming__/__self.json");
			self.setLastModified(self.lastModified() + 2000);
			// service.json is rewritten twice with a new service_name, each time with a later
			// mtime and a six-second wait. The second name must be seen, so watching goes on after
			// the new file appeared.
			for (int i = 2; i <= 3; i++) {
				File service = write(other, ".deploy/service.json", "{\"cuuid\": \"hna-example-1\", \"cluster\": \"hna\", "
						+ "\"service_name\": \"disf-example-" + i + "\"}");
				service.setLastModified(service.lastModified() + 2000);
				Thread.sleep(6000);
			}
			assertEquals("disf-example-3", introspection.getMyServiceName());
		} finally {
			System.setProperty("APPPATH", app.getPath());
		}
	}

	/**
	 * init must follow setDotDeployDir, which points at the folder's .deploy directory.
	 */
	private static Introspection introspect(File dir) throws Exception {
		Introspection introspection = new Introspection();
		introspection.setDotDeployDir(dir.getPath() + "/.deploy");
		introspection.init();
		return introspection;
	}

	/**
	 * FileUtils.writeStringToFile creates missing parent directories, so nested paths need no
	 * setup.
	 */
	private static File write(File dir, String path, String json) throws Exception {
		File file = new File(dir, path);
		FileUtils.writeStringToFile(file, json, StandardCharsets.UTF_8);
		return file;
	}
}
