/*
 * Wraps a response as a code, message, namespace and list of data items, serialized to JSON under
 * the keys "code", "msg", "ns" and "data". Static factories and shared constant instances build
 * the common outcomes, most of them with namespace "_" and an empty data list. toJson passes the
 * whole object to JsonMapper.
 */
package com.weltetor.apollo.protocol;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.weltetor.apollo.message.JsonMapper;

import java.util.ArrayList;
import java.util.List;

public class JsonResult<T> {

	public static final int INVALID_CODE = -1;

	public static final int OVER_LENGTH_CODE = -2;

	public static final int INVALID_RULE_CODE = -3;

	public static final int SYNC_FAIL_CODE = -4;

	public static final int SERVER_ERROR_CODE = 500;

	public static final int NOT_FOUND_CODE = 404;

	public static final int SUCCESS_CODE = 0;

	public static final int CACHE_CODE = 304;

	public static final String SUCCESS_MESSAGE = "SUCCESS";

	public static final String OVER_LENGTH_MESSAGE = "OVER_LENGTH";

	public static final String INVALID_RULE_MESSAGE = "INVALID_RULE";

	public static final String SYNC_FAIL_MESSAGE = "SYNC_FAIL";

	/**
	 * Each shared instance holds one empty list created at class load, so every caller returning
	 * it returns the same object and list.
	 */
	public static JsonResult SUCCESS = new JsonResult(SUCCESS_CODE, SUCCESS_MESSAGE, "_");

	public static JsonResult NOT_FOUND = new JsonResult(NOT_FOUND_CODE, "NOT_FOUND", "_");

	public static JsonResult SERVER_ERROR = new JsonResult(SERVER_ERROR_CODE, "SERVER_ERROR", "_");

	public static JsonResult OVER_LENGTH = new JsonResult(OVER_LENGTH_CODE, OVER_LENGTH_MESSAGE, "_");

	public static JsonResult INVALID_RULE = new JsonResult(INVALID_RULE_CODE, INVALID_RULE_MESSAGE, "_");

	private int code;

	private String message;

	private List<T> data;

	private String namespace;

	@JsonProperty("code")
	public int getCode() {
		return code;
	}

	@JsonProperty("msg")
	public String getMessage() {
		return message;
	}

	@JsonProperty("ns")
	public String getNamespace() {
		return namespace;
	}

	@JsonProperty("data")
	public List<T> getData() {
		return data;
	}

	/**
	 * JsonIgnore keeps this derived value out of the JSON; it returns null when data is null or
	 * empty, otherwise element 0.
	 */
	@JsonIgnore
	public T getFirstData() {
		if (data == null || data.isEmpty()) {
			return null;
		}
		return data.get(0);
	}

	/**
	 * Leaves code at 0, equal to SUCCESS_CODE, and data at null, which getFirstData treats as
	 * empty.
	 */
	public JsonResult() {

	}

	public JsonResult(int code, String message, String namespace, List<T> data) {
		this.code = code;
		this.message = message;
		this.namespace = namespace;
		this.data = data;
	}

	public JsonResult(String namespace, List<T> data) {
		this(SUCCESS_CODE, SUCCESS_MESSAGE, namespace, data);
	}

	public static JsonResult createInvalidResult(String message) {
		// Gives code -1, the caller's message, namespace "_" and a fresh empty list.
		return new JsonResult(INVALID_CODE, message, "_", new ArrayList<>());
	}

	public static JsonResult createSuccessResult(String namespace, List data) {
		return new JsonResult(SUCCESS_CODE, SUCCESS_MESSAGE, namespace, data);
	}

	/**
	 * Unlike createSuccessResult, this keeps the caller's message instead of SUCCESS_MESSAGE and
	 * gets an empty list through the three-argument constructor.
	 */
	public static JsonResult createEmptySuccessResult(String message) {
		return new JsonResult(SUCCESS_CODE, message, "_");
	}

	public JsonResult(int code, String message, String namespace) {
		this(code, message, namespace, new ArrayList<>());
	}

	/**
	 * Any JsonProcessingException from JsonMapper reaches the caller unchanged.
	 */
	public String toJson() throws JsonProcessingException {
		return JsonMapper.writeValueAsString(this);
	}
}
