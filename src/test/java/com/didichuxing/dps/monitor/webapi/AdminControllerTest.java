/*
 * Calls the admin endpoints of the running application over real HTTP, on the port read from the
 * Spring environment, and parses the JSON replies with fastjson. runtimeValue picks one field's
 * current value out of the /admin/apollo listing. testApollo uses it once directly, then
 * repeatedly in a polling loop after rewriting a config file on disk. The file is written back in
 * a finally block, so later tests read the original values.
 */
package com.didichuxing.dps.monitor.webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.monitor.TestBase;
import com.didichuxing.dps.monitor.service.common.utils.EncryptUtils;
import com.weltetor.apollo.sdk.common.SystemHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.springframework.web.client.RestTemplate;

public class AdminControllerTest extends TestBase {

    private final RestTemplate rest = new RestTemplate();

    private String get(String path) {
        return rest.getForObject("http://127.0.0.1:" + environment.getProperty("server.port") + path, String.class);
    }

    private String runtimeValue(String config, String field) {
        // Finds the config's array by its key, then the entry whose "field" matches;
        // findFirst().get() throws NoSuchElementException if no entry has that field.
        return JSON.parseObject(get("/admin/apollo")).getJSONArray(config).stream().map(o -> (JSONObject) o)
                .filter(f -> f.getString("field").equals(field)).findFirst().get().getString("runtimeValue");
    }

    /**
     * Values come from the apollo store, and a changed config file shows within seconds.
     */
    @Test
    public void testApollo() throws Exception {
        test(get("/admin/apollo"), "robot".equals(runtimeValue("dps_monitor#secure", "SecureApolloConfig#session_user_name")));

        Path common = Paths.get(SystemHelper.getFileStorePathByOS(), "conf", "dps_monitor", "common");
        // The original bytes are kept so the finally block can restore the file byte for byte.
        byte[] original = Files.readAllBytes(common);
        try {
            // the config's version is its last_modify_time
            Files.write(common, new String(original, StandardCharsets.UTF_8).replace("@mail.example", "@changed.example")
                    .replace("1700000000000", "1700000000001").getBytes(StandardCharsets.UTF_8));
            String suffix = null;
            // Polls up to 20 times at 500 ms, giving the change about ten seconds to show before
            // the assertion below fails.
            for (int i = 0; i < 20 && !"@changed.example".equals(suffix); i++) {
                Thread.sleep(500);
                suffix = runtimeValue("dps_monitor#common", "DpsMonitorCommonConfig#mail_suffix");
            }
            test(suffix, "@changed.example".equals(suffix));
        } finally {
            Files.write(common, original);
        }
    }

    @Test
    public void testEncryptPwd() throws Exception {
        JSONObject result = JSON.parseObject(get("/admin/encrypt-pwd?p=secret"));
        test(result, "secret".equals(EncryptUtils.decryptWithAes(result.getString("data"), "dps-monitor-local-seed")));
        // An empty p must give a reply whose code is "-101". The request is sent twice: once for
        // the printed value and once for the check.
        test(get("/admin/encrypt-pwd?p="), JSON.parseObject(get("/admin/encrypt-pwd?p=")).getString("code").equals("-101"));
    }
}
