/*
 * Prints a readable trace of the app's start and of scripted plugin calls for a person to inspect,
 * with no assertions. printEffects runs after start-up and after every call: it reports only what
 * is new since its last run and answers it, pressing a new dialog's positive button and granting a
 * requested permission, so the next line meets a settled app. At the end the files under .snap are
 * listed.
 */
package com.draranex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draranex.common.Storage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the app as Android does, prints what the screen holds, then plays the web
 * app's calls from -Dcalls=FILE, one "Service action [json args]" a line.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSnapClient
{
    /**
     * Counts of JavaScript statements and calendar events already printed; printEffects starts
     * from them, so each one is printed once.
     */
    private int jsPrinted;
    private int eventsPrinted;
    /**
     * Last dialog and permission request printed, compared by identity so each is handled once.
     */
    private AlertDialog dialogPrinted;
    private ShadowActivity.PermissionsRequest askPrinted;
    private SnapHost.DeviceCalendar calendar;

    @Test
    public void start() throws Exception
    {
        SnapHost host = new SnapHost();
        // Registered after the host is built, so calendar inserts during start-up do not reach it.
        calendar = SnapHost.DeviceCalendar.register();
        View splash = host.activity.findViewById(R.id.splash_screen);
        System.out.println("Loaded: " + shadowOf(host.webView()).getLastLoadedUrl());
        System.out.println("Splash shown: " + (splash != null && splash.getVisibility() == View.VISIBLE));
        System.out.print("Stored settings:\n" + Storage.getInstance().getAsString(new String[0]));
        printEffects(host);

        String calls = System.getProperty("calls");
        if (calls == null)
        {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls)))
        {
            // At most three parts, so JSON arguments keep their spaces: "SnapNative callNative
            // [32, \"\"]" splits into service, action and the whole array. A blank line gives one
            // part and is skipped like a # line.
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2 || parts[0].startsWith("#"))
            {
                continue;
            }
            System.out.println("> " + line.trim());
            try
            {
                // A line without arguments calls with an empty array.
                CallbackContext answer = host.call(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
                System.out.println((answer.isError() ? "Error: " : "Answer: ") + answer.getAnswer());
            }
            catch (Exception e)
            {
                // Failures are printed and the loop goes on with the next line.
                System.out.println("Failed: " + e);
            }
            printEffects(host);
        }
        System.out.println("Files under " + host.activity.getFilesDir() + ":");
        printFiles(new File(host.activity.getFilesDir(), ".snap"));
    }

    private static void printFiles(File file)
    {
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children)
        {
            // The child's path is cut at the index of ".snap" in the parent's path, which the
            // child's path starts with, so .../files/.snap/cc prints as ".snap/cc/".
            System.out.println("  " + child.getPath().substring(file.getPath().indexOf(".snap")) + (child.isFile() ? " (" + child.length() + " bytes)" : "/"));
            printFiles(child);
        }
    }

    /** Prints new JavaScript, a new dialog (then presses its positive button) and started activities. */
    private void printEffects(SnapHost host)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != dialogPrinted)
        {
            dialogPrinted = dialog;
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("Dialog: " + (shadow.getTitle().length() > 0 ? shadow.getTitle() + ": " : "") + shadow.getMessage());
            if (dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
            {
                System.out.println("Pressed: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                host.idle();
            }
        }
        ShadowActivity.PermissionsRequest ask = shadowOf(host.activity).getLastRequestedPermission();
        if (ask != null && ask != askPrinted)
        {
            askPrinted = ask;
            System.out.println("Permissions asked (code " + ask.requestCode + "), granted: " + Arrays.toString(ask.requestedPermissions));
            // Permissions are granted in the application first, then the result is delivered; a
            // new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
            int[] granted = new int[ask.requestedPermissions.length];
            host.activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        }
        for (; eventsPrinted < calendar.events.size(); eventsPrinted++)
        {
            System.out.println("Calendar event: " + calendar.events.get(eventsPrinted));
        }
        List<String> js = host.js();
        for (; jsPrinted < js.size(); jsPrinted++)
        {
            System.out.println("JavaScript: " + js.get(jsPrinted));
        }
        // Started activities are checked on both the activity and the application, since either
        // may start one.
        printStarted(shadowOf(host.activity).getNextStartedActivity());
        printStarted(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void printStarted(Intent intent)
    {
        // Follows EXTRA_INTENT from each intent to the one it wraps, printing the whole chain.
        for (; intent != null; intent = intent.getParcelableExtra(Intent.EXTRA_INTENT))
        {
            System.out.println("Activity started: " + intent);
            Bundle extras = intent.getExtras();
            for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0]))
            {
                if (!key.equals(Intent.EXTRA_INTENT))
                {
                    Object value = extras.get(key);
                    // String arrays are printed by content; other values use their own toString.
                    System.out.println("  " + key + " = " + (value instanceof String[] ? Arrays.toString((String[]) value) : value));
                }
            }
        }
    }
}
