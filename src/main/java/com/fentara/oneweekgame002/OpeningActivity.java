/*
 * Shows three opening images in turn, advancing each time a touch is released, then starts
 * TabHostActivity and finishes. showNext loads image m_count, from opening1.png to opening3.png,
 * shows it and increments the count. Once the count reaches 3, the next release leaves the
 * activity.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class OpeningActivity extends Activity implements View.OnTouchListener {

	/**
	 * Number of images shown so far, from 0 to 3.
	 */
	private int m_count = 0;
	private ImageView m_messageView = null;
	private Bitmap bmpFront = null;

	final BitmapFactory.Options bmpopt = new BitmapFactory.Options();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;

        setContentView(R.layout.opening);

        m_messageView = (ImageView)findViewById(R.id.imgOpening);
        m_messageView.setOnTouchListener(this);
        
        showNext();
    }
    
    @Override
    protected void onDestroy() {
      	m_messageView.setImageBitmap(null);

        if (bmpFront != null) {
       	   bmpFront.recycle();
       	   bmpFront = null;
        }

    	super.onDestroy();
        System.gc();
    }
    
    private void loadFront(int index) {
 	   	// The previous image is recycled before the next is decoded, so only one is held.
 	   	if (bmpFront != null) {
 	   		bmpFront.recycle();
 	   		bmpFront = null;
 	   	}
	    try (InputStream ins = getAssets().open("gamedata/image/opening/" + String.format("opening%d.png", (index + 1)))) {
	 	   bmpFront = BitmapFactory.decodeStream(ins);
	 	   
	    } catch (OutOfMemoryError e) {
	    } catch (IOException e) {
	           e.printStackTrace();
	    }
    }

    private void showNext() {
		if (m_count >= 3) {
			Intent intent = new Intent(this, TabHostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			loadFront(m_count);
			m_messageView.setImageBitmap(bmpFront);
	   		m_count++;
		}
    }
    
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_UP:
            	showNext();
            	break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        // Returning true for every event, the press included, keeps the rest of the gesture, and
        // so the release, coming to this listener.
        return true;
    }
}
