/*
 * Shows the end-of-day clear screen: a background image for the current day loaded from assets,
 * and either a close button or a purchase button depending on whether the unlock has been bought.
 * Purchase state and the PurchaseManager live in the shared GameManager singleton, so this screen
 * creates that manager only when needed and forwards its start, resume, stop, destroy and
 * activity-result events to it. A successful purchase callback hides the purchase button and shows
 * the OK button. Each resume plays music, and on day 1 it also records in gameState1 that the
 * clear screen was shown and saves preferences.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class DayClearActivity extends Activity implements OnTouchListener, PurchaseManager.PurchaseCallback{

	ImageView mBackView = null;
	private Bitmap backTexture = null;
	private ImageView mDayBtn = null;
	private ImageView mOkBtn = null;
	private ImageView mPurchaseBtn = null;
	public final BitmapFactory.Options bmpopt = new BitmapFactory.Options();

	@Override
	public void onPurchase(boolean success) {
		// Only a successful purchase changes the screen; on failure the purchase button stays
		// visible and touchable, so the player can try again.
		if (success) {
			mOkBtn.setVisibility(View.VISIBLE);
			mDayBtn.setVisibility(View.INVISIBLE);
			mPurchaseBtn.setVisibility(View.INVISIBLE);
			// Removing the listener keeps a hidden purchase button from starting another purchase.
			mPurchaseBtn.setOnTouchListener(null);

		}
	}

	@Override
	public void onInventory(boolean success) {
	}



	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		System.gc();

		setContentView(R.layout.dayclear);
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();

		mBackView = (ImageView)findViewById(R.id.imageView1);

		AssetManager as= this.getAssets();
		InputStream ins = null;
		try {
			// RGB_565 stores two bytes per pixel instead of four, halving the memory for this
			// full-screen image.
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			// The day number picks the file, e.g. day 3 loads gamedata/image/clear/clear3.jpg.
			ins = as.open("gamedata/image/clear/" + String.format("clear%d.jpg", nToday));
			backTexture = BitmapFactory.decodeStream(ins,null,bmpopt);
			ins.close();
		}
		catch (OutOfMemoryError e) {
			// Returning here skips the button lookups, so the button fields stay null, which is
			// why onDestroy checks each one for null.
			return;
		}
		catch (IOException e) {
			// On a read failure backTexture stays null and the view shows no image.
			e.printStackTrace();
		}
		mBackView.setImageBitmap(backTexture);

		// OK
		mOkBtn = (ImageView)findViewById(R.id.okbtn);
		mOkBtn.setOnTouchListener(this);

		mDayBtn = (ImageView)findViewById(R.id.daybtn);
		mDayBtn.setOnTouchListener(this);

		mPurchaseBtn = (ImageView)findViewById(R.id.purchasebtn);

		if (gm.isPurchased) {
			// 購入済み: 購入ボタンをINVISIBLEにして、初日はDayボタン、それ以外はOKボタンをVISIBLEにする
			if (nToday == 1) {
				mOkBtn.setVisibility(View.INVISIBLE);
				mDayBtn.setVisibility(View.VISIBLE);
			}
			else {
				mOkBtn.setVisibility(View.VISIBLE);
				mDayBtn.setVisibility(View.INVISIBLE);
			}
			mPurchaseBtn.setVisibility(View.INVISIBLE);
		}
		else {
			// 未購入: 購入ボタンをVISIBLEにして、OKとDayボタンをINVISIBLEにする
			mOkBtn.setVisibility(View.INVISIBLE);
			mDayBtn.setVisibility(View.INVISIBLE);
			mPurchaseBtn.setVisibility(View.VISIBLE);
			mPurchaseBtn.setOnTouchListener(this);

			// Creating the manager here, before onStart runs, lets onStart connect it to this
			// activity.
			if (gm.mPurchaseManager == null) {
				gm.mPurchaseManager = new PurchaseManager(this);
			}
		}
	}

	@Override
	public void onPostResume() {
    	super.onPostResume();
		GameManager gm = GameManager.getInstance();	

		// 音楽をならす
		gm.playBGM(this, 7, true);
		gm.playSound(this, 21);

		// 初日のクリア画面を表示したことを記録する
		int nToday = gm.getToday();
		// Only day 1 records the flag and saves it.
		if (nToday == 1) {
			gm.gameState1.add(GameManager.GameState1.showDayClear);
			gm.savePreferences();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameManager gm = GameManager.getInstance();

		if (gm.mPurchaseManager != null) {
			gm.mPurchaseManager.onStartActivity(this, this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameManager gm = GameManager.getInstance();

		if (gm.mPurchaseManager != null) {
			gm.mPurchaseManager.onStopActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameManager gm = GameManager.getInstance();
		if (gm.mPurchaseManager != null) {
			gm.mPurchaseManager.onResumeActivity(this);
		}
	}

	@Override
    protected void onDestroy() {
		// タッチリスナーを解除する
		if (mDayBtn != null) {
			mDayBtn.setOnTouchListener(null);
		}
		if (mOkBtn != null) {
			mOkBtn.setOnTouchListener(null);
		}

		if (mPurchaseBtn != null) {
			mPurchaseBtn.setOnTouchListener(null);
		}

		// 背景ビューを空にする
		if (mBackView != null) {
			// The view is cleared before the bitmap is recycled so it never draws a recycled
			// bitmap.
			mBackView.setImageDrawable(null);
			if (backTexture != null) {
				backTexture.recycle();
				backTexture = null;
			}
		}

		GameManager gm = GameManager.getInstance();
		if (gm.mPurchaseManager != null) {
			gm.mPurchaseManager.onDestroyActivity();
		}

    	super.onDestroy();
    	System.gc();
    }
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_UP) {
			// Both the OK and Day buttons simply close this screen.
			if (v == mOkBtn || v == mDayBtn) {
				this.finish();	
			}
			else if (v == mPurchaseBtn) {
				GameManager gm = GameManager.getInstance();
				// The manager may still be null, so it is created on demand before the purchase
				// request.
				if (gm.mPurchaseManager == null) {
					gm.mPurchaseManager = new PurchaseManager(this);
				}

				gm.mPurchaseManager.requestPurchaseUnlock(this,this);
			}
		}
		// Returning true consumes every event, including ACTION_DOWN, so the view keeps receiving
		// the touch and ACTION_UP arrives.
		return true;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GameManager gm = GameManager.getInstance();
		// When the billing helper does not handle the result it returns false, and the result
		// falls through to the default handling.
		if (!gm.mPurchaseManager.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
