/*
 * Stand-in for Apache Cordova's CordovaWebView: wraps an android.webkit.WebView, forwards page
 * load errors to the activity and hands JavaScript statements to the page.
 */
package org.apache.cordova;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebView
{
    public static final String TAG = "CordovaWebView";

    private final CordovaActivity activity;
    private final WebView webView;

    public CordovaWebView(final CordovaActivity activity)
    {
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                activity.onReceivedError(errorCode, description, failingUrl);
            }
        });
    }

    public View getView()
    {
        return webView;
    }

    public void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    /**
     * Evaluates the statement in the page on the UI thread; any thread may call this.
     */
    public void sendJavascript(final String js)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Log.d(TAG, js);
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
