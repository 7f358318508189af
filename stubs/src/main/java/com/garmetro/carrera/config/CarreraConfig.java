package com.garmetro.carrera.config;

import com.garmetro.carrera.sd.Env;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the Carrera client (served by no registry): producer settings. The broker is in-process,
 * so the proxy list, timeouts, retries and pool size are only kept.
 */
public class CarreraConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Env env;
    private List<String> carreraProxyList;
    private long carreraProxyTimeout;
    private int carreraClientRetry;
    private int carreraClientTimeout;
    private int carreraPoolSize;

    public CarreraConfig() {
    }

    public CarreraConfig(Env env) {
        this.env = env;
    }

    public Env getEnv() {
        return env;
    }

    public void setCarreraProxyList(List<String> carreraProxyList) {
        this.carreraProxyList = carreraProxyList;
    }

    public void setCarreraProxyTimeout(long carreraProxyTimeout) {
        this.carreraProxyTimeout = carreraProxyTimeout;
    }

    public void setCarreraClientRetry(int carreraClientRetry) {
        this.carreraClientRetry = carreraClientRetry;
    }

    public void setCarreraClientTimeout(int carreraClientTimeout) {
        this.carreraClientTimeout = carreraClientTimeout;
    }

    public void setCarreraPoolSize(int carreraPoolSize) {
        this.carreraPoolSize = carreraPoolSize;
    }
}
