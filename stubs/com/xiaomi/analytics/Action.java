// Stand-in for the analytics SDK's Action (an event's payload): plain, holds its key/value pairs.
package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Action {
    public final Map<String, String> params = new LinkedHashMap<>();

    public Action addParam(String key, String value) {
        params.put(key, value);
        return this;
    }
}
