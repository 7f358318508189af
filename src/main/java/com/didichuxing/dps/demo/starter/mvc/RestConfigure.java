/*
 * Supplies a RestTemplate with fixed timeouts as a shared Spring bean that other beans can inject.
 */
package com.didichuxing.dps.demo.starter.mvc;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * As a configuration class, calls to its bean method return the one singleton instance.
 */
@Configuration
public class RestConfigure {

    /**
     * Primary makes this bean the one chosen for an unqualified RestTemplate injection if more
     * than one such bean exists.
     */
    @Bean
    @Primary
    public RestTemplate restTemplate() {
        // Connect timeout is 3000 ms and read timeout 5000 ms, and requests go through Apache
        // HttpClient.
        return new RestTemplateBuilder()
                .setConnectTimeout(3000)
                .setReadTimeout(5000)
                .requestFactory(HttpComponentsClientHttpRequestFactory.class)
                .build();
    }

}
