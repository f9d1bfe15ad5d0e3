package com.appbrain;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppBrain ad SDK, which no registry serves. It shows no ads; its remote settings
 * are empty here, so every key reads null unless a test puts a value.
 */
public class AppBrain {

    private static final Map<String, String> settings = new HashMap<String, String>();

    public static void init(Context context) {
    }

    public static Map<String, String> getSettings() {
        return settings;
    }
}
