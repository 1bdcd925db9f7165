/*
 * Keeps the SDK's string settings in one shared map that any thread may read or write.
 */
package app.login.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's key-value settings handed down by its back-end (such as "difftime").
 */
public class ConfigCenter {
    private static final ConfigCenter INSTANCE = new ConfigCenter();
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        // ConcurrentHashMap does not accept null values, so a null value clears the key instead,
        // and getValue then returns null for it.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
