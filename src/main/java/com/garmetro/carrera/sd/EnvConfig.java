/*
 * Resolves an environment and an idc to a service-discovery server address in host:port form.
 * Three static maps, one each for product, preview and test, are filled once in the static block
 * and keyed by IdcConstant names. getSDServer picks the map by environment and falls back to a
 * default idc key. getPreivewIDC maps a host idc to its preview idc name.
 */
package com.garmetro.carrera.sd;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EnvConfig {

    private static final Map<String, String> SD_SERVER_PRODUCT = new HashMap<>();

    private static final Map<String, String> SD_SERVER_PREVIEW = new HashMap<>();

    private static final Map<String, String> SD_SERVER_TEST = new HashMap<>();

    private static final String SD_SERVER_IDC_DEFAULT_PRODUCT = IdcConstant.ENV_PRODUCT_IDC_YS;

    static {
        SD_SERVER_PRODUCT.put(IdcConstant.ENV_PRODUCT_IDC_GZ01, "100.69.239.40:9514");
        SD_SERVER_PRODUCT.put(IdcConstant.ENV_PRODUCT_IDC_YS, "10.88.128.168:9514");
        SD_SERVER_PRODUCT.put(IdcConstant.ENV_PRODUCT_IDC_PY, "10.85.128.106:9514");
        SD_SERVER_PRODUCT.put(IdcConstant.ENV_PRODUCT_IDC_US01, "10.14.128.56:9514");

        SD_SERVER_PREVIEW.put(IdcConstant.ENV_PREVIEW_IDC_GZ, "100.69.239.87:9514");

        SD_SERVER_TEST.put(IdcConstant.ENV_TEST_IDC_TEST, "10.78.128.29:9513");
    }

    /**
     * Product looks up the idc and, when the result is missing or empty, falls back to the ys
     * entry, so (Product, "xx") returns the ys address. Preview ignores idc and always returns the
     * gz_preview entry. Any other env, including null, uses the test map with the "test" entry as
     * fallback. A null idc finds no entry and falls back the same way.
     */
    public static String getSDServer(Env env, String idc) {
        String sdServer = null;
        if (env == Env.Product) {
            sdServer = SD_SERVER_PRODUCT.get(idc);
            if (StringUtils.isEmpty(sdServer)) {
                sdServer = SD_SERVER_PRODUCT.get(SD_SERVER_IDC_DEFAULT_PRODUCT);
            }
        } else if (env == Env.Preview) {
            sdServer = SD_SERVER_PREVIEW.get(IdcConstant.ENV_PREVIEW_IDC_GZ);
        } else {
            sdServer = SD_SERVER_TEST.get(idc);
            if (StringUtils.isEmpty(sdServer)) {
                sdServer = SD_SERVER_TEST.get(IdcConstant.ENV_TEST_IDC_TEST);
            }
        }
        return sdServer;
    }

    /**
     * Returns us_preview only for "us01". Any other value, including null, gives gz_preview.
     */
    public static String getPreivewIDC(String hostIDC) {
        if (IdcConstant.ENV_PRODUCT_IDC_US01.equals(hostIDC)) {
            return IdcConstant.ENV_PREVIEW_IDC_US;
        }
        return IdcConstant.ENV_PREVIEW_IDC_GZ;
    }

}
