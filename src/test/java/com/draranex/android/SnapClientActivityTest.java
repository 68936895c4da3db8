/*
 * Robolectric tests of the client activity's start-up: the loaded page and splash, stored
 * configuration and device values, the log and cache folders, notification checks on resume,
 * alerts for storage and page-load failures, and moving data out of the older external folder.
 */
package com.draranex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.draranex.common.Storage;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SnapClientActivityTest
{
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startLoadsThePageWithConfigurationDeviceValuesLogAndFolders()
    {
        SnapHost host = new SnapHost();
        File snap = new File(host.activity.getFilesDir(), ".snap");
        // The expected log file is named after the local date in yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        assertTrue(app instanceof SnapClient);
        assertEquals("file:///android_asset/www/index.html", shadowOf(host.webView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.splash_screen).getVisibility());
        assertEquals("Html", Storage.getInstance().get("SupportType"));
        assertEquals(Build.MODEL, Storage.getInstance().get("device.model"));
        assertTrue(new File(snap, "logs/" + today + ".log").isFile());
        assertTrue(new File(snap, "cc").isDirectory() && new File(snap, "tmp").isDirectory());
    }

    @Test
    public void eachResumeChecksNotifications()
    {
        SnapHost host = new SnapHost();
        // setup() already resumed once, so one more pause and resume should give exactly 2
        // notification checks.
        host.controller.pause().resume();

        assertEquals(2, Collections.frequency(host.js(), "snap.callJavascript('JSCheckNotifications','');"));
    }

    @Test
    public void storageThatCannotBeMadeGivesAnAlertThatFinishes() throws Exception
    {
        File blocker = new File(app.getFilesDir(), "blocker");
        new File(app.getFilesDir(), ".snap").mkdirs();
        Files.write(blocker.toPath(), new byte[0]);
        // .snap/cc becomes a link to a path under a regular file, so the cache folder can never be
        // created as a directory.
        Files.createSymbolicLink(new File(app.getFilesDir(), ".snap/cc").toPath(), new File(blocker, "cc").toPath());

        SnapHost host = new SnapHost();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("inability to create temporary storage"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the queued main-looper work that the button press started, after which the
        // activity should be finishing.
        host.idle();

        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void pageLoadErrorShowsAnAlert()
    {
        SnapHost host = new SnapHost();
        // The WebViewClient is called directly with error code -2; the alert text is the
        // description, " in ", then the failing URL.
        shadowOf(host.webView()).getWebViewClient().onReceivedError(host.webView(), -2, "net::ERR_FAILED", "file:///x.html");

        assertEquals("net::ERR_FAILED in file:///x.html", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void legacyDataMovesToInternalStorage() throws Exception
    {
        File legacy = new File(app.getExternalFilesDir(null), ".snap");
        new File(legacy, "cc/sub").mkdirs();
        // Files sit at the cache root and one folder deeper, showing that relative paths are kept
        // in the move and that the old folder is then deleted.
        Files.write(new File(legacy, "cc/a1_2.dat").toPath(), "old".getBytes());
        Files.write(new File(legacy, "cc/sub/b.dat").toPath(), "sub".getBytes());

        SnapHost host = new SnapHost();

        assertEquals("old", new String(Files.readAllBytes(new File(host.activity.getFilesDir(), ".snap/cc/a1_2.dat").toPath())));
        assertEquals("sub", new String(Files.readAllBytes(new File(host.activity.getFilesDir(), ".snap/cc/sub/b.dat").toPath())));
        assertFalse(legacy.exists());
    }

    @Test
    public void legacyFolderWithoutACacheIsRemovedAtStart()
    {
        File legacy = new File(app.getExternalFilesDir(null), ".snap");
        // An empty external .snap folder, with nothing to move, must still be deleted at start.
        legacy.mkdirs();

        new SnapHost();

        assertFalse(legacy.exists());
    }
}
