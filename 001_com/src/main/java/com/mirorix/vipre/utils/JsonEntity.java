/*
 * Wraps a JSONObject's text as an HTTP string entity declaring JSON in UTF-8; the private
 * constructors leave create as the only way to build one.
 */
package com.mirorix.vipre.utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class JsonEntity extends StringEntity {
    private JsonEntity(String jsonString) throws UnsupportedEncodingException {
        super(jsonString, "UTF8");
        // Replaces the plain-text content type that the superclass constructor sets.
        setContentType(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
    }

    private JsonEntity(JSONObject json) throws UnsupportedEncodingException {
        this(json.toString());
    }

    public static JsonEntity create(JSONObject json) throws UnsupportedEncodingException {
        return new JsonEntity(json);
    }
}
