/*
 * Values from the build are read on each call, and the version name comes from the package
 * manager, null if the package lookup fails. The state and refresh time hold only what was last
 * set, so they read as null and 0 until a widget sets them.
 */
package mobi.evnevik.android.thermometer.bean;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The application. It holds the five values that each widget report sends: the device model, the
 * Android release, the app's version name, the state set last and the refresh time set last.
 */
public class AppData extends Application {

	private String state;
	private long refreshTime;

	public String getV1() {
		return Build.MODEL;
	}

	public String getV2() {
		return Build.VERSION.RELEASE;
	}

	public String getV3() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getV4() {
		return state;
	}

	public long getV5() {
		return refreshTime;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}
}
