/*
 * Holds a server response whose data field is Base64 text and writes the decoded bytes to a file
 * path. save returns true only when data is non-empty, the write and flush succeed, and the stream
 * then closes without error.
 */
package com.renvovia.plugins.snapNative;

import android.util.Base64;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

class GetPublishedContentServerResponse
{
	public boolean isCompressed;
	public String data;
	
	public boolean isCompressed()
	{
		return isCompressed;
	}
	
	public boolean save(String path)
	{
		// With null or empty data no file is opened or created.
		if(data == null || data.length() == 0)
			return false;
		
		// Malformed Base64 makes decode throw IllegalArgumentException, which is not caught here.
		byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
		FileOutputStream fos = null;
		boolean saved = false;

		try
		{
			fos = new FileOutputStream(path);
			fos.write(decodedBytes, 0, decodedBytes.length);
			fos.flush();
			saved = true;
		}
		catch (IOException e)
		{
			Log.e("Snap", "Failed to close file: " + path, e);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					// a failed close counts as a failed save
					Log.e("Snap", "Failed to close file: " + path, e);
					return false;
				}
			}
		}
		
		return saved;
	}
}
