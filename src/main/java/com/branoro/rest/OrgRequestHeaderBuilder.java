package com.branoro.rest;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of a request for people: min() asks for what lists and avatars show (names, post,
 * photo), which a person kept locally already has; max() for the whole card (phones, mail,
 * signature ...), always from the server.
 */
public class OrgRequestHeaderBuilder {
    private static final String FIELDS = "fields";

    private final Map<String, String> headers = new HashMap<>();

    private OrgRequestHeaderBuilder(String fields) {
        headers.put(FIELDS, fields);
    }

    public static OrgRequestHeaderBuilder min() {
        return new OrgRequestHeaderBuilder("min");
    }

    public static OrgRequestHeaderBuilder max() {
        return new OrgRequestHeaderBuilder("max");
    }

    /**
     * Asks for the person's other posts as well.
     */
    public OrgRequestHeaderBuilder withOtherPosition() {
        headers.put("otherPosition", "true");
        return this;
    }

    public boolean isMin() {
        return "min".equals(headers.get(FIELDS));
    }

    public Map<String, String> build() {
        return headers;
    }
}
