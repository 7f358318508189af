/*
 * Carries a meta record made of an id, a type, a modify time, a list of strings and an encrypted
 * flag. It is mapped to JSON through field annotations and read or written with the shared mapper.
 * Validation checks the id format, requires a positive modify time and, when asked, requires
 * non-empty data.
 */
package com.weltetor.apollo.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.List;

public class ToggleMetaMessage {

    public final static String USER_GROUP = "user_group";

    @JsonProperty("id")
    private String id;
    @JsonProperty("type")
    private String type;
    @JsonProperty("lastModifyTime")
    private long lastModifyTime;//数据最后一次修改时间
    @JsonProperty("data")
    private List<String> data;

    /**
     * Stays false for payloads without this key and for the constructors that do not take it.
     */
    @JsonProperty("encrypted")
    private boolean encrypted = false;


    public ToggleMetaMessage() {
    }

    /**
     * Leaves type null and encrypted false.
     */
    public ToggleMetaMessage(String id, long lastModifyTime, List<String> data) {
        this.id = id;
        this.lastModifyTime = lastModifyTime;
        this.data = data;
    }

    public ToggleMetaMessage(String id, String type, long lastModifyTime, List<String> data) {
        this.id = id;
        this.type = type;
        this.lastModifyTime = lastModifyTime;
        this.data = data;
    }

    public ToggleMetaMessage(String id, String type, long lastModifyTime, List<String> data, boolean encrypted) {
        this(id, type, lastModifyTime, data);
        this.encrypted = encrypted;
    }

    public static ToggleMetaMessage readValue(String text) throws IOException {
        return JsonMapper.readValue(text, ToggleMetaMessage.class);
    }

    public static ToggleMetaMessage readValue(byte[] bytes) throws IOException {
        return JsonMapper.readValue(bytes, ToggleMetaMessage.class);
    }

    public String writeValueAsString() throws JsonProcessingException {
        return JsonMapper.writeValueAsString(this);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public List<String> getData() {
        return data;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Every check runs and each failure is added. For example, id "abc", time 0 and an empty list
     * with requireData true give two errors, one for the time and one for the data.
     */
    public Validation validate(boolean requireData) {
        Validation validation = new Validation();
        // The blank check comes first, so the short-circuit keeps validateText from ever receiving
        // null.
        if (StringUtil.isBlank(id) || !validateText(id)) {
            validation.addErrorMessage("id is invalid");
        }
        //type 暂时不验证
        if (lastModifyTime <= 0) {
            validation.addErrorMessage("lastModifyTime is invalid");
        }
        if (requireData) {
            if (data == null || data.size() == 0) {
                validation.addErrorMessage("data is invalid");
            }
        }
        return validation;
    }

    private boolean validateText(String text) {
        // Unlike the toggle namespace rule, this accepts a single character and a trailing hyphen,
        // such as "a" and "a-"; a leading hyphen still fails.
        return text.matches("\\w[\\w-]*");

    }


}
