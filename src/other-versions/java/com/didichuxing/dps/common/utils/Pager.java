/*
 * Tracks a page number and size for paged queries, derives row offsets from them, and counts pages
 * once a total is set. The getters replace a page number or size below 1 with the defaults, so
 * offsets and the page count always use positive values.
 */
package com.didichuxing.dps.common.utils;

import com.didichuxing.dps.common.lang.ToString;

public class Pager extends ToString {

    private static final long serialVersionUID = 4874060246810541805L;

    public static Integer DEFAULT_PAGE_NO = 1;
    public static Integer DEFAULT_PAGE_SIZE = 20;

    private int pageNo = Pager.DEFAULT_PAGE_NO;
    private int pageSize = DEFAULT_PAGE_SIZE;

    private long totalCount = 0;
    private long totalPage = 0;

    public static final Pager ALL = new Pager(1, Integer.MAX_VALUE);

    public Pager() {
    }

    public Pager(int pageNo, int pageSize) {
        if (pageNo <= 0) {
            pageNo = DEFAULT_PAGE_NO;
        }
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public Integer getpageNo() {
        return pageNo < 1 ? DEFAULT_PAGE_NO : pageNo;
    }

    public Integer getPageNo() {
        return getpageNo();
    }

    public void setpageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setTotalCount(long total) {
        this.totalCount = total;
        // Rounds up: 45 rows at size 20 give 2 full pages plus 1, so totalPage is 3. It is not
        // recomputed if the size changes afterwards.
        totalPage = totalCount % getPageSize() == 0 ? totalCount / getPageSize() : totalCount
                                                                                   / getPageSize()
                                                                                   + 1;
    }

    public long getTotalCount() {
        return this.totalCount;
    }

    public long getTotalPage() {
        return totalPage;
    }

    public int getPageSize() {
        return pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Page 3 at size 20 gives start 40 and end 60.
     */
    public int getStart() {
        return (getpageNo() - 1) * getPageSize();
    }

    public int getEnd() {
        return getpageNo() * getPageSize();
    }

    public void next() {
        pageNo++;
    }

    public boolean hasNext() {
        if (totalCount == 0) {
            return false;
        }
        // Compares the raw pageNo, so with 3 total pages this is true on pages 1 and 2 and false
        // from page 3 on.
        return pageNo < totalPage;
    }

    public boolean validate() {
        return getpageNo() != null && getpageNo() >= 0 && getPageSize() > 0;
    }

}
