/*
 * Describes one request subject as a string-keyed property map plus a separate required key. It is
 * filled only through Builder and read through typed getters that turn missing or unparseable
 * values into defaults. Well-known properties have named setters and getters, while add and map
 * accept arbitrary names that getString and contains can read. pid and did fall back to values
 * derived from uid when not set directly. SystemAttributes is a per-user set of groups and tags
 * that callers add to after building.
 */
package com.weltetor.apollo.engine.model.api;

import com.weltetor.apollo.engine.external.tag.PIDConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class User {
    /**
     * Getter defaults are an empty string for text and -1 for numbers, so a missing city, lat or
     * lng reads as -1 rather than failing.
     */
    private static final String DEFAULT_STRING = "";
    private static final float DEFAULT_FLOAT = -1;
    private static final int DEFAULT_INT = -1;
    public static final String KEY = "key";
    public static final String CITY = "city";
    public static final String PHONE = "phone";
    public static final String UID = "uid";
    public static final String TICKET = "ticket";
    public static final String LNG = "lng";
    public static final String LAT = "lat";
    public static final String OS_TYPE = "os_type";
    public static final String OS_VERSION = "os_version";
    private static final String PID = "pid";
    private static final String DID = "did";

    private Map<String, Object> map = new HashMap<>();
    private String key;
    private SystemAttributes systemAttributes = new SystemAttributes();

    public SystemAttributes getSystemAttributes() {
        return systemAttributes;
    }

    /**
     * Inner class bound to its User; both sets drop duplicates, and membership checks are exact
     * string matches.
     */
    public class SystemAttributes {
        private final Set<String> userGroups = new HashSet<>();

        private final Set<String> tags = new HashSet<>();

        public void addUserGroup(String userGroup) {
            userGroups.add(userGroup);
        }

        public void addTag(String tag) {
            tags.add(tag);
        }

        public void addTags(Collection<String> allowedTags) {
            tags.addAll(allowedTags);
        }

        public boolean containsUserGroup(String userGroup) {
            return userGroups.contains(userGroup);
        }

        public boolean containsTag(String tag) {
            return tags.contains(tag);
        }

        public void addUserGroups(Collection userGroups) {
            this.userGroups.addAll(userGroups);
        }
    }

    private User() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() {
        return key;
    }

    public int getCity() {
        return getInt(CITY);
    }

    public String getUid() {
        return getString(UID);
    }

    public String getTicket() {
        return getString(TICKET);
    }

    public float getLng() {
        return getFloat(LNG);
    }

    public float getLat() {
        return getFloat(LAT);
    }

    public String getOsType() {
        return getString(OS_TYPE);
    }

    public String getOsVersion() {
        return getString(OS_VERSION);
    }

    public String getPhone() {
        return getString(PHONE);
    }

    /**
     * Uses an explicitly set non-blank pid first. Otherwise it derives one from uid, and any
     * exception from that conversion yields an empty string.
     */
    public String getPid() {
        String pid = getString(PID);
        if (StringUtils.isNotBlank(pid)) {
            return pid;
        }
        try {
            return PIDConverter.uid2Pid(getUid());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same lookup order as getPid, but derived through uid2Did.
     */
    public String getDid() {
        String did = getString(DID);
        if (StringUtils.isNotBlank(did)) {
            return did;
        }
        try {
            return PIDConverter.uid2Did(getUid());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Any stored object is returned through toString, so a city put as Integer 12 reads as "12".
     */
    public String getString(String param) {
        Object o = map.get(param);
        if (o == null) {
            return DEFAULT_STRING;
        }
        return o.toString();
    }

    /**
     * Parses the string form, so a stored "12" gives 12, while "12.5" or "" fails to parse and
     * gives -1.
     */
    private int getInt(String param) {
        Object o = map.get(param);
        if (null == o) {
            return DEFAULT_INT;
        }
        try {
            return Integer.valueOf(o.toString());
        } catch (NumberFormatException e) {
            return DEFAULT_INT;
        }
    }

    /**
     * Same as getInt but with Float.valueOf, so "31.2" gives 31.2f and non-numeric text gives -1.
     */
    private float getFloat(String param) {
        Object o = map.get(param);
        if (null == o) {
            return DEFAULT_FLOAT;
        }
        try {
            return Float.valueOf(o.toString());
        } catch (NumberFormatException e) {
            return DEFAULT_FLOAT;
        }
    }

    /**
     * Tests presence only: properties set through named setters, add or map count even when their
     * value was null and was stored as empty.
     */
    public boolean contains(String property) {
        return map.containsKey(property);
    }

    public static class Builder {
        private Builder() {
        }

        /**
         * The single User this builder fills. build returns this same instance, so setters called
         * after build still change it.
         */
        private User user = new User();

        public Builder city(int cityId) {
            user.map.put(CITY, cityId);
            return this;
        }

        /**
         * Writes the key into both the map and the field. add or map with the name "key" change
         * only the map entry, and getKey keeps reading the field.
         */
        public Builder key(String key) {
            user.map.put(KEY, nullToEmpty(key));
            user.key = nullToEmpty(key);
            return this;
        }

        public Builder uid(String uid) {
            user.map.put(UID, nullToEmpty(uid));
            return this;
        }

        public Builder ticket(String ticket) {
            user.map.put(TICKET, nullToEmpty(ticket));
            return this;
        }

        public Builder lng(float lng) {
            user.map.put(LNG, lng);
            return this;
        }

        public Builder lat(float lat) {
            user.map.put(LAT, lat);
            return this;
        }

        public Builder osType(String osType) {
            user.map.put(OS_TYPE, nullToEmpty(osType));
            return this;
        }

        public Builder osVersion(String osVersion) {
            user.map.put(OS_VERSION, nullToEmpty(osVersion));
            return this;
        }

        public Builder phone(String phone) {
            user.map.put(PHONE, nullToEmpty(phone));
            return this;
        }

        /**
         * Overwrites any earlier value for the same name, including values set by the named
         * setters.
         */
        public Builder add(String key, String value) {
            user.map.put(key, nullToEmpty(value));
            return this;
        }

        public Builder map(Map<String, String> properties) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                user.map.put(entry.getKey(), nullToEmpty(entry.getValue()));
            }
            return this;
        }

        private String nullToEmpty(String string) {
            return null == string ? DEFAULT_STRING : string;
        }

        /**
         * Rejects a builder whose key was never set or is blank, such as "  ", with UserException;
         * no other property is required.
         */
        public User build() throws UserException {
            if (StringUtils.isBlank(user.key)) {
                throw new UserException("REQUEST_KEY_IS_NOT_SET");
            }
            return user;
        }
    }

    /**
     * Copies the users into a new list in argument order.
     */
    public static List<User> createList(User... users) {
        List<User> userList = new ArrayList<>(users.length);
        for (User user : users) {
            userList.add(user);
        }
        return userList;
    }
}
