/*
 * Android helpers that report whether a network is active, whether external storage is mounted,
 * and whether that storage has more than 262,144 bytes free.
 */
package com.calbeza.businessobject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;

public class Utils {
	public boolean isInternetAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only checks that an active network is reported, not that it is connected.
		if (cm.getActiveNetworkInfo() == null) {
			return false;

		} else {
			return true;
		}

	}
	public boolean isSdCardPresent() {

		boolean isSdPresent = android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		return isSdPresent;
	}


	public boolean sdCardFreeSpace()
	{
		long spaceNeeded = 256*1024;

		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

		@SuppressWarnings("deprecation")
		boolean isSpaceFree =  ((long) statFs.getBlockSize() * statFs.getAvailableBlocks()) > spaceNeeded;

		return isSpaceFree;

	}
}
