package com.fentara.oneweekgame002;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

/**
 * Clear screen shown after a solved puzzle. The puzzle has already recorded its flag and finished,
 * so a tap only closes this screen and the scene behind picks up the flag when it resumes.
 */
public class QuizClearActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.quizclear);
	}

	/**
	 * The layout's views take no touches, so every tap ends up here. The screen closes when the
	 * finger is lifted.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
