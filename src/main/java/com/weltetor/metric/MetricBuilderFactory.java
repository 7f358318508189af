/*
 * Hands out metric builders that fall back to a default namespace. create picks a fresh builder by
 * its exact builder class and wraps it in a cglib subclass proxy. The proxy's handler forwards
 * every call to that builder and sets the factory's namespace just before build if none was set.
 * It also returns the proxy in place of the builder from fluent calls.
 */
package com.weltetor.metric;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.InvocationHandler;

import org.apache.commons.lang3.StringUtils;

public class MetricBuilderFactory {

    private final String defaultNamespace;

    public MetricBuilderFactory(final String defaultNamespace) {
        // The namespace is stored as given; namespace() trims it when it is applied at build time.
        Preconditions.checkArgument(!StringUtils.isEmpty(defaultNamespace));
        this.defaultNamespace = defaultNamespace;
    }

    @SuppressWarnings("unchecked")
    public <T extends MetricBase.MetricBaseBuilder> T create(final Class<T> type) {
        T result = null;
        // Classes are matched with equals, so a subclass of a listed builder ends in the
        // unsupported-type exception.
        if (type.equals(Counter.CounterBuilder.class)) {
            result = (T) Counter.builder();
        } else if (type.equals(Percentile.PercentileBuilder.class)) {
            result = (T) Percentile.builder();
        } else if (type.equals(Ratio.RatioBuilder.class)) {
            result = (T) Ratio.builder();
        } else if (type.equals(Rpc.RpcBuilder.class)) {
            result = (T) Rpc.builder();
        } else if (type.equals(TopK.TopKBuilder.class)) {
            result = (T) TopK.builder();
        } else if (type.equals(UniqueCounter.UniqueCounterBuilder.class)) {
            result = (T) UniqueCounter.builder();
        }
        if (result == null) {
            throw new IllegalArgumentException("unsupported type");
        }
        return intercept(result, type);
    }

    /**
     * Wraps the builder in a proxy that fills in the default namespace before build
     * and keeps fluent calls returning the proxy.
     */
    @SuppressWarnings("unchecked")
    private <T extends MetricBase.MetricBaseBuilder> T intercept(final T builder, final Class<T> type) {
        final Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(type);
        enhancer.setCallback(new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args)
                    throws Throwable {
                // An explicitly set namespace wins, because the default is applied only while the
                // builder's namespace is still empty.
                if (method.getName().equals("build") && StringUtils.isEmpty(builder.getNamespace())) {
                    builder.namespace(defaultNamespace);
                }
                final Object result;
                try {
                    result = method.invoke(builder, args);
                } catch (InvocationTargetException e) {
                    // The builder's own exception, e.g. IllegalArgumentException, not its wrapper.
                    throw e.getCause();
                }
                // Setters return the builder itself. Swapping in the proxy keeps the next chained
                // call, including build, going through this handler.
                if (result.equals(builder)) {
                    return proxy;
                } else {
                    return result;
                }
            }
        });
        return (T) enhancer.create();
    }
}
