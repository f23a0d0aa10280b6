/*
 * Shows the current day's title image and closes itself four seconds after it comes on screen. The
 * image is decoded once in onCreate. Each resume plays the music and starts a new timer, and each
 * pause cancels it, so the full four seconds restart after every resume.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class DayStartActivity extends Activity {

	Timer mTimer = null;
	Handler mHandler = new Handler();
	ImageView mBackView = null;
	private Bitmap backTexture = null;
	public final BitmapFactory.Options bmpopt = new BitmapFactory.Options();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		System.gc();

		setContentView(R.layout.daystart);
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();

		mBackView = (ImageView)findViewById(R.id.imageView1);

		AssetManager as= this.getAssets();
		InputStream ins = null;
		try {
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			// The day number picks the file, e.g. day 2 loads gamedata/image/title/title2.jpg.
			ins = as.open("gamedata/image/title/" + String.format("title%d.jpg", nToday));
			backTexture = BitmapFactory.decodeStream(ins,null,bmpopt);
			ins.close();
		}
		catch (OutOfMemoryError e) {
			return;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		mBackView.setImageBitmap(backTexture);
	}

	@Override
	protected void onDestroy() {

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
		
    	super.onDestroy();
    	System.gc();
    }
	
	@Override
	public void onPostResume() {
    	super.onPostResume();

		// 音楽をならす
		GameManager gm = GameManager.getInstance();	
		gm.playBGM(this, 7, true);

		
        // Timer開始
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() { 
            @Override
            public void run() {
                // The timer task runs on the timer's own thread, so finish is posted through the
                // Handler, which was created with the activity on the main thread.
                mHandler.post(new Runnable() {public void run() {
                	finish();
                }});
            }}, 4000); 		
	}

	@Override
	protected void onPause() {
		// The timer starts again on the next resume.
		mTimer.cancel();
		super.onPause();
	}

}
