/*
 * Support screen whose content is chosen by the "SupportType" value in Storage, compared ignoring
 * case: "Html" renders SupportHtml in the WebView, "Url" opens SupportUrl, and anything else opens
 * a fixed mailto address. Mailto URLs become a send-mail chooser, after which the activity
 * finishes; other URLs load in the WebView.
 */
package com.draranex.android;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.webkit.WebView;

import com.draranex.common.Storage;

public class SnapSupportActivity extends Activity
{
    private WebView webView;

    private static final String SUPPORT_TYPE_HTML = "Html";
    private static final String SUPPORT_TYPE_URL = "Url";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_message);

        webView = findViewById(R.id.messageWebView);
    }

    @Override
    public void onStart()
    {
        // The choice is made on every onStart, so returning to the screen reloads it.
        super.onStart();

        Storage s = Storage.getInstance();
        String supportType = s.get("SupportType");
        if (supportType.equalsIgnoreCase(SUPPORT_TYPE_HTML))
        {
            webView.loadData(s.get("SupportHtml"), "text/html", null);
        }
        else if (supportType.equalsIgnoreCase(SUPPORT_TYPE_URL))
        {
            loadUrl(s.get("SupportUrl"));
        }
        else
        {
            loadUrl("mailto:help@support.example");
        }
    }

    private void loadUrl(String url)
    {
        if (url.startsWith("mailto:"))
        {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            MailTo mt = MailTo.parse(url);

            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
            // Falls back to a fixed subject when the mailto URL has none, as with the default
            // address.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "Android client help" : mt.getSubject());
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            finish();
        }
        else
        {
            webView.loadUrl(url);
        }
    }
}
