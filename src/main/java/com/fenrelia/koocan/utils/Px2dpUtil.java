/*
 * Builds Android dimens resource XML that maps even pixel sizes from 0 to 1000 to dp or sp values
 * at a density of 2. It writes the XML to the error log under tag "cc" rather than to a file.
 */
package com.fenrelia.koocan.utils;

import android.util.Log;

public class Px2dpUtil {


	public static void px2dp() {
		float screenWidth = 720;
		float screenHeight = 1280;
		float screenInch = 5;


		float screenDensity = (float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / screenInch / 160;
		float density = 2;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (int i = 0; i <= 1000; i += 2) {
			// Each value is i / 2, so 250 becomes "125.0"; the cut keeps at most three decimals.
			String dp = i * 1f / density + "";
			if (dp.indexOf(".") + 4 < dp.length()) {
				dp = dp.substring(0, dp.indexOf(".") + 4);
			}
			// Every 100 pixels the buffer is logged and restarted, so the header appears only in
			// the first chunk and the closing tag only in the last.
			if (i != 0 && i % 100 == 0) {
				Log.e("cc", stringBuilder.toString());
				stringBuilder = new StringBuilder();
			}
			stringBuilder.append("<dimen name=\"px2dp_").append(i + "").append("px\">").append(dp).append("dp</dimen>\n");
		}

		stringBuilder.append("</resources>");
		Log.e("cc", stringBuilder.toString());

	}

	/**
	 * Produces the same output as px2dp, but with px2sp_ names and an sp unit.
	 */
	public static void px2sp() {
		float screenWidth = 720;
		float screenHeight = 1280;
		float screenInch = 5;
		float screenDensity = (float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / screenInch / 160;
		float density = 2;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (int i = 0; i <= 1000; i += 2 ) {
			String dp = i * 1f / density + "";
			if (dp.indexOf(".") + 4 < dp.length()) {
				dp = dp.substring(0, dp.indexOf(".") + 4);
			}
			if (i != 0 && i % 100 == 0) {
				Log.e("cc", stringBuilder.toString());
				stringBuilder = new StringBuilder();
			}
			stringBuilder.append("<dimen name=\"px2sp_").append(i + "").append("px\">").append(dp).append("sp</dimen>\n");
		}

		stringBuilder.append("</resources>");
		Log.e("cc", stringBuilder.toString());

	}
}
