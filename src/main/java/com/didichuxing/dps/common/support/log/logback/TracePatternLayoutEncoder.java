package com.didichuxing.dps.common.support.log.logback;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

/**
 * PatternLayoutEncoder封装类, 使Logback支持SpanId/TraceId输出.<br>
 * 配合logback.xml使用.<br>
 * 使用方式如</br>
 * <pre>{@code<configuration>
 * <appender name="consoleLogger" class="ch.qos.logback.core.ConsoleAppender">   
 *     <encoder class="com.didichuxing.dps.common.support.log.logback.TracePatternLayoutEncoder">
 *         <pattern>%highlight(%-5level) %date{HH:mm:ss.SSS} %thread [ssvid=%ssvid] [%file:%line][%trace][%span] %logger{1} %msg%n</pattern>
 *     </encoder>
 * </appender>
 * </configuration> }</pre>
 * 
 */
public class TracePatternLayoutEncoder extends PatternLayoutEncoder {

    static {
        // Registered in a static block so the keys exist before logback parses the pattern,
        // letting %trace and %span resolve; putIfAbsent keeps any converter already mapped to
        // them.
        PatternLayout.defaultConverterMap.putIfAbsent("trace", TraceConverter.class.getName());
        PatternLayout.defaultConverterMap.putIfAbsent("span", SpanConverter.class.getName());
    }

    public TracePatternLayoutEncoder() {
        super();
    }

    @Override
    public void start() {
        super.start();
    }
}
