package com.didichuxing.dps.common.mybatis.trace.annotation;

import com.didichuxing.dps.common.mybatis.trace.MyBatisTraceRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 支持mybatis trace能力
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Import({MyBatisTraceRegistrar.class})
public @interface EnableMybatisTrace {
}
