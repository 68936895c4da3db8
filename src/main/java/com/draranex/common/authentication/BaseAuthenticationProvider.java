/*
 * Base for authentication providers: keeps the activity they act for and formats a network
 * interface's hardware address for subclasses.
 */
package com.draranex.common.authentication;

import android.app.Activity;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;

public abstract class BaseAuthenticationProvider
{
	private final Activity activity;

	public BaseAuthenticationProvider(Activity activity)
	{
		this.activity = activity;
	}

	protected Activity getActivity()
	{
		return activity;
	}

	/**
	 * The hardware address of the named interface as upper-case hex pairs joined by ':', or null
	 * when there is none.
	 */
	protected String getMACAddress(String interfaceName)
	{
		try
		{
			NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
			// getByName gives null for an unknown name, and an interface may have no hardware
			// address; both cases end as null.
			byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
			if(address == null)
				return null;

			StringBuilder mac = new StringBuilder();
			for(byte b : address)
			{
				if(mac.length() > 0)
					mac.append(':');
				// Example: bytes 0x0A and 0xFF give "0A:FF"; %02X prints a negative byte as its
				// unsigned two hex digits.
				mac.append(String.format("%02X", b));
			}
			return mac.toString();
		}
		catch (SocketException e)
		{
			Log.e("Snap", "Failed to read the address of " + interfaceName);
			return null;
		}
	}
}
