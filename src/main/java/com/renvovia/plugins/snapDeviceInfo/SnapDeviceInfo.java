/*
 * Cordova plugin that answers two actions from the web layer: the device model name and the
 * default display's size in pixels. Any other action sends an error to the callback and returns
 * false so Cordova treats it as unhandled.
 */
package com.renvovia.plugins.snapDeviceInfo;

import android.os.Build;
import android.util.DisplayMetrics;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SnapDeviceInfo extends CordovaPlugin {
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("getName")) {
			 String name = getName();
			 callbackContext.success(name);
	    }
		else if(action.equals("getResolution"))
		{
			 String resolution = getResolution();
			 callbackContext.success(resolution);
		}else {
	        callbackContext.error("invalid action " +  action);
	        return false;
	    }

	    return true;
	}
	
	private String getName() {
		return Build.MODEL;
	}
	
	private String getResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		// The metrics come from the default display of the plugin's current activity.
		cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width comes first, so a 1080 by 1920 display yields "1080,1920".
		return dm.widthPixels + "," + dm.heightPixels;
	}

}
