/*
 * Stand-in for the ironSource mediation SDK 7.x (not served in the 7.x API by any registry): only
 * the members that this project calls, enough to let its code run. Not the real SDK.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

/**
 * The configuration that ironSource's dashboard gives an ad unit of a custom adapter.
 */
public class AdData {
    private final Map<String, Object> configuration;

    public AdData(Map<String, Object> configuration) {
        this.configuration = configuration;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }

    public String getString(String key) {
        Object value = configuration.get(key);
        return value instanceof String ? (String) value : null;
    }
}
