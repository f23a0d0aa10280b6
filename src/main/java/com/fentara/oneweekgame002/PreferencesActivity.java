package com.fentara.oneweekgame002;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings tab (index 3 of TabHostActivity). The sound settings go to the default
 * SharedPreferences, which GameManager reads through TweetPreferences; the other entries restart
 * the game, open the help and request the unlock purchase. In debug mode preferences_debug adds
 * a restart from a chosen day and the puzzle test menu.
 */
public class PreferencesActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
		PurchaseManager.PurchaseCallback {

	public void onInventory(boolean isPurchased) {
	}

	public void onPurchase(boolean isPurchased) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameManager gm = GameManager.getInstance();
		addPreferencesFromResource(R.xml.preferences);
		findPreference("restartGame").setOnPreferenceClickListener(this);
		findPreference("purchase").setOnPreferenceClickListener(this);

		if (gm.mDebugMode) {
			addPreferencesFromResource(R.xml.preferences_debug);
			findPreference("restartGameDebug").setOnPreferenceClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		GameManager gm = GameManager.getInstance();
		// GameManager reads the settings only at start-up, so they are reloaded on every change
		// and applied to the music that is playing now.
		gm.loadSharedPreferences();
		if (gm.disableBGM) {
			gm.stopBGM();
		}
		gm.changeBGMLevel();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("restartGame")) {
			askRestartGame();
		}
		else if (key.equals("restartGameDebug")) {
			askRestartDay();
		}
		else if (key.equals("purchase")) {
			GameManager gm = GameManager.getInstance();
			if (gm.mPurchaseManager == null) {
				gm.mPurchaseManager = new PurchaseManager(this);
			}
			gm.mPurchaseManager.requestPurchaseUnlock(this, this);
		}
		return true;
	}

	private void askRestartGame() {
		// Yes/No dialog; Yes starts the game over from day 1.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.alert_title_restart_game);
		alertDialogBuilder.setMessage(R.string.alert_restart_game);
		alertDialogBuilder.setPositiveButton(R.string.alert_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GameManager gm = GameManager.getInstance();
						gm.resetGameManager();
						openStart();
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.alert_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Nothing to do.
					}
				});
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.create().show();
	}

	private void askRestartDay() {
		// Days 1 to 7; the chosen day starts with the items of the days before it.
		String[] days = new String[7];
		for (int i = 0; i < days.length; i++) {
			days[i] = "Day " + (i + 1);
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.restartDay);
		alertDialogBuilder.setItems(days,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GameManager gm = GameManager.getInstance();
						gm.restartFromDayDebug(which + 1);
						openStart();
					}
				});
		alertDialogBuilder.create().show();
	}

	/** Back to the title screen as EndingActivity does; finishing this tab closes the tabs. */
	private void openStart() {
		Intent intent = new Intent(this, StartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|
						Intent.FLAG_ACTIVITY_NEW_TASK|
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GameManager gm = GameManager.getInstance();
		// The billing helper takes the result of the purchase flow started from this tab.
		if (!gm.mPurchaseManager.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
