/*
 * Registers with the JS runtime using a username and password already held in Storage under the
 * UserName and Password keys, plus the stored organization key. A static flag makes only the first
 * beginAuthenticate call do the work.
 */
package com.draranex.common.authentication;

import android.app.Activity;
import android.util.Log;

import com.draranex.common.JSRuntime;
import com.draranex.common.Storage;

public class ProvisionedAuthenticationProvider extends BaseAuthenticationProvider implements AuthenticationProvider
{
	public ProvisionedAuthenticationProvider(Activity activity)
	{
		super(activity);
	}
	
	public void beginAuthenticate()
	{
	    Log.d("Snap","Provisioned authentication provider");
	    
	    if(hasAttemptedConnect)
	        return;
	    
	    hasAttemptedConnect = true;

		Storage storage = Storage.getInstance();
		
		String username = storage.get(PropertyListConstants.USERNAME);
		String password = storage.get(PropertyListConstants.PASSWORD);
		String organizationKey = storage.getOrganizationKey();
		
		// The stored username is written back through setUserName before registration, as the
		// Google and Machine providers do.
		storage.setUserName(username);
		JSRuntime.getInstance().registerUser(organizationKey, username, password);
	}
	
	public boolean shouldAuthenticateOnStart()
	{
		return false;
	}
	
	private static boolean hasAttemptedConnect = false;
}
