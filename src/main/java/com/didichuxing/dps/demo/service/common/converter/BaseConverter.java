package com.didichuxing.dps.demo.service.common.converter;

/**
 * Converter base holding the object to convert.
 */
public abstract class BaseConverter<S> {

    protected final S source;

    public BaseConverter(S source) {
        this.source = source;
    }
}
