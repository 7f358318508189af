/*
 * An empty Spring configuration class that defines no beans.
 */
package com.didichuxing.dps.monitor.starter.configuration;

import org.springframework.context.annotation.Configuration;

@Configuration
public class CommonBeanConfigure {


}
