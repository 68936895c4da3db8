/*
 * Robolectric tests of the support screen: stored HTML shown as page data, a URL support type
 * loaded in the web view, and other types handed to a mail app.
 */
package com.draranex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.draranex.common.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapSupportActivityTest
{
    private SnapSupportActivity open(String type, String url)
    {
        // Settings are written before the activity is built, so its creation reads them.
        Storage.getInstance().set("SupportType", type);
        Storage.getInstance().set("SupportUrl", url);
        return Robolectric.buildActivity(SnapSupportActivity.class).setup().get();
    }

    private static WebView page(SnapSupportActivity support)
    {
        return (WebView) support.findViewById(R.id.messageWebView);
    }

    @Test
    public void sendEmailWithNothingOpensTheSupportHtml() throws Exception
    {
        SnapHost host = new SnapHost();
        host.call("SnapNative", "callNative", "[32,\"\"]");
        Intent opened = shadowOf(host.activity).getNextStartedActivity();

        // The intent the plugin call started is fed into a new support activity, as Android would
        // deliver it.
        SnapSupportActivity support = Robolectric.buildActivity(SnapSupportActivity.class, opened).setup().get();

        assertEquals(Storage.getInstance().get("SupportHtml"), shadowOf(page(support)).getLastLoadData().data);
    }

    @Test
    public void urlTypeLoadsTheSupportUrl()
    {
        assertEquals("https://help.example/", shadowOf(page(open("url", "https://help.example/"))).getLastLoadedUrl());
    }

    @Test
    public void otherTypesMailTheDefaultAddressAndMailtoUrlsKeepTheirSubject()
    {
        SnapSupportActivity support = open("Email", null);
        // The started intent carries the mail intent under EXTRA_INTENT, so the recipients and
        // subject are read from the inner one.
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Android client help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // After handing off to mail, the support screen closes itself.
        assertTrue(support.isFinishing());

        support = open("Url", "mailto:desk@corp.example?subject=Need%20help");
        mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"desk@corp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The %20 in the mailto subject comes out decoded as a space.
        assertEquals("Need help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
