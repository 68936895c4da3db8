/*
 * Stand-in for Apache Cordova's CordovaActivity, the host program that this app plugs into.
 * It makes a CordovaWebView in onCreate, sets it as the content and loads URLs into it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

/**
 * onReceivedError is empty here, whereas Cordova's shows an error page or dialog.
 */
public class CordovaActivity extends Activity
{
    protected CordovaWebView appView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appView = new CordovaWebView(this);
        setContentView(appView.getView());
    }

    public void loadUrl(String url)
    {
        appView.loadUrl(url);
    }

    /**
     * Called by the web view when a page fails to load.
     */
    public void onReceivedError(int errorCode, String description, String failingUrl)
    {
    }
}
