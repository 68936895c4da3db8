/*
 * Robolectric harness that starts SnapClientActivity and drives Cordova plugins from tests.
 * Plugins are found in the config resource, created by reflection and cached per service. Each
 * call runs a plugin on a separate looper thread while the test thread keeps the main looper
 * moving, tears down a finishing activity and answers new dialogs, so calls that block on the UI
 * still return. DeviceCalendar records the events a test inserts.
 */
package com.draranex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Android and Cordova's host for the app: launches SnapClientActivity as the launcher does,
 * makes plugins as res/xml/config.xml registers them and calls them off the main thread.
 */
public class SnapHost
{
    public final ActivityController<SnapClientActivity> controller;
    public final SnapClientActivity activity;
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();
    /**
     * Looper thread playing Cordova's bridge thread; it is started only after setup, so the
     * activity's start-up runs before any plugin call.
     */
    private final HandlerThread bridge = new HandlerThread("JavaBridge");

    public SnapHost()
    {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(SnapClientActivity.class, launch).setup();
        activity = controller.get();
        bridge.start();
    }

    public WebView webView()
    {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Every statement the web view got, oldest first. */
    public List<String> js()
    {
        List<String> statements = new ArrayList<>();
        // The list is rebuilt from the log on each call, so callers keep a count of entries
        // already seen to find the new ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CordovaWebView.TAG))
        {
            statements.add(item.msg);
        }
        return statements;
    }

    public CordovaPlugin plugin(String service) throws Exception
    {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin != null)
        {
            return plugin;
        }
        XmlResourceParser xml = activity.getResources().getXml(R.xml.config);
        String feature = null;
        // Remembers the name of the latest feature tag; a later tag whose name attribute is
        // android-package gives, in its value attribute, the class for that feature.
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next())
        {
            if (event != XmlResourceParser.START_TAG)
            {
                continue;
            }
            if (xml.getName().equals("feature"))
            {
                feature = xml.getAttributeValue(null, "name");
            }
            else if (service.equals(feature) && "android-package".equals(xml.getAttributeValue(null, "name")))
            {
                // The plugin class needs a public no-argument constructor; reflection failures
                // propagate to the caller.
                plugin = (CordovaPlugin) Class.forName(xml.getAttributeValue(null, "value")).getConstructor().newInstance();
                // The cordova field is set to a lambda returning this activity, which is how the
                // plugin reaches it.
                plugin.cordova = () -> activity;
                plugins.put(service, plugin);
                return plugin;
            }
        }
        throw new IllegalArgumentException("No plugin registered for " + service);
    }

    /**
     * Calls the plugin on a bridge thread with its own looper, as Cordova does, while the main
     * looper runs; a finished activity is destroyed, and a dialog that the call waits on has its
     * positive button pressed.
     */
    public CallbackContext call(String service, final String action, String jsonArgs) throws Exception
    {
        final CordovaPlugin plugin = plugin(service);
        final JSONArray args = new JSONArray(jsonArgs);
        final CallbackContext callback = new CallbackContext();
        // One-element array so the posted lambda can hand an exception back; the latch marks that
        // execute has returned.
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Only a dialog newer than this one counts as raised by the call.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        new Handler(bridge.getLooper()).post(() -> {
            try
            {
                plugin.execute(action, args, callback);
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
            done.countDown();
        });
        // Waits in 10 ms slices, idling the main looper each time, so work the plugin posts to the
        // main thread runs while the bridge thread waits on it.
        while (!done.await(10, TimeUnit.MILLISECONDS))
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.isFinishing() && !activity.isDestroyed())
            {
                // The full teardown runs the stop and destroy callbacks; the isDestroyed check
                // keeps it from running twice.
                controller.pause().stop().destroy();
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The button is pressed only while the bridge thread is WAITING, that is blocked, so a
            // dialog shown while the plugin is still running is left alone until it blocks.
            if (dialog != before && dialog != null && dialog.isShowing() && bridge.getState() == Thread.State.WAITING)
            {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        idle();
        if (failure[0] != null)
        {
            // The plugin's exception is rethrown on the test thread after idling, so its queued
            // effects have already run.
            throw failure[0];
        }
        return callback;
    }

    /** Runs what is queued on the main looper and on the bridge's. */
    public void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(bridge.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's calendar: one visible calendar, id 7, keeping the events inserted into it. */
    public static class DeviceCalendar extends ContentProvider
    {
        public final List<ContentValues> events = new ArrayList<>();

        public static DeviceCalendar register()
        {
            // Registered under the calendar authority, so resolver calls on CalendarContract URIs
            // reach this provider.
            return Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the Calendars URI queried with the single argument "1", as Calendar's
            // visible-calendar lookup does, gets the row; every other query gets an empty cursor.
            if (uri.equals(CalendarContract.Calendars.CONTENT_URI) && Arrays.equals(selectionArgs, new String[]{"1"}))
            {
                cursor.addRow(new Object[]{7L});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            events.add(values);
            // The returned id is the count after adding, so the first insert gives id 1.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }
}
