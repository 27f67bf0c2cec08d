package com.cyvavo.wplib;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class Utils {

	/**
	 * Honeycomb (API 11) ou plus, sur un ecran large ou plus grand
	 */
	public static boolean isHoneycombTablet(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& (context.getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
