// Stand-in for longevitysoft's plist Dict (not served): the keys and values of a plist <dict>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> configMap = new HashMap<>();

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    /** The string under key, or null when the key is absent. */
    public String getConfiguration(java.lang.String key) {
        return (String) configMap.get(key);
    }

    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        String value = getConfiguration(key);
        return value == null ? defaultValue : value;
    }
}
