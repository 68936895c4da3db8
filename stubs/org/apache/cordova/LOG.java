/*
 * Stand-in for Apache Cordova's LOG: writes to android.util.Log.
 */
package org.apache.cordova;

import android.util.Log;

public class LOG
{
    public static void e(String tag, String message)
    {
        Log.e(tag, message);
    }
}
