/*
 * Registers the device with the JS runtime, using its Android ID as the username and the eth0 MAC
 * address, looked up by the inherited helper, as the password. A static flag lets only the first
 * beginAuthenticate call proceed. The username is stored in Storage before registerUser is called.
 */
package com.draranex.common.authentication;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.draranex.common.JSRuntime;
import com.draranex.common.Storage;

public class MachineAuthenticationProvider extends BaseAuthenticationProvider implements AuthenticationProvider
{
	public MachineAuthenticationProvider(Activity activity)
	{
		super(activity);
	}
	
	public boolean shouldAuthenticateOnStart()
	{
		return false;
	}
	
	public void beginAuthenticate()
	{
	    Log.d("Snap","Machine authentication provider");
	    
	    if(hasAttemptedConnect)
	        return;
	    
	    hasAttemptedConnect = true;

		Storage storage = Storage.getInstance();
		
		String organizationKey = storage.getOrganizationKey();
		String username = getDeviceId();
		String password = getMACAddress();
		
        storage.setUserName(username);
		JSRuntime.getInstance().registerUser(organizationKey, username, password);
	}
	
	private String getMACAddress()
	{
		// Always reads the eth0 interface.
		return getMACAddress("eth0");
	}
	
	private final String getDeviceId()
	{
	    ContentResolver cr = getActivity().getContentResolver();
		// The Android ID is a per-device value kept in secure settings.
		return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
	}
	
	private static boolean hasAttemptedConnect = false;
}
