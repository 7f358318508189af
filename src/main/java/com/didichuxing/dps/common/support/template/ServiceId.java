/*
 * Identifies a service either as a class-and-method pair or as a fixed custom string; getId
 * renders the pair as "SimpleName#method".
 */
package com.didichuxing.dps.common.support.template;

import java.lang.reflect.Method;
import java.util.Optional;

/**
* <b>描述</b>: 服务ID接口<br> 
*/
public class ServiceId {

    public final static String SEPERATOR = "#";

    /**
     * UNKNOWN and NEED_CAL both carry the custom id "#", so their ids are equal and only a
     * reference comparison tells them apart.
     */
    public final static ServiceId UNKNOWN = create(SEPERATOR);
    public final static ServiceId NEED_CAL = create(SEPERATOR);

    private Class<?> targetCls;
    private String methodName;
    private String customId;

    private ServiceId(Object target, String methodName) {
        this(target == null ? ServiceId.class : target.getClass(), methodName);
    }

    private ServiceId(Class<?> targetCls, String methodName) {
        this.targetCls = targetCls;
        this.methodName = methodName;
    }

    private ServiceId(String customId) {
        this.customId = customId;
    }

    public static ServiceId create(Object target, String methodName) {
        return new ServiceId(target.getClass(), methodName);
    }

    public static ServiceId create(String className, String methodName) {
        // A null className becomes empty, so (null, "run") yields "#run" and ("Foo", "bar") yields
        // "Foo#bar".
        return new ServiceId(Optional.ofNullable(className).orElse("") + SEPERATOR + methodName);
    }

    public static ServiceId create(Class<?> cls, String methodName) {
        return new ServiceId(cls, methodName);
    }

    public static ServiceId create(String customId) {
        return new ServiceId(customId);
    }

    public static ServiceId create(Method m) {
        return new ServiceId(m.getDeclaringClass(), m.getName());
    }

    /**
     * A custom id takes priority; otherwise the simple class name is used, so create(Method) on
     * a.b.Foo.bar gives "Foo#bar".
     */
    public String getId() {
        if (this.customId != null) {
            return this.customId;
        }
        return targetCls.getSimpleName() + SEPERATOR + methodName;
    }

    @Override
    public String toString() {
        return this.getId();
    }
}
