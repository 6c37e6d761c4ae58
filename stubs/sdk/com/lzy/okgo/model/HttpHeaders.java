// Stand-in for OkGo's HttpHeaders: request headers in insertion order.
package com.lzy.okgo.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void put(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public String get(String name) {
        return headers.get(name);
    }

    public Map<String, String> toMap() {
        return Collections.unmodifiableMap(headers);
    }
}
