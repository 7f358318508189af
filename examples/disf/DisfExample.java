/*
 * Starts an HttpStandIn agent on the port of the FORCE_DISCOVERY_CONSUMER_UP_URL property and
 * binds a UDP socket on the address read from the statsd server list. It then initializes
 * Discovery from the APPPATH deploy directory. Next it lists order-service endpoints with one
 * endpoint black-listed and counts 4000 single picks. After that it edits the discovery table on
 * disk, waits for the poll and lists the endpoints again. Finally it queries an unknown service
 * and prints every datagram that reaches the UDP socket until none arrives for a second.
 */
import com.google.common.net.HostAndPort;
import com.weltetor.foundation.disf.Discovery;
import com.weltetor.foundation.disf.Endpoint;
import stubs.HttpStandIn;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

/**
 * disf Discovery example, run by examples/disf/run.sh. The service's files are under APPPATH; the disf agent is the
 * HTTP stand-in, started here on the port of FORCE_DISCOVERY_CONSUMER_UP_URL; the statsd server list names the UDP
 * port this example listens on for failure counters.
 */
public class DisfExample {

    public static void main(String[] args) throws Exception {
        String appPath = System.getProperty("APPPATH");
        int agentPort = new URL(System.getProperty("FORCE_DISCOVERY_CONSUMER_UP_URL")).getPort();
        HttpStandIn agent = HttpStandIn.start(agentPort, Paths.get("stubs/http"));
        HostAndPort statsd = HostAndPort.fromString(
                Files.readAllLines(Paths.get("/home/appuser/statsd-client/server-list.txt")).get(0));
        // The socket is bound before Discovery starts so no failure counter sent during the run is
        // lost.
        DatagramSocket udp = new DatagramSocket(statsd.getPort(), InetAddress.getByName(statsd.getHost()));
        udp.setSoTimeout(1000);

        Discovery discovery = new Discovery();
        discovery.setDotDeployDir(appPath + "/.deploy");
        // Must follow setDotDeployDir; the agent's recorded requests printed next show what
        // initialization called.
        discovery.afterPropertiesSet();
        System.out.println("agent received: " + agent.requests());

        System.out.println("order-service endpoints, 10.0.0.3:8080 black-listed: "
                + discovery.getServiceEndpoints("order-service", null, "http", false, "10.0.0.3:8080"));
        Map<String, Integer> picks = new TreeMap<String, Integer>();
        // Counts picks per endpoint in a TreeMap so the output is sorted; with the weights 1 and 3
        // named in the output, counts near 1000 and 3000 match.
        for (int i = 0; i < 4000; i++) {
            Endpoint endpoint = discovery.getServiceEndpoint("order-service", null, "http", false, "10.0.0.3:8080");
            picks.merge(endpoint.toString(), 1, Integer::sum);
        }
        System.out.println("4000 weighted picks (weights 1 and 3): " + picks);

        Path table = Paths.get(appPath, "__naming__/example-consumer/__discovery-tables/order-service.json");
        long mtime = Files.getLastModifiedTime(table).toMillis();
        Files.write(table, new String(Files.readAllBytes(table), StandardCharsets.UTF_8)
                .replace("10.0.0.1", "10.0.0.4").getBytes(StandardCharsets.UTF_8));
        // Setting the time 2 s ahead makes the edit look newer even if the write lands within the
        // file system's timestamp granularity.
        table.toFile().setLastModified(mtime + 2000);
        System.out.println("table edited (10.0.0.1 -> 10.0.0.4), waiting for the poll ...");
        // Gives the table poll time to reload the edited file before the next query.
        Thread.sleep(6000);
        System.out.println("order-service endpoints after the edit: "
                + discovery.getServiceEndpoints("order-service", null, "http", false, "10.0.0.3:8080"));

        System.out.println("missing-service endpoints: "
                + discovery.getServiceEndpoints("missing-service", null, "http", false));
        byte[] buffer = new byte[2048];
        // Only the 1 s socket timeout ends this loop.
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                System.out.println("statsd datagram: "
                        + new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).replace('\n', ' '));
            }
        } catch (SocketTimeoutException e) {
            // no more datagrams
        }
        agent.stop();
        System.exit(0);
    }
}
