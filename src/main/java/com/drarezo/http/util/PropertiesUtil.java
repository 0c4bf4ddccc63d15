package com.drarezo.http.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A properties table read from the app's assets (UTF-8); a missing asset gives an empty table.
 */
public class PropertiesUtil {
    private final Properties properties = new Properties();

    public static PropertiesUtil fromAsset(Context context, String name) {
        PropertiesUtil util = new PropertiesUtil();
        try (InputStream in = context.getAssets().open(name)) {
            util.properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // no such asset: no entries
        }
        return util;
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
