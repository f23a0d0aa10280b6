package com.fentara.oneweekgame002;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The default SharedPreferences file that PreferencesActivity writes and GameManager reads
 * (disableSound, disableBGM, disableTweetBGM, soundLevel, bgmLevel).
 */
public class TweetPreferences {
	private static Context sContext;

	/** GameManager hands the application context on before it reads the settings. */
	static void init(Context appContext) {
		sContext = appContext;
	}

	public static SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(sContext);
	}
}
