/*
 * Paging parameters together with the paging result. A caller sets page number and size and reads
 * getStart/getEnd as a zero-based, end-exclusive record range. After counting, it calls
 * setTotalCount, which derives totalPage, and hasNext/next then walk the pages. Getters substitute
 * defaults for values below 1 while the fields keep whatever was set.
 */
package com.didichuxing.dps.common.utils;

import com.didichuxing.dps.common.lang.ToString;

/**
 * @功能说明: 分页通用pojo
 */
public class Pager extends ToString {

    private static final long serialVersionUID = 4874060246810541805L;

    /**
     * These are public and not final, so reassigning them changes the defaults of Pagers created
     * afterwards and the getters' fallbacks.
     */
    public static Integer     DEFAULT_PAGE_NO   = 1;
    public static Integer     DEFAULT_PAGE_SIZE = 20;

    private int pageNo = DEFAULT_PAGE_NO;

    /**
     * 每页返回记录条数，默认20
     */
    private int pageSize = DEFAULT_PAGE_SIZE;

    private long              totalCount        = 0L;

    private long              totalPage         = 0L;

    public static final Pager ALL               = new Pager(1, Integer.MAX_VALUE);

    public Pager() {
    }

    /**
     * A pageNo of 0 or below is replaced with 1, but pageSize is stored as given. getPageSize
     * covers sizes below 1.
     */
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

    public Integer getPageNo() { return getpageNo(); }

    public void setpageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setTotalCount(long total) {
        this.totalCount = total;
        // Ceiling division: 25 records at size 10 give 3 pages. getPageSize is at least 1, since
        // a size below 1 reads as the default.
        this.totalPage = totalCount % getPageSize() == 0 ? totalCount / getPageSize() : totalCount / getPageSize() + 1;
    }

    public long getTotalCount() {
        return totalCount;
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
     * Example: page 3 with size 20 gives start 40 and end 60, which covers records 40 through 59.
     */
    public int getStart() {
        return (getpageNo() - 1) * getPageSize();
    }

    public int getEnd() {
        return getpageNo() * getPageSize();
    }

    /**
     * Increments without consulting hasNext.
     */
    public void next() {
        this.pageNo++;
    }

    /**
     * Compares the raw pageNo with totalPage. With 3 pages, page 2 has a next page and page 3 does
     * not. Until setTotalCount is called, totalCount is 0, so this returns false.
     */
    public boolean hasNext() {
        if (this.totalCount == 0) {
            return false;
        }
        return this.pageNo < this.totalPage;
    }

    public boolean validate() {
        // getpageNo and getPageSize never read below 1, so this holds for any stored values.
        return getpageNo() != null && getpageNo() >= 0 && getPageSize() > 0;
    }

}
