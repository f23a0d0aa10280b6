/*
 * Shows two help images one after another, moving to the next on each tap and closing after the
 * last. showNext loads the image for the current counter through loadFront, which recycles the
 * previous bitmap first, then moves the counter on. The third call finishes the activity.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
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

public class HelpActivity extends Activity implements OnTouchListener {

	private int m_count = 0;
	private ImageView m_messageView = null;
	private Bitmap bmpFront = null;
    final BitmapFactory.Options bmpopt = new BitmapFactory.Options();

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
		
        // レイアウト初期化
		setContentView(R.layout.help);
		m_messageView = (ImageView)findViewById(R.id.imgHelp);
		m_messageView.setOnTouchListener(this);
		
		showNext();
	}
	
	@Override
	protected void onDestroy() {
		// メッセージビューを空にする
		m_messageView.setImageBitmap(null);
		if(bmpFront!=null){
			bmpFront.recycle();
			bmpFront = null;
		}
		
    	super.onDestroy();
    	System.gc();
    }
	
	private void loadFront(int index) {
		// 前の画像を解放する
		if (bmpFront != null) {
			bmpFront.recycle();
			bmpFront = null;
		}

		// ヘルプ画像をロードする
		AssetManager as= this.getAssets();
		InputStream ins = null;
		try {
			// The file number is one more than the index, e.g. index 0 loads help1.png.
			ins = as.open("gamedata/image/help/" + String.format("help%d.png",index+1));
			bmpFront = BitmapFactory.decodeStream(ins);
			ins.close();
		}
		catch (OutOfMemoryError e) {
			// If loading fails, bmpFront stays null and the view is left empty.
			return;
		}
		catch (IOException e) {
			// On a read failure bmpFront stays null and the view shows no image.
			e.printStackTrace();
		}		
	}
	
	
	private void showNext() {
		// Counts 0 and 1 show help1 and help2, and at 2 the screen closes.
		if (m_count > 1) {
			finish();
		}
		else {
			loadFront(m_count);
            m_messageView.setImageBitmap(bmpFront);
			m_count++;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_UP) {
			showNext();
		}
		// Returning true consumes ACTION_DOWN so the view keeps receiving the touch and ACTION_UP
		// arrives.
		return true;
	}
}
