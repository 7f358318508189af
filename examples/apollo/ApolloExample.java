import com.weltetor.apollo.sdk.Apollo;
import com.weltetor.apollo.sdk.ApolloUser;
import com.weltetor.apollo.sdk.FeatureToggle;
import com.weltetor.apollo.sdk.model.api.MultiConfResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Example of the apollo SDK (013_sdk) on the stand-in store: toggles, an experiment, configs with a
 * change callback and degrade configs. Run from the project root (see README):
 * java -cp target/classes:<dependencies> examples/apollo/ApolloExample.java [store folder]
 */
public class ApolloExample {

    public static void main(String[] args) throws Exception {
        // works on a copy of the store, so the config change below leaves stubs/ as it is
        Path store = copy(Paths.get(args.length > 0 ? args[0] : "stubs/apollo-store"));
        Apollo.init(store.toString(), null, true, "apollo-example");
        Apollo.initConfigCallback();

        ApolloUser alice = new ApolloUser("1001").with("phone", "13800000001");
        ApolloUser bob = new ApolloUser("1002").with("phone", "13900000002");

        for (ApolloUser user : new ApolloUser[]{alice, bob}) {
            System.out.printf("user %s: demo_new_checkout (white list) allow=%s, demo_beta_menu (user group) allow=%s%n",
                    user.getId(), Apollo.getToggleByName("demo_new_checkout", user).allow(),
                    Apollo.getToggleByName("demo_beta_menu", user).allow());
            FeatureToggle priceTest = Apollo.getToggleByName("demo_price_test", user);
            System.out.printf("user %s: demo_price_test group=%s discount=%s%n", user.getId(),
                    priceTest.getExperiment().getGroupName(), priceTest.getExperiment().getParameter("discount", -1));
        }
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
