/*
 * Frames one agent message as its numeric tag, a tab, then the content; for example, tag 3 with
 * content "boom" gives "3\tboom". A null content is formatted as the text null.
 */
package com.weltetor.apollo.sdk.handler.reporter;

/**
 * The tag constants select which kind of message the payload after the tab belongs to.
 */
public class ReportProtocol {
    public static final int REQUIRE_TOGGLE_TAG = 0;
    public static final int ACCESS_TAG = 2;
    public static final int ERROR_TAG = 3;
    public static final int REQUIRE_NAMESPACE = 4;
    public static final int BATCH_VISIT_TAG = 5;
    public static final int BATCH_ASSIGN_TAG = 6;
    public static final int STATUS_REPORT_TAG = 7;
    public static final int REQUIRE_CONF_TAG = 8;
    public static final int COST_REPORT_TAG = 9;
    public static final String TAB = "\t";

    private int tag;
    private String content;

    public ReportProtocol(int tag, String content){
        this.tag = tag;
        this.content = content;
    }

    @Override
    public String toString() {
        return String.format("%d%s%s", tag, TAB, content);
    }
}
