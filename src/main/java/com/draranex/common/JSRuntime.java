/*
 * Sends action statements to the web app and reads values from it through whichever
 * JavascriptCallback was set last. The storage and registration helpers URL-encode each value and
 * pack them as key=value; pairs before calling callJavascript.
 */
package com.draranex.common;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The bridge from native code to the web app. Statements go to the runtime that the main
 * activity sets; while none is set, nothing is sent and nothing can be read.
 */
public class JSRuntime {

    private static JSRuntime instance;

    private JavascriptCallback runtime;

    public static synchronized JSRuntime getInstance() {
        if (instance == null) {
            instance = new JSRuntime();
        }
        return instance;
    }

    public void setRuntime(JavascriptCallback runtime) {
        this.runtime = runtime;
    }

    /**
     * Sends snap.callJavascript('<action>','<params>'); params go in as given, null as empty.
     */
    public void callJavascript(JSActionType action, String params) {
        // Reading the field once into a local means a runtime cleared between the check and the
        // call cannot cause a null dereference.
        JavascriptCallback callback = runtime;
        if (callback == null) {
            return;
        }
        // params goes inside single quotes unescaped; values from the encoding helpers cannot
        // break out, because URLEncoder turns ' into %27 and ; into %3B.
        callback.sendJavascript(String.format("snap.callJavascript('%s','%s');", action.name(), params == null ? "" : params));
    }

    public void setInStorage(String key, String value) {
        // Example: key "a b" and value "x;y" give "key=a+b;value=x%3By;".
        callJavascript(JSActionType.JSSetInStorage, "key=" + encode(key) + ";value=" + encode(value) + ";");
    }

    public void removeFromStorage(String key) {
        callJavascript(JSActionType.JSRemoveFromStorage, "key=" + encode(key) + ";");
    }

    public void registerUser(String organizationKey, String userName, String password) {
        callJavascript(JSActionType.JSRegisterUser, "organizationKey=" + encode(organizationKey) + ";userName=" + encode(userName) + ";password=" + encode(password) + ";");
    }

    public String getDefaultContentUrl() {
        return evaluate("snap.defaultContentUrl");
    }

    public String getDefaultPostHandler() {
        return evaluate("snap.defaultPostHandler");
    }

    public boolean isConnected() {
        // Only the exact text "true" counts; a null answer or no runtime gives false.
        return "true".equals(evaluate("snap.isConnected"));
    }

    private String evaluate(String key) {
        JavascriptCallback callback = runtime;
        return callback == null ? null : callback.evaluateJavascript(key);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Snap", "Failed to encode parameter");
            return "";
        }
    }
}
