/*
 * Stand-in for Apache Cordova's CordovaPlugin: the base of the plugins that the web app calls.
 * The host sets cordova before it calls execute.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin
{
    public CordovaInterface cordova;

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        return false;
    }
}
