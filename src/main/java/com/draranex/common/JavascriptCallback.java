package com.draranex.common;

/**
 * What JSRuntime needs from the page host: values read from the web app and statements sent to
 * it. The main activity implements it.
 */
public interface JavascriptCallback {

    /**
     * Reads a named web app value, such as snap.isConnected, as text.
     */
    String evaluateJavascript(String key);

    void sendJavascript(String js);
}
