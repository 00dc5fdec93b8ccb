package com.bradano.crackglasseffect;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/**
 * Messages for the user and the publisher's pages.
 */
public class HelperUI {

	public static void setWarningMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true, after warning the user, when external storage is not mounted.
	 */
	public static boolean getSDCardWarning(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		setWarningMessage(context.getResources().getString(R.string.warning_sdcard), context);
		return true;
	}

	public static String getFacebookPageURL(Context context) {
		return "https://www.facebook.com/sampledev";
	}

	public static String getInstagramPageURL(Context context) {
		return "https://www.instagram.com/sampledev";
	}
}
