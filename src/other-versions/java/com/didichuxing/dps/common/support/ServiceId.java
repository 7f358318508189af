/*
 * Builds a text identifier for a service call, either from a class and a method name or from a
 * custom prefix used as given. Instances come only from the static create methods.
 */
package com.didichuxing.dps.common.support;

import java.lang.reflect.Method;

public class ServiceId {
	private Class<?> targetCls;
	private String methodName;
	private String customPrefix;

	private ServiceId(Object target, String methodName) {
		this(target == null ? ServiceId.class : target.getClass(), methodName);
	}

	private ServiceId(Class<?> targetCls, String methodName) {
		this.targetCls = targetCls;
		this.methodName = methodName;
	}

	private ServiceId(String customPrefix) {
		this.customPrefix = customPrefix;
	}

	public static ServiceId create(Object target, String methodName) {
		// target must not be null, since its class is read directly.
		return new ServiceId(target.getClass(), methodName);
	}

	public static ServiceId create(Class<?> cls, String methodName) {
		return new ServiceId(cls, methodName);
	}

	public static ServiceId create(String customPrefix) {
		return new ServiceId(customPrefix);
	}

	public static ServiceId create(Method m) {
		return new ServiceId(m.getDeclaringClass(), m.getName());
	}

	/**
	 * A custom prefix takes precedence when set; otherwise the form is SimpleName#method, e.g.
	 * OrderService#query.
	 */
	public String getId() {
		if (customPrefix != null) {
			return customPrefix;
		}
		return targetCls.getSimpleName() + "#" + methodName;
	}

	@Override
	public String toString() {
		return getId();
	}
}
