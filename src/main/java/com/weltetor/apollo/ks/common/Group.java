/*
 * Contract for mapping a uuid to one of a fixed number of buckets and for naming buckets as group
 * IDs under a caller's prefix, optionally with a version.
 */
package com.weltetor.apollo.ks.common;

import java.io.Serializable;
import java.util.List;

public interface Group extends Serializable {

    int size();

    int doGroup(String uuid);

    String getGroupID(String groupIDPrefix, String uuid, long version);

    String getGroupID(String groupIDPrefix, String uuid);

    String getGroupID(String groupIDPrefix, int bucket);

    String getGroupID(String groupIDPrefix, int bucket, long version);

    List<String> getAllGroupID(String groupIDPrefix, long version);

    List<String> getAllGroupID(String groupIDPrefix);
}
