/*
 * Placeholder provider: it logs that it was chosen, registers nothing, and never authenticates on
 * startup.
 */
package com.draranex.common.authentication;

import android.app.Activity;
import android.util.Log;

public class SimpleAuthenticationProvider extends BaseAuthenticationProvider implements AuthenticationProvider
{
	public SimpleAuthenticationProvider(Activity activity)
	{
		super(activity);
	}
	
	public boolean shouldAuthenticateOnStart()
	{
		return false;
	}
	
	public void beginAuthenticate()
	{
	    Log.d("Snap","Simple authentication provider");
		// do nothing here for now
	}
}
