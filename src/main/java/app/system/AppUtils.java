/*
 * Static helpers that query the running app and device: the process name, whether a package is
 * installed and its version, network availability, the Android ID, system properties read by
 * reflection, layout direction and file URIs, plus a country code to flag emoji converter. The
 * methods are independent; the only mutable state they share is cachedProcessName, which
 * getProcessName fills and then returns on later calls.
 */
package app.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

import androidx.core.content.FileProvider;

import app.support.Logger;

public class AppUtils {


	public static final Logger log = Logger.create(Logger.xorDecode(""));
	/**
	 * Null means no lookup has produced a name yet. If /proc yields an empty string and the
	 * fallback also finds nothing, the empty string stays cached and later calls return it at once
	 * without retrying.
	 */
	public static String cachedProcessName = null;

	public static int initCount = 0;

	public static String getProcessName(Context context) {
		if (cachedProcessName != null) {
			return cachedProcessName;
		}

		BufferedReader reader = null;
		try {
			// ISO-8859-1 maps each byte of the cmdline file to exactly one char, so decoding
			// cannot fail on any byte.
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/" + android.os.Process.myPid()
							+ "/cmdline"), "iso-8859-1"));
			StringBuilder processName = new StringBuilder();
			int c;
			// read() returns -1 at end of file and 0 at the NUL that ends the first argument, so
			// only that argument is kept: the bytes "app:remote" followed by NUL yield
			// "app:remote".
			while ((c = reader.read()) > 0) {
				processName.append((char) c);
			}
			cachedProcessName = processName.toString();
		} catch (IOException e) {
			log.errorThrowable(e);

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// Ignore IOException
				}
			}
		}
		// Reached when the read threw (value still null) or produced nothing; the running-process
		// list is scanned for our pid, and with no match the value is returned unchanged.
		if (TextUtils.isEmpty(cachedProcessName)) {
			log.warn("Fail to get process name by /proc/{pid}/cmdline, fallback to list all process mode!");
			int pid = android.os.Process.myPid();

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
				if (lists != null) {
					for (ActivityManager.RunningAppProcessInfo process : lists) {
						if (process.pid == pid) {
							cachedProcessName = process.processName;
							break;
						}
					}
				}
			}


		}
		return cachedProcessName;
	}


	public static boolean isPackageInstalled(Context context,
			String packageName) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		if (pm == null) {
			return false;
		}
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Check whether network is available.
	 * 
	 * @return If network available, return true, else return false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id;
	}

	/**
	 * 获取系统属性值.
	 * 
	 * @param prop 属性名.
	 * @return 属性值.
	 */
	public static String getSystemProperty(String prop) {
		String value = null;
		try {
			// SystemProperties is not in the public SDK, so its static get(String) is looked up
			// and invoked by reflection; any failure is logged and null returned.
			Class systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			value = (String) get.invoke(null, prop);
		} catch (Exception e) {
			log.errorThrowable(e);
		}
		return value;
	}

	/**
	 * 根据Android系统定义的国家编码来返回对应国家的国旗字符串.
	 * 
	 * @param countryCode Android 返回的国家编码.
	 * @return 对应该国家的国旗字符串.
	 */
	public static String countryCodeToFlag(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return null;
		}

		countryCode = countryCode.toUpperCase();

		// Regional indicator letters start at U+1F1E6 for 'A', so each letter is shifted by its
		// distance from 'A': "us" becomes "US", 'U' (0x55) gives 0x1F1FA and 'S' (0x53) gives
		// 0x1F1F8, a pair shown as a flag. Only two chars are read; a one-char code makes the
		// second codePointAt throw.
		int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;//'A' => 0x1F1E6
		int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
		return new String(Character.toChars(firstLetter))
				+ new String(Character.toChars(secondLetter));
	}

	public static VersionInfo getVersionInfo(Context context,
			String packageName) {
		VersionInfo versionInfo = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			versionInfo = new VersionInfo();
			versionInfo.versionCode = packageInfo.versionCode;
			versionInfo.versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.errorThrowable(e);
		}
		return versionInfo;
	}

	public static boolean isRtlLayout(Context context) {
		return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	public static Uri getFileUri(Context context, File file,
			boolean useContentProvider) {
		if (file == null) {
			return null;
		}
		Uri uri;
		// Content URIs are used only when asked for and on API 24 or higher; the authority,
		// package name plus ".core.fileProvider", must match a FileProvider declared for the app
		// or getUriForFile throws.
		if (useContentProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context
					.getPackageName() + ".core.fileProvider", file);
		} else {
			uri = Uri.fromFile(file);
		}

		return uri;
	}

	public static class VersionInfo {
		public int versionCode;
		public String versionName;
	}
}
