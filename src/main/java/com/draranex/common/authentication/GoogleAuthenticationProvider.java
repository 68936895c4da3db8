/*
 * Registers the user with the JS runtime, using the first Google account on the device as the
 * username and a random per-install UUID as the password. beginAuthenticate does its work at most
 * once while the class is loaded, because a static flag is shared by all instances. It reads the
 * organization key from Storage, stores the username there, then calls registerUser. Startup never
 * triggers it on its own.
 */
package com.draranex.common.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.draranex.common.JSRuntime;
import com.draranex.common.Storage;

import java.util.UUID;

public class GoogleAuthenticationProvider extends BaseAuthenticationProvider implements AuthenticationProvider
{
	public GoogleAuthenticationProvider(Activity activity)
	{
		super(activity);
	}
	
	public boolean shouldAuthenticateOnStart()
	{
		return false;
	}
	
	public void beginAuthenticate()
	{
	    Log.d("Snap","Google authentication provider");
	    
	    // The flag is set before any check that can fail, so a missing account is not retried on
	    // later calls.
	    if(hasAttemptedConnect)
	        return;
	    hasAttemptedConnect = true;

		Storage storage = Storage.getInstance();
		
		String organizationKey = storage.getOrganizationKey();
		String username = getUserName();
        
        if(username == null)
        {
            Log.e("Snap","Failed to get Google account on phone");
            return;
        }
        
		// A random secret made once for this install and kept in the app's private preferences.
		SharedPreferences secure = getActivity().getSharedPreferences("snapsecure", Activity.MODE_PRIVATE);
		String password = secure.getString("google_password", null);
		if(password == null)
		{
			password = UUID.randomUUID().toString();
			// commit writes synchronously, so the secret is saved before it is used.
			secure.edit().putString("google_password", password).commit();
		}
		
        storage.setUserName(username);
		JSRuntime.getInstance().registerUser(organizationKey, username, password);
	}
	
	private String getUserName()
	{	    
	    AccountManager accountManager = (AccountManager)getActivity().getSystemService(Activity.ACCOUNT_SERVICE);
	    Account[] accounts = accountManager.getAccounts();
	    for(Account a : accounts)
	    {
	        // Returns the first matching account in AccountManager's order, or null when none
	        // match.
	        if(a.type.equalsIgnoreCase("com.google"))
	            return a.name;
	    }

	    return null;
	}
	
	private static boolean hasAttemptedConnect = false;
}
