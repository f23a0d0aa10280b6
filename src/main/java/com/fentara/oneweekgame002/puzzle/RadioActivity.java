/*
 * Runs a three-dial number lock shown over a faded background scene. onCreate loads the background
 * and resets GameManager.mRadioNum. onStartView shows the board, builds the three digit views and
 * the OK button. Taps on the board are scaled back to board-image pixels and raise or lower one
 * dial, with wrap-around. Pressing OK stores the combined three-digit number in GameManager. The
 * puzzle clears only for the right number under the right game state; any other press closes the
 * activity.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

import java.io.IOException;
import java.io.InputStream;

public class RadioActivity extends PuzzleActivity {
	// resources
	private Bitmap[] m_numberTexture = new Bitmap[3];
	private ImageView[] m_NumberView = new ImageView[3];
	
	private Bitmap m_okTexture = null;
	private ImageButton m_okButton = null;
	
	private Bitmap backTexture = null;
	private ImageView m_backView = null;
	
	/**
	 * Offsets below are written in units 2.4 times smaller than the board image: dividing by this
	 * value multiplies by 2.4, so an offset of 76 becomes 182.4 board pixels before mBackScale
	 * turns it into screen pixels.
	 */
	double iPhoneScale = 1.0/2.4;
	
	// variable
	public int m_nNum1 = 0;
	/**
	 * m_nNum1, m_nNum2 and m_nNum3 hold the left, middle and right dial digits. The changeNum
	 * methods keep each in 0–9, and OK combines them as hundreds, tens and units.
	 */
	public int m_nNum2 = 0;
	public int m_nNum3 = 0;
	
	@Override
	public int getPuzzleID() {
		GameManager gm = GameManager.getInstance();
		// The radio ID is reported only on day 2; on any other day this returns 0.
		if (gm.getToday() == 2) {
			return GameManager.PUZZLE_2_RADIO;
		} else {
			return 0;
		}
	}
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.radio);
		mainLayout = (RelativeLayout) findViewById(R.id.radio_view);
		m_backView = (ImageView) findViewById(R.id.radio_back);
		
		try {
			// bmpopt is shared by every decode here, so the 16-bit RGB_565 config is set again
			// before each one; it uses half the memory of the default 32-bit format.
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			try (InputStream is = getAssets().open("gamedata/image/scene/scene02_0_0.jpg")) {
				backTexture = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		} catch (OutOfMemoryError e) {
			// When memory runs out, the background is not attached and mRadioNum keeps its
			// previous value.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_backView.setImageBitmap(backTexture);
		m_backView.setAlpha(70);
		
		GameManager gm = GameManager.getInstance();
		// Reset on each creation, so a combination entered on an earlier visit does not carry
		// over.
		gm.mRadioNum = 0;
	}
	
	public void myPlayBGM() {}
	
	/**
	 * Each view is removed and its drawable cleared before its bitmap is recycled, so no view is
	 * left pointing at a recycled bitmap.
	 */
	protected void onDestroy() {
		for (int i=0; i<3; i++) {
			if (m_NumberView[i] != null) {
				mainLayout.removeView(m_NumberView[i]);
				m_NumberView[i].setImageDrawable(null);
				m_NumberView[i] = null;
				m_numberTexture[i].recycle();
				m_numberTexture[i] = null;
			}
		}
		
		if (m_okButton != null) {
			mainLayout.removeView(m_okButton);
			m_okButton.setImageDrawable(null);
			m_okButton = null;
			m_okTexture.recycle();
			m_okTexture = null;
		}
		
		if (m_backView != null) {
			mainLayout.removeView(m_backView);
			m_backView.setImageDrawable(null);
			m_backView = null;
			if (backTexture != null) backTexture.recycle();
			backTexture = null;
		}
		
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Builds dial nPos (0 left, 1 middle, 2 right), always starting on the 0 image to match the
	 * initial digit value. Its margins are measured from the board's top-left corner.
	 */
	private void setNumberView(int nPos) {
		double marginLeft = m_boardPos.x;
		double marginTop = m_boardPos.y;
		
		try {
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			try (InputStream is = getAssets().open("gamedata/image/puzzle/radionum0.png")) {
				m_numberTexture[nPos] = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		} catch (OutOfMemoryError e) {
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		m_NumberView[nPos] = new ImageView(this);
		m_NumberView[nPos].setImageBitmap(m_numberTexture[nPos]);
		m_NumberView[nPos].setScaleType(ImageView.ScaleType.FIT_START);
		
		switch (nPos) {
			case 0:
			{
				// Example: dial 0 sits 76×2.4 = 182.4 board pixels in from the board's left edge,
				// which falls inside the 180–307 column onTouch uses for this dial.
				marginLeft += 76/iPhoneScale*mBackScale;
				marginTop += 158/iPhoneScale*mBackScale;
			}
			break;
			
			case 1:
			{
				marginLeft += 135/iPhoneScale*mBackScale;
				marginTop += 158/iPhoneScale*mBackScale;
			}
			break;
			
			case 2:
			{
				marginLeft += 193/iPhoneScale*mBackScale;
				marginTop += 158/iPhoneScale*mBackScale;
			}
			break;
		}
		
		// The view is the bitmap size scaled by mBackScale, the same factor applied to the
		// margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			(int)(m_numberTexture[nPos].getWidth()*mBackScale), (int)(m_numberTexture[nPos].getHeight()*mBackScale));
		params.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		params.setMargins((int)marginLeft, (int)marginTop, 0, 0);
		m_NumberView[nPos].setLayoutParams(params);
		mainLayout.addView(m_NumberView[nPos]);
	}
	
	private void setOkButton() {
		try {
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			try (InputStream is = getAssets().open("gamedata/image/puzzle/radiobtn.png")) {
				m_okTexture = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		} catch (OutOfMemoryError e) {
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		m_okButton = new ImageButton(getApplicationContext());
		m_okButton.setBackgroundDrawable(new BitmapDrawable(m_okTexture));
		m_okButton.setScaleType(ImageView.ScaleType.FIT_START);
		
		// Centred horizontally, e.g. a 1080-wide layout and a 400-wide image at scale 1 give
		// (1080-400)/2 = 340. Vertically it sits 280×2.4 = 672 board pixels below the board top,
		// just under the decrement band that ends at 670.
		double marginLeft = (int)(mainLayout.getWidth() - m_okTexture.getWidth()*mBackScale)/2;
		double marginTop = m_boardPos.y + 280/iPhoneScale*mBackScale;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			(int)(m_okTexture.getWidth()*mBackScale), (int)(m_okTexture.getHeight()*mBackScale));
		params.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		params.setMargins((int)marginLeft, (int)marginTop, 0, 0);
		m_okButton.setLayoutParams(params);
		mainLayout.addView(m_okButton);
		
		m_okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GameManager gm = GameManager.getInstance();
				// Digits 6, 2 and 3 give 6*100 + 2*10 + 3 = 623. The value stays in GameManager
				// even when the answer is wrong.
				gm.mRadioNum = m_nNum1*100 + m_nNum2*10 + m_nNum3;
				
				// Clearing also needs day 2, all three sheet items held and the radio not yet
				// cleared.
				if (gm.getToday() == 2 &&
					gm.mRadioNum == 623 &&
					gm.itemState.contains(GameManager.ItemState.sheet1) &&
					gm.itemState.contains(GameManager.ItemState.sheet2) &&
					gm.itemState.contains(GameManager.ItemState.sheet3) &&
					!gm.gameState2.contains(GameManager.GameState2.clearRadio)) {
					onClear();
				} else {
					finish();
				}
			}
		});
	}
	
	public void onStartView() {
		// add views
		showBoard("radio.png", -1, -1);
		
		// Dial changes come only from taps on the board image, handled in onTouch.
		m_boardView.setOnTouchListener(this);
		
		for (int i=0; i<3; i++)
			setNumberView(i);
		
		setOkButton();
	}
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	// logic process
	void changeNumber(int nPos, int num) {
		// The old bitmap is detached and recycled before the new digit image is decoded into the
		// same slot.
		GameManager.getInstance().playSound(this, 19);
		
		try {
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			m_NumberView[nPos].setImageDrawable(null);
			m_numberTexture[nPos].recycle();
			// The file name is radionum plus the digit, so num must be 0–9; the changeNum methods
			// ensure this.
			try (InputStream is = getAssets().open("gamedata/image/puzzle/"+String.format("radionum%d.png", num))) {
				m_numberTexture[nPos] = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		} catch (OutOfMemoryError e) {
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_NumberView[nPos].setImageBitmap(m_numberTexture[nPos]);
	}
	
	void changeNum1(int num) {
		// Wraps around: 9+1 = 10 becomes 0 and 0-1 = -1 becomes 9, so the dial cycles endlessly.
		if (num < 0) num = 9;
		m_nNum1 = num > 9 ? 0 : num;
		changeNumber(0, m_nNum1);
	}
	
	void changeNum2(int num) {
		// Same wrap rule as changeNum1, applied to the middle dial.
		if (num < 0) num = 9;
		m_nNum2 = num > 9 ? 0 : num;
		changeNumber(1, m_nNum2);
	}
	
	void changeNum3(int num) {
		// Same wrap rule, applied to the right dial.
		if (num < 0) num = 9;
		m_nNum3 = num > 9 ? 0 : num;
		changeNumber(2, m_nNum3);
	}
	
	/**
	 * Only ACTION_UP on the board acts. Returning true for every event keeps the board receiving
	 * the event stream, so the ACTION_UP arrives.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v == m_boardView && event.getAction() == MotionEvent.ACTION_UP) {
			// Dividing by mBackScale gives board-image pixels. In each dial's column, the band y
			// 280–370 above the digit raises it and the band y 580–670 below lowers it.
			int downX = (int)(event.getX()/mBackScale);
			int downY = (int)(event.getY()/mBackScale);
			
			if (downX > 180 && downY > 280 && downX < 307 && downY < 370) {
				changeNum1(m_nNum1+1);
			} else if (downX > 180 && downY > 580 && downX < 307 && downY < 670) {
				changeNum1(m_nNum1-1);
			} else if (downX > 318 && downY > 280 && downX < 456 && downY < 370) {
				changeNum2(m_nNum2+1);
			} else if (downX > 318 && downY > 580 && downX < 456 && downY < 670) {
				changeNum2(m_nNum2-1);
			} else if (downX > 466 && downY > 280 && downX < 586 && downY < 370) {
				changeNum3(m_nNum3+1);
			} else if (downX > 466 && downY > 580 && downX < 586 && downY < 670) {
				changeNum3(m_nNum3-1);
			}
		}
		return true;
	}
	
	/**
	 * The clear is recorded, the three sheets are consumed and the state is saved before
	 * super.onClear runs.
	 */
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState2.add(GameManager.GameState2.clearRadio);
		gm.itemState.remove(GameManager.ItemState.sheet1);
		gm.itemState.remove(GameManager.ItemState.sheet2);
		gm.itemState.remove(GameManager.ItemState.sheet3);
		gm.savePreferences();
		
		super.onClear();
	}
}
