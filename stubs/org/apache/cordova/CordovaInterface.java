/*
 * Stand-in for Apache Cordova's CordovaInterface: what the host hands each plugin.
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface
{
    Activity getActivity();
}
