/*
 * String names of idcs, grouped by environment. EnvConfig uses them as map keys and fallback keys.
 */
package com.garmetro.carrera.sd;

public class IdcConstant {
    public static final String ENV_PRODUCT_IDC_US01 = "us01";
    public static final String ENV_PRODUCT_IDC_YS = "ys";
    public static final String ENV_PRODUCT_IDC_GZ01 = "gz01";
    public static final String ENV_PRODUCT_IDC_PY = "py";

    public static final String ENV_PREVIEW_IDC_US = "us_preview";
    public static final String ENV_PREVIEW_IDC_GZ = "gz_preview";

    /**
     * These defaults alias the same strings as the named idcs, so ENV_PRODUCT_IDC_MAINLAND_DEFAULT
     * equals "ys" and ENV_PREVIEW_IDC_DEFAULT equals "gz_preview".
     */
    public static final String ENV_PRODUCT_IDC_US_DEFAULT = ENV_PRODUCT_IDC_US01;
    public static final String ENV_PRODUCT_IDC_MAINLAND_DEFAULT = ENV_PRODUCT_IDC_YS;
    public static final String ENV_PREVIEW_IDC_DEFAULT = ENV_PREVIEW_IDC_GZ;

    public static final String ENV_TEST_IDC_TEST = "test";
}
