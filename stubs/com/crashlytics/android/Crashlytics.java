/*
 * Stand-in for Crashlytics (a crash-reporting service that can't be had here): it keeps the user identifier and the
 * keyed values that the app sets, which a crash report would carry.
 */
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static String userIdentifier;
    private static final Map<String, String> values = new HashMap<>();

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    /**
     * Values are only stored here and nothing reads or sends them, whereas Crashlytics attaches
     * them to crash reports.
     */
    public static void setString(String key, String value) {
        values.put(key, value);
    }
}
