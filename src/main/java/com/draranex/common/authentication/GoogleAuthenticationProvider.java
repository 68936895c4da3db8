package com.draranex.common.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.util.Log;

import com.draranex.common.JSRuntime;
import com.draranex.common.Storage;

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
        
		String password = getMACAddress("eth0");
		
        storage.setUserName(username);
		JSRuntime.getInstance().registerUser(organizationKey, username, password);
	}
	
	private String getUserName()
	{	    
	    AccountManager accountManager = (AccountManager)getActivity().getSystemService(Activity.ACCOUNT_SERVICE);
	    Account[] accounts = accountManager.getAccounts();
	    for(Account a : accounts)
	    {
	        if(a.type.equalsIgnoreCase("com.google"))
	            return a.name;
	    }

	    return null;
	}
	
	private static boolean hasAttemptedConnect = false;
}
