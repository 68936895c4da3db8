/*
 * Drives the SnapDeviceInfo and SnapLocalStorage plugins through SnapHost.call, which takes a
 * plugin name, an action and a JSON argument array and returns the CallbackContext holding the
 * answer. Robolectric supplies the emulated activity, display and Build values that the expected
 * answers are read from.
 */
package com.renvovia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.DisplayMetrics;

import com.draranex.android.SnapHost;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
    @Test
    public void deviceInfoGivesNameAndResolutionAndRefusesOtherActions() throws Exception
    {
        SnapHost host = new SnapHost();
        DisplayMetrics metrics = new DisplayMetrics();
        // The expected resolution is read from the activity's default display, and the plugin must
        // answer it as "width,height", for example "320,470".
        host.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        assertEquals(Build.MODEL, host.call("SnapDeviceInfo", "getName", "[]").getAnswer());
        assertEquals(metrics.widthPixels + "," + metrics.heightPixels, host.call("SnapDeviceInfo", "getResolution", "[]").getAnswer());
        CallbackContext other = host.call("SnapDeviceInfo", "getColor", "[]");
        assertTrue(other.isError());
        assertEquals("invalid action getColor", other.getAnswer());
    }

    @Test
    public void localStorageSetsGetsAndRemovesWithoutTellingTheWebApp() throws Exception
    {
        SnapHost host = new SnapHost();

        host.call("SnapLocalStorage", "setInStorage", "[\"color\",\"blue\"]");
        assertEquals("blue", host.call("SnapLocalStorage", "getFromStorage", "[\"color\"]").getAnswer());
        host.call("SnapLocalStorage", "removeFromStorage", "[\"color\"]");
        assertNull(host.call("SnapLocalStorage", "getFromStorage", "[\"color\"]").getAnswer());
        // host.js() collects the statements sent to the page, and none of them may mention the
        // key, so storage changes stay invisible to the web app.
        assertFalse(host.js().toString().contains("color"));
        // An empty argument array has no key at index 0, so the JSONException escapes from call
        // instead of becoming an error answer.
        assertThrows(JSONException.class, () -> host.call("SnapLocalStorage", "getFromStorage", "[]"));
    }
}
