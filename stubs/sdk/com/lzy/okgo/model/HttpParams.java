// Stand-in for OkGo's HttpParams: request parameters in insertion order;
// toString() gives "k=v&k2=v2".
package com.lzy.okgo.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class HttpParams {

    /**
     * One string per key, no files; OkGo keeps value lists and file parameters.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public Map<String, String> toMap() {
        return Collections.unmodifiableMap(params);
    }

    @Override
    public String toString() {
        StringJoiner out = new StringJoiner("&");
        params.forEach((k, v) -> out.add(k + "=" + v));
        return out.toString();
    }
}
