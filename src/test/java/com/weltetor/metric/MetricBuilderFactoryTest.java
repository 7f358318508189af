/*
 * Checks that a built metric's value ends with the sample rate after a comma, as given. A counter
 * delta of 3 at 0.25 gives 3,0.25, and a ratio code at 0.01 gives timeout,0.01.
 */
package com.weltetor.metric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MetricBuilderFactoryTest {

    private final MetricBuilderFactory factory = new MetricBuilderFactory("metrics.example");

    @Test
    public void sampleRateSentWhole() {
        assertEquals("3,0.25", factory.create(Counter.CounterBuilder.class).name("n").delta(3).sampleRate(0.25)
                .build().getValue());
        assertEquals("timeout,0.01", factory.create(Ratio.RatioBuilder.class).name("n").code("timeout")
                .sampleRate(0.01).build().getValue());
    }
}
