/*
 * Reads facts about the running app and device: the SDK level, package name, version name and
 * code, and display label. It also reports whether the default locale's language is other than
 * "zh" and whether a service with a given class name is running. Package lookups that fail are
 * rethrown as an unchecked RuntimeException.
 */
package com.fenrelia.koocan.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenrelia.koocan.app.CrashApplication;

import java.util.List;
import java.util.Locale;

public class AppUtil {
	private static String TAG = "AppUtil";

	public static int getSysVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getmPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersionNameCode(Context context) {
		String version = null;
		String packageName = context.getPackageName();
		try {
			version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("System fault!!!", e);
		}
		return version.trim();
	}

	public static String getAppVersionCode(Context context) {
		String version = null;
		String packageName = context.getPackageName();
		try {
			// The integer versionCode becomes its decimal string, so 12 becomes "12".
			version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("System fault!!!", e);
		}
		return version.trim();
	}

	public static String getAppName(Context context) {
		String str_name = null;
		try {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> pakageinfos = pm.getInstalledPackages(0);
			for (PackageInfo packageInfo : pakageinfos) {
				String packageName = packageInfo.applicationInfo.packageName;
				// Matches on the package of CrashApplication.mContext rather than on the context
				// argument; with no match the result stays null.
				if (packageName.toString().equals(CrashApplication.mContext.getPackageName())) {
					str_name = packageInfo.applicationInfo.loadLabel(pm).toString();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("System fault!!!", e);
		}
		return str_name;
	}

	public static boolean getLanguage() {
		String info = Locale.getDefault().getLanguage();

		// True for every language but "zh", so "en" gives true.
		return !"zh".equals(info);
	}

	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
				= activityManager.getRunningServices(Integer.MAX_VALUE);
		// Needs the fully qualified class name, since only an exact match sets the result.
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
			}
		}
		return isRunning;
	}

}
