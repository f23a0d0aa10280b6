package com.fentara.oneweekgame002;

import android.app.Activity;
import android.app.AlertDialog;

import com.fentara.util.IabHelper;
import com.fentara.util.IabResult;

import java.util.List;

/**
 * Buys the unlock and candies through the billing helper. The manager lives in the GameManager
 * singleton and outlives the screens: each screen binds itself (activity and callback) in onStart,
 * and results go to the screen bound when they arrive.
 */
public class PurchaseManager {
	static final String SKU_UNLOCK = "unlock";
	static final String SKU_CANDY = "candy";
	// Request code of the store's purchase screen; a result with it belongs to the billing helper.
	static final int RC_PURCHASE = 10001;
	// One candy purchase gives the game's starting number of hints.
	static final int CANDY_HINTS = 5;

	public interface PurchaseCallback {
		void onInventory(boolean owned);
		void onPurchase(boolean success);
	}

	// Created with the manager and never released, because the screens call it without a null
	// check for as long as the manager exists.
	public IabHelper mBillingHelper;
	boolean mBillingSupported = false;
	Activity mActivity = null;
	PurchaseCallback mCallback = null;

	public PurchaseManager(Activity activity) {
		mBillingHelper = new IabHelper(activity.getApplicationContext());
		mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				mBillingSupported = result.isSuccess();
				// A screen that bound itself while setup was running gets its inventory now.
				if (mBillingSupported && mCallback != null) {
					queryInventory();
				}
			}
		});
	}

	public void requestPurchaseUnlock(Activity activity, PurchaseCallback cb) {
		requestPurchase(activity, cb, SKU_UNLOCK);
	}

	public void requestPurchaseCandy(Activity activity, PurchaseCallback cb) {
		requestPurchase(activity, cb, SKU_CANDY);
	}

	/**
	 * activity starts the store's purchase screen and so receives its result, which it hands to
	 * mBillingHelper.handleActivityResult.
	 */
	void requestPurchase(Activity activity, PurchaseCallback cb, String sku) {
		mActivity = activity;
		mCallback = cb;
		if (!mBillingSupported) {
			showBillingNotSupported();
			cb.onPurchase(false);
			return;
		}
		mBillingHelper.launchPurchaseFlow(activity, sku, RC_PURCHASE, mPurchaseFinishedListener);
	}

	public void onStartActivity(Activity activity, PurchaseCallback cb) {
		mActivity = activity;
		mCallback = cb;
		if (mBillingSupported) {
			queryInventory();
		}
	}

	public void onResumeActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * onStopActivity and onDestroyActivity carry no activity and arrive after the next screen has
	 * bound itself, so only a binding whose screen is finishing or destroyed is released.
	 */
	public void onStopActivity() {
		releaseClosedActivity();
	}

	public void onDestroyActivity() {
		releaseClosedActivity();
	}

	void releaseClosedActivity() {
		if (mActivity != null && (mActivity.isFinishing() || mActivity.isDestroyed())) {
			mActivity = null;
			mCallback = null;
		}
	}

	void queryInventory() {
		mBillingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, List<String> owned) {
				boolean unlocked = result.isSuccess() && owned.contains(SKU_UNLOCK);
				if (unlocked) {
					setPurchased();
				}
				if (mCallback != null) {
					mCallback.onInventory(unlocked);
				}
				// A candy bought but not yet consumed (the game stopped in between) is credited now.
				if (result.isSuccess() && owned.contains(SKU_CANDY)) {
					mBillingHelper.consumeAsync(SKU_CANDY, mConsumeFinishedListener);
				}
			}
		});
	}

	final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, String sku) {
			if (result.isFailure()) {
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
					showBillingNotSupported();
				}
				reportPurchase(false);
			}
			else if (SKU_UNLOCK.equals(sku)) {
				setPurchased();
				reportPurchase(true);
			}
			else {
				// Candies are consumable: they count only once the store has consumed them, and
				// then they can be bought again.
				mBillingHelper.consumeAsync(sku, mConsumeFinishedListener);
			}
		}
	};

	final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(String sku, IabResult result) {
			if (result.isSuccess()) {
				GameManager.getInstance().addHintRest(CANDY_HINTS);
			}
			reportPurchase(result.isSuccess());
		}
	};

	void setPurchased() {
		GameManager gm = GameManager.getInstance();
		if (!gm.isPurchased) {
			gm.isPurchased = true;
			gm.savePreferences();
		}
	}

	void reportPurchase(boolean success) {
		if (mCallback != null) {
			mCallback.onPurchase(success);
		}
	}

	void showBillingNotSupported() {
		if (mActivity == null) {
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		alertDialogBuilder.setTitle(R.string.billing_not_supported_title);
		alertDialogBuilder.setMessage(R.string.billing_not_supported_message);
		alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.create().show();
	}
}
