/*
 * Cordova plugin that passes key/value requests from the web layer to a shared Storage instance:
 * read a key, write a key and value, or remove a key. Storage is looked up on the first execute
 * call and reused afterwards.
 */
package com.renvovia.plugins.snapLocalStorage;

import android.util.Log;

import com.draranex.common.Storage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SnapLocalStorage extends CordovaPlugin {
	private Storage storage;
	public SnapLocalStorage() { 
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if(storage == null) {
			storage = Storage.getInstance();
		}
		
		if (action.equals("getFromStorage")) {
			// A missing first argument makes getString throw JSONException, which leaves execute
			// without any callback.
			String value = storage.get(args.getString(0));
			Log.d("SnapLocalStorage","getFromStorage "+args.getString(0)+" = "+value);
			callbackContext.success(value);
			return true;
		} else if(action.equals("setInStorage")) {
			Log.d("SnapLocalStorage","setInstorage "+args.getString(0)+" = "+args.getString(1));
			// Set and remove return true without calling success or error, so the web side gets no
			// reply for these actions.
			storage.setInNativeLayer(args.getString(0), args.getString(1)); 
			return true;
		} else if(action.equals("removeFromStorage")){
			storage.removeFromNativeLayer(args.getString(0));
			return true;
		}
		

		// Reached only when none of the three action names matched.
		callbackContext.error("invalid action " +  action);
		return false;
	}
}
