/*
 * Keeps one span ID per thread. get fills it lazily, either from LogMessage or with a newly
 * generated value, and the value stays on the thread until reset or create replaces it.
 */
package com.didichuxing.dps.common.support.trace;

import com.didichuxing.qatools.didilog.LogMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 描述: SpanId工具类。<br>
 * <p>使用原则:
 * <li>get不到后会自动生成一个SpanId</li>
 * <li>如果已经在外部层级自己set过create过，则不再生成</li></p>
 */
public class SpanId {

    private final static ThreadLocal<String> spanIdInternal = new ThreadLocal<String>();

    /**
     * 生成一个新的SpanId<br>
     */
    public static void create() {
        create(null);
    }

    /**
     * 设置SpanId
     * <br> 建议使用默认方式create()
     *
     * @param value
     */
    public static void create(String value) {
        // Blank input, including the null from create(), is replaced by a newly generated span ID.
        if (StringUtils.isBlank(value)) {
            spanIdInternal.set(LogMessage.generatorNewSpanid());
            return;
        }
        spanIdInternal.set(value);
    }

    /**
     * 获取SpanId <br>
     * 如果SpanId为空，则自动生成一个
     *
     * @return
     */
    public static String get() {
        if (StringUtils.isBlank(spanIdInternal.get())) {
            // If LogMessage also returns a blank value, create falls through to generating a new
            // ID.
            create(LogMessage.getSpanId());
        }
        return spanIdInternal.get();
    }

    /**
     * 重置SpanId<br>
     * <br> 建议使用默认方式create()
     */
    public static void reset() {
        spanIdInternal.set(null);
    }

}
