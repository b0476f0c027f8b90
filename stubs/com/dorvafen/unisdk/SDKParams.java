// Stand-in for the host framework's channel parameters (com.dorvafen.unisdk.SDKParams):
// a plain String key/value map.
package com.dorvafen.unisdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /** The value under key, or null when absent. */
    public String getString(String key) {
        return params.get(key);
    }
}
