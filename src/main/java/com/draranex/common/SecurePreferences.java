package com.draranex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens and keeps the private SharedPreferences of the given name.
 */
public class SecurePreferences {

    private final SharedPreferences preferences;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        // MODE_PRIVATE keeps the file to this app; the same name always opens the same
        // preferences.
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }
}
