/*
 * Holds one shared Jackson ObjectMapper that each message class uses to parse and produce JSON.
 * Static wrappers read from strings or bytes into either a class or a generic type reference, and
 * write objects out as strings or bytes.
 */
package com.weltetor.apollo.message;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonMapper {

    final static ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Runs once when the class loads. Unknown JSON fields are ignored instead of causing a
        // failure, so payloads that carry extra keys still parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static <T> T readValue(String json, Class<T> cls) throws IOException {
        return objectMapper.readValue(json, cls);
    }

    public static <T> T readValue(byte[] bytes, Class<T> cls) throws IOException {
        return objectMapper.readValue(bytes, cls);
    }

    /**
     * The type-reference overloads keep generic parameters, such as a list of ToggleMessage, which
     * a plain class token would lose.
     */
    public static <T> T readValue(String json, TypeReference<T> valueTypeRef) throws IOException {
        return objectMapper.readValue(json, valueTypeRef);
    }

    public static <T> T readValue(byte[] bytes, TypeReference<T> valueTypeRef) throws IOException {
        return objectMapper.readValue(bytes, valueTypeRef);
    }

    public static String writeValueAsString(Object o) throws JsonProcessingException {
        return objectMapper.writeValueAsString(o);
    }

    public static byte[] writeValueAsBytes(Object o) throws JsonProcessingException {
        return objectMapper.writeValueAsBytes(o);
    }
}
