import com.weltetor.apollo.sdk.Apollo;
import com.weltetor.apollo.sdk.ApolloUser;
import com.weltetor.apollo.sdk.FeatureToggle;
import com.weltetor.apollo.sdk.model.api.MultiConfResult;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Example of the apollo SDK (com.weltetor.apollo.sdk) on the stand-in store: toggles, an experiment, configs with a
 * change callback and degrade configs; with engine.xml (next to this file, on the classpath) also a
 * user_group toggle over a KS group in Codis, a tag toggle over the tag service and metrics over UDP.
 * Run from the project root once the hosts run and stubs/apollo-seed.sh seeded them (see README):
 * java -cp examples/apollo:target/classes:<dependencies> examples/apollo/ApolloExample.java [store folder]
 */
public class ApolloExample {

    public static void main(String[] args) throws Exception {
        // works on a copy of the store, so the config change below leaves stubs/ as it is
        Path store = copy(Paths.get(args.length > 0 ? args[0] : "stubs/apollo-store"));
        Apollo.init(store.toString(), null, true, "apollo-example");
        Apollo.initConfigCallback();

        final DatagramSocket statsd = listenAsStatsd();
        ApolloUser alice = new ApolloUser("1001").with("uid", "1001").with("phone", "13800000001");
        ApolloUser bob = new ApolloUser("1002").with("uid", "1002").with("phone", "13900000002");

        for (ApolloUser user : new ApolloUser[]{alice, bob}) {
            System.out.printf("user %s: demo_new_checkout (white list) allow=%s, demo_beta_menu (user group) allow=%s%n",
                    user.getId(), Apollo.getToggleByName("demo_new_checkout", user).allow(),
                    Apollo.getToggleByName("demo_beta_menu", user).allow());
            FeatureToggle priceTest = Apollo.getToggleByName("demo_price_test", user);
            System.out.printf("user %s: demo_price_test group=%s discount=%s%n", user.getId(),
                    priceTest.getExperiment().getGroupName(), priceTest.getExperiment().getParameter("discount", -1));
        }
        for (ApolloUser user : new ApolloUser[]{alice, bob}) {
            System.out.printf("user %s: demo_ks_vip (KS user group in Codis) allow=%s, demo_vip_banner (tag service) allow=%s%n",
                    user.getId(), Apollo.getToggleByName("demo_ks_vip", user).allow(),
                    Apollo.getToggleByName("demo_vip_banner", user).allow());
        }
        DatagramPacket metric = new DatagramPacket(new byte[2048], 2048);
        statsd.receive(metric);
        System.out.println("metric datagram at " + statsd.getLocalSocketAddress() + ": "
                + new String(metric.getData(), 0, metric.getLength(), "UTF-8").replace('\n', ' '));
        statsd.close();
        System.out.println("unknown toggle no_such_toggle allow=" + Apollo.getToggleByName("no_such_toggle", alice).allow());

        System.out.println("getConf(demo, db, url) = " + Apollo.getConf("demo", "db", "url").value());
        MultiConfResult confs = Apollo.getAllConfs("demo", "db");
        System.out.println("getAllConfs(demo, db) = " + confs.values() + " version " + confs.getVersion());

        final CountDownLatch changed = new CountDownLatch(1);
        Apollo.addConfigCallback("demo", "db", new Runnable() {
            @Override
            public void run() {
                MultiConfResult confs = Apollo.getAllConfs("demo", "db");
                System.out.println("callback: demo/db changed to " + confs.values() + " version " + confs.getVersion());
                changed.countDown();
            }
        });
        Path db = store.resolve("conf/demo/db");
        Files.write(db, new String(Files.readAllBytes(db), "UTF-8")
                .replace("\"pool_size\": 10", "\"pool_size\": 20")
                .replace("1700000000000", String.valueOf(System.currentTimeMillis())).getBytes("UTF-8"));
        System.out.println("changed conf/demo/db, callback arrived: " + changed.await(10, TimeUnit.SECONDS));

        System.out.println("getDegradeConfig(demo_degrade) = " + Apollo.getDegradeConfig("demo_degrade", alice).getConfigs());
        Apollo.close();
        // jodis may leave a second Redis pool of its start-up race open, whose evictor thread keeps the JVM up
        System.exit(0);
    }

    // binds the statsd address the server list names (015's ProtocolFactory reads the same file)
    private static DatagramSocket listenAsStatsd() throws Exception {
        String server = Files.readAllLines(Paths.get("/home/appuser/statsd-client/server-list.txt")).get(0).trim();
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(server.split(":")[0], Integer.parseInt(server.split(":")[1])));
        socket.setSoTimeout(10000);
        return socket;
    }

    private static Path copy(Path from) throws Exception {
        Path to = Files.createTempDirectory("apollo-store");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return to;
    }
}
