/*
 * Decides at startup whether crash reporting runs and keeps that choice in step with a boolean in
 * the default shared preferences. onCreate registers this object as a preference listener, reads
 * "acra.enable" (true when absent) and initialises ErrorReporter with the stored context. Later
 * changes to that key, such as those written by setCrashReportEnable, re-initialise or disable the
 * reporter through onSharedPreferenceChanged. The two getInstance methods keep separate singletons
 * but share one static context, so getInstance(Context) must run before onCreate or any preference
 * access.
 */
package lanlemex.lance.angela.parent.applications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

import lanlemex.lance.angela.parent.reporters.ErrorReporter;
import lanlemex.lance.angela.parent.utils.TimeUtil;

public class CrashApplication implements SharedPreferences.OnSharedPreferenceChangeListener {
	protected static final String LOG_TAG = "ACRA";
	public static final String PREF_ENABLE_ACRA = "acra.enable";
	public static final String RES_BUTTON_CANCEL = "RES_BUTTON_CANCEL";
	public static final String RES_BUTTON_REPORT = "RES_BUTTON_REPORT";
	public static final String RES_BUTTON_RESTART = "RES_BUTTON_RESTART";
	public static final String RES_DIALOG_ICON = "RES_DIALOG_ICON";
	public static final String RES_DIALOG_TEXT = "RES_DIALOG_TEXT";
	public static final String RES_DIALOG_TITLE = "RES_DIALOG_TITLE";
	public static final String RES_EMAIL_SUBJECT = "RES_EMAIL_SUBJECT";
	public static final String RES_EMAIL_TEXT = "RES_EMAIL_TEXT";
	private static CrashApplication sInstanceHasContext = null;
	private static CrashApplication sInstanceNoContext = null;

	/**
	 * Builds a per-call log path under external storage in gotye.cache/log, named by the current
	 * local time string plus ".txt"; missing directories are created, but the file itself is not.
	 */
	public static File getCrashReportFile() {
		File logDir = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/gotye.cache/log/");
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		return new File(logDir.getAbsoluteFile() + "/"
				+ TimeUtil.currentLocalTimeString() + ".txt");
	}

	public static CrashApplication getInstance() {
		if (sInstanceNoContext == null) {
			sInstanceNoContext = new CrashApplication();
		}
		return sInstanceNoContext;
	}

	public static CrashApplication getInstance(Context context) {
		if (sInstanceHasContext == null) {
			sInstanceHasContext = new CrashApplication(context);
		}
		// Overwrites the static context on every call, even after the instance exists, so both
		// singletons use the latest caller's context.
		mContext = context;
		return sInstanceHasContext;
	}

	private CrashApplication() {
	}

	private CrashApplication(Context context) {
		mContext = context;
	}

	private static Context mContext;

	public SharedPreferences getACRASharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Returns an empty Bundle; none of the resource keys above are filled in.
	 */
	public Bundle getCrashResources() {
		Bundle result = new Bundle();
		return result;
	}

	private void initAcra() {
		Log.d(LOG_TAG, "ACRA is enabled for " + mContext.getPackageName()
				+ ",intializing...");
		ErrorReporter errorReporter = ErrorReporter.getInstance();
		errorReporter.init(mContext);
	}

	public boolean isCrashReportEnableByDefault() {
		return true;
	}

	public void onCrashed(Thread t, Throwable e) {
	}

	public void onCreate() {
		SharedPreferences crashReportPrefs = getACRASharedPreferences();
		// Registered before reading so later writes to the key are caught; no change is seen
		// before onCreate has run.
		crashReportPrefs.registerOnSharedPreferenceChangeListener(this);
		boolean reportEnable = true;
		// A stored value of the wrong type makes getBoolean throw; the catch keeps the true
		// default.
		try {
			reportEnable = crashReportPrefs.getBoolean(PREF_ENABLE_ACRA,
					isCrashReportEnableByDefault());
		} catch (Exception e) {
		}
		if (reportEnable) {
			initAcra();
		} else {
			Log.d(LOG_TAG, "ACRA is disabled for " + mContext.getPackageName()
					+ ".");
		}
	}

	public void onRestart() {
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (PREF_ENABLE_ACRA.equals(key)) {
			Boolean reportEnable = true;
			try {
				reportEnable = sharedPreferences.getBoolean(key,
						isCrashReportEnableByDefault());
			} catch (Exception e) {

			}
			if (reportEnable) {
				initAcra();
			} else {
				ErrorReporter.getInstance().disable();
			}
		}
	}

	public void setCrashReportEnable(boolean enable) {
		SharedPreferences sp = getACRASharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_ENABLE_ACRA, enable);
		// commit writes synchronously and notifies registered listeners, so
		// onSharedPreferenceChanged applies the new setting at once.
		editor.commit();
	}
}
