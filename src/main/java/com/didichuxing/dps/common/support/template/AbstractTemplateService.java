/*
 * Holds the request, result and logger shared by template services, and derives a ServiceId from a
 * stack trace. Subclasses pass the three values to the constructor, and calServiceId finds the
 * frame that called into a given template class.
 */
package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.exception.DpsException;
import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* <b>描述</b>: 模版服务抽象父类<br> 
*/
public abstract class AbstractTemplateService<T extends BaseRequest, R extends BaseResult> implements TemplateService<T, R> {

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractTemplateService.class);

    protected T request;
    protected R result;
    protected Logger logger;

    /**
     * request and result are passed to Assert.notNull, and a null logger is replaced by the shared
     * LOGGER, so the logger field is never null.
     */
    public AbstractTemplateService(T request, R result, Logger logger) {
        Assert.notNull(request);
        Assert.notNull(result);
        if (logger == null) {
            logger = LOGGER;
        }
        this.request = request;
        this.result = result;
        this.logger = logger;
    }

    /**
     * Returns the ID of the frame just after the first frame whose class name equals
     * templateClass's name, ignoring case. For example, frames [ApiService.execute,
     * OrderController.create] with templateClass ApiService give "OrderController#create".
     */
    public static ServiceId calServiceId(Class<?> templateClass, Throwable t) {
        try {
            if (t != null && t.getStackTrace() != null) {

                if (t instanceof DpsException) {
                    DpsException dt = (DpsException) t;
                    // A DpsException without a filled stack trace has no usable frames, so the
                    // current call stack is captured instead.
                    if (!dt.isFillStackTrace()) {
                        t = new Throwable();
                    }
                }

                if (t.getStackTrace().length == 0) {
                    return ServiceId.UNKNOWN;
                }

                boolean nextHit = false;
                for (StackTraceElement traceElement : t.getStackTrace()) {
                    if (nextHit) {
                        String classFullName = traceElement.getClassName();
                        String simpleName = classFullName.substring(classFullName.lastIndexOf(".") + 1);
                        return ServiceId.create(simpleName, traceElement.getMethodName());
                    }
                    if (templateClass.getName().equalsIgnoreCase(traceElement.getClassName())) {
                        nextHit = true;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error(CommonUtils.formatString("calServiceId from throwable exception"), e);
        }

        // Reached for a null throwable, when no frame matches, when only the last frame matches,
        // or after any exception inside.
        return ServiceId.UNKNOWN;
    }

}
