/*
 * Provides the primary RestTemplate for outbound HTTP calls. It uses the Apache HttpComponents
 * client with fixed timeouts.
 */
package com.didichuxing.dps.monitor.starter.mvc;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Rest配置
 *
 */
@Configuration
public class RestConfigure {

    @Bean
    @Primary
    public RestTemplate restTemplate() {
         // Connecting times out after 3000 ms, and waiting for response data times out after 5000
         // ms. The request factory needs Apache HttpClient on the classpath.
         return new RestTemplateBuilder()
                .setConnectTimeout(3000)
                .setReadTimeout(5000)
                .requestFactory(HttpComponentsClientHttpRequestFactory.class)
                .build();
    }


}
