/*
 * Loads the JSON config from the app's assets into one process-wide MarsConfig; loadConfig must
 * run before getConfig, which throws until then. Both methods lock the class, so a read never sees
 * a load half done, and each later load replaces the tree.
 */
package com.torsavio.sdk.model;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Holds the config that loadConfig read from the app's assets.
 */
public final class MarsConfigManager {
    private static final String CONFIG_FILE = "mars_config.json";
    private static MarsConfig config;

    private MarsConfigManager() {
    }

    /** Throws IllegalStateException until loadConfig has succeeded. */
    public static synchronized MarsConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("mars config not loaded");
        }
        return config;
    }

    public static synchronized MarsConfig loadConfig(Activity activity) {
        // The reader and its asset stream are closed either way; a failed read becomes an
        // unchecked exception, while a Gson parse error escapes as is and leaves the previous
        // config in place.
        try (Reader reader = new InputStreamReader(activity.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, MarsConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
        return config;
    }
}
