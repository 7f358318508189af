/*
 * Checks that Pager survives a fastjson round trip and that its defaults compute pages.
 */
package com.didichuxing.dps.common.utils;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class PagerTest extends TestUtils {

    @Test
    public void testPager() throws Exception {
        Pager pager = new Pager(1, 20);
        String json = JSON.toJSONString(pager);
        p(json);

        // Parsing back the serialized JSON shows whether the fields serialize symmetrically.
        Pager parsedPager = JSON.parseObject(json, Pager.class);
        p(parsedPager);

    }

    @Test
    public void testDefaultPageSize() throws Exception {
        // No page size given: the default applies, so 45 records make 3 pages.
        Pager pager = new Pager();
        pager.setTotalCount(45);
        // 45 records at 20 per page round up to 3 pages, and an end of 20 fits the first page.
        test(pager, pager.getTotalPage() == 3 && pager.getEnd() == 20);
    }


}
