package com.fentara.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the app store's billing service, which cannot be had in this build. It answers as a
 * store where nothing has been paid for: setup works, the inventory holds nothing and every
 * purchase ends unpaid. No store screen is ever started, so no activity result belongs to it.
 * Only test code may answer otherwise, through a subclass handed to the purchase manager.
 */
public class IabHelper {
	// Store response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/** owned holds the product ids the store has on record for this player. */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, List<String> owned);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, String sku);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(String sku, IabResult result);
	}

	public IabHelper(Context context) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new ArrayList<String>());
	}

	/**
	 * The store would show its purchase screen for result with requestCode and answer through
	 * handleActivityResult. There is no store here, so the purchase ends at once, unpaid.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store in this build, nothing was bought."), sku);
	}

	/**
	 * Returns true only for the result of a purchase screen this helper started; it starts none.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(String sku, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(sku, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, null));
	}

	public static String getResponseDesc(int code) {
		switch (code) {
		case 0: return "OK";
		case 1: return "User Canceled";
		case 2: return "Unknown";
		case 3: return "Billing Unavailable";
		case 4: return "Item unavailable";
		case 5: return "Developer Error";
		case 6: return "Error";
		case 7: return "Item Already Owned";
		case 8: return "Item not owned";
		case -1001: return "Remote exception during initialization";
		case -1002: return "Bad response received";
		case -1003: return "Purchase signature verification failed";
		case -1004: return "Send intent failed";
		case -1005: return "User cancelled";
		case -1006: return "Unknown purchase response";
		case -1007: return "Missing token";
		case -1008: return "Unknown error";
		case -1009: return "Subscriptions not available";
		case -1010: return "Invalid consumption attempt";
		default: return "Unknown";
		}
	}
}
