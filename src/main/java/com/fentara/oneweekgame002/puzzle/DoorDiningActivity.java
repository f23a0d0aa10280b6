/*
 * A four-digit combination lock drawn over the board image. Taps on the board step a digit up or
 * down, wrapping within 0 to 9, and each step swaps in that digit's number image. The OK button
 * compares the four digit fields with 1, 2, 2, 5 and calls onClear or onMiss. onStartView builds
 * the views in a set order, and onDestroy detaches each created view and recycles its bitmap.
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

public class DoorDiningActivity extends PuzzleActivity {
	private Bitmap[] m_numberTexture = new Bitmap[4];
	/**
	 * Indexed by slot 0 to 3, left to right. A view slot stays null when decoding ran out of
	 * memory, and onDestroy skips such slots.
	 */
	private ImageView[] m_NumberView = new ImageView[4]; 

	private Bitmap m_okTexture = null;
	private ImageButton m_okButton = null;		// 확인 버튼

	/**
	 * Offsets below are divided by this ratio and then scaled by mBackScale, so 20 becomes 48 and
	 * 156 becomes 374.4 before scaling.
	 */
	double iPhoneScale = 400.0 / 960.0;
	
	@Override
	public int getPuzzleID() {
		return GameManager.PUZZLE_1_DOORDINING;
	}

	@Override
	public boolean isHintEnable() {	
		return true;
	}

	@Override
	public void onHint() {
		showHint(1040);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.puzzle);
		mainLayout = (RelativeLayout) findViewById( R.id.puzzle_view );
	}

	@Override
	protected void onDestroy() {
		// Each drawable is cleared before its bitmap is recycled, so no view is left holding a
		// recycled bitmap.
		for(int i = 0; i < 4; i++) {
			if(m_NumberView[i] != null) {
				mainLayout.removeView(m_NumberView[i]);
				m_NumberView[i].setImageDrawable(null);
				m_NumberView[i] = null;
				m_numberTexture[i].recycle();
				m_numberTexture[i] = null;
			}
		}
		if(m_okButton != null) {
			mainLayout.removeView(m_okButton);
			m_okButton.setImageDrawable(null);
			m_okButton = null;
			
			m_okTexture.recycle();
			m_okTexture = null;
		}
		super.onDestroy();
		System.gc();
	}

	private void setNumberView(int nPos){
		/*
		 * 텍스쳐 보여줄 위치 좌표 변경
		 */
		double marginLeft = m_boardPos.x;
		double marginTop = m_boardPos.y;
		try
		{
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			// Every slot starts on number0.png, which matches the digit fields' initial 0.
			try (InputStream is = getAssets().open("gamedata/image/puzzle/number0.png")) {
				m_numberTexture[nPos] = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		} catch (OutOfMemoryError e){
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		m_NumberView[nPos] = new ImageView(this);
		m_NumberView[nPos].setImageBitmap(m_numberTexture[nPos]);
		m_NumberView[nPos].setScaleType(ImageView.ScaleType.FIT_START);
		
		// The slots share one top and step right by 74. Offsets 20, 94, 168 and 242 become 48,
		// 225.6, 403.2 and 580.8, and each falls inside the matching touch column in onTouch.
		switch(nPos) {
		case 0:
			marginLeft += (20 / iPhoneScale) * mBackScale;
			marginTop += (156 / iPhoneScale) * mBackScale;
			break;
		case 1:
			marginLeft += (94 / iPhoneScale) * mBackScale;
			marginTop += (156 / iPhoneScale) * mBackScale;
			break;
		case 2:
			marginLeft += (168 / iPhoneScale) * mBackScale;
			marginTop += (156 / iPhoneScale) * mBackScale;
			break;
		case 3:
			marginLeft += (242 / iPhoneScale) * mBackScale;
			marginTop += (156 / iPhoneScale) * mBackScale;
			break;
		}
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams( 
				(int)(m_numberTexture[nPos].getWidth() * mBackScale), 
				(int)(m_numberTexture[nPos].getHeight() * mBackScale));
		
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		prm1.setMargins((int) marginLeft, (int) marginTop, 0, 0);
		
		// Inserting at the board's index minus one puts the digit ahead of the board in child
		// order, so it is drawn beneath the board. The index is clamped to 0 when the board is
		// first or absent.
		int nIndexPos = mainLayout.indexOfChild(m_boardView) - 1;
		if(nIndexPos < 0) nIndexPos = 0;
		mainLayout.addView(m_NumberView[nPos], nIndexPos, prm1);
	}
	
	private void setOkButton(){
		// keybtn_ok.png
		
		try
		{
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			try (InputStream is = getAssets().open("gamedata/image/puzzle/keybtn_ok.png")) {
				m_okTexture = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		} catch (OutOfMemoryError e){
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_okButton = new ImageButton(getApplicationContext());
		m_okButton.setBackgroundDrawable(new BitmapDrawable(m_okTexture));
		m_okButton.setScaleType(ImageView.ScaleType.FIT_START);
		
		// The int cast comes before the division by 2, so centring uses integer division. The top
		// sits 300 / iPhoneScale, that is 720, times mBackScale below the board top.
		double marginLeft = ((int)(mainLayout.getWidth() - (m_okTexture.getWidth() * mBackScale)) / 2);
		double marginTop = m_boardPos.y + (300 / iPhoneScale) * mBackScale;
		
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams( 
				(int)(m_okTexture.getWidth() * mBackScale), 
				(int)(m_okTexture.getHeight() * mBackScale));
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		prm1.setMargins((int) marginLeft, (int) marginTop, 0, 0);
		m_okButton.setLayoutParams(prm1);

		// 나갈때 Ref 삭제해야 함
		mainLayout.addView(m_okButton);
		m_okButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// changeNumN stores the field before swapping the image, so this check follows the
				// digits even when an image failed to load.
				if(m_nNum1 == 1 && m_nNum2 == 2 && m_nNum3 == 2 && m_nNum4 == 5) 
					onClear();
				else 
					onMiss();
			}
		});
	}



	@Override
	public void onStartView() {
		// The board must be shown first, because setNumberView reads m_boardPos and the board's
		// child index.
		showBoard("doorDinning.png", -1, -1);
		m_boardView.setOnTouchListener( this );
		
		for(int i = 0; i < 4; i++)
			setNumberView(i);

		setOkButton();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	int m_nNum1 = 0;
	int m_nNum2 = 0; 
	int m_nNum3 = 0;
	int m_nNum4 = 0;
	
	/**
	 * The old drawable is cleared before the old bitmap is recycled. If decoding then runs out of
	 * memory, the method returns and the slot shows no image.
	 */
	void changeNumber(int nPos, int num) {
		GameManager gm = GameManager.getInstance();
		gm.playSound(this, 19);
		try
		{
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			m_NumberView[nPos].setImageDrawable(null);
			m_numberTexture[nPos].recycle();
			try (InputStream is = getAssets().open("gamedata/image/puzzle/" + String.format("number%d.png", num))) {
				m_numberTexture[nPos] = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		} catch (OutOfMemoryError e){
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_NumberView[nPos].setImageBitmap(m_numberTexture[nPos]);
	}
	
	/**
	 * Wraps both ways: a tap up from 9 passes 10 and stores 0, and a tap down from 0 passes -1 and
	 * stores 9. The other three methods do the same for their slots.
	 */
	void changeNum1(int num) {
		if(num < 0) num = 9;
		m_nNum1 = (num > 9 ? 0 : num);
		changeNumber(0, m_nNum1);
	}
	
	void changeNum2(int num) {
		if(num < 0) num = 9;
		m_nNum2 = (num > 9 ? 0 : num);
		changeNumber(1, m_nNum2);
	}
	
	void changeNum3(int num) {
		if(num < 0) num = 9;
		m_nNum3 = (num > 9 ? 0 : num);
		changeNumber(2, m_nNum3);
	}
	
	void changeNum4(int num) {
		if(num < 0) num = 9;
		m_nNum4 = (num > 9 ? 0 : num);
		changeNumber(3, m_nNum4);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( v == m_boardView) {
			if( event.getAction() == MotionEvent.ACTION_UP) {
				// Dividing by mBackScale gives unscaled board units. The upper band, y strictly
				// between 231 and 354, steps a digit up, and the lower band, 571 to 696, steps it
				// down. A tap outside every box changes nothing.
				int downX = (int)(event.getX() / mBackScale );
				int downY = (int)(event.getY() / mBackScale );
				// 1번
				if(downX > 37 && downY > 231 && downX < 195 && downY < 354) {
					changeNum1(m_nNum1+1);
				}
				else if(downX > 37 && downY > 571 && downX < 195 && downY < 696) {
					changeNum1(m_nNum1-1);
				}
				// 2번
				else if(downX > 215 && downY > 231 && downX < 372 && downY < 354) {
					changeNum2(m_nNum2+1);
				}
				else if(downX > 215 && downY > 571 && downX < 372 && downY < 696) {
					changeNum2(m_nNum2-1);
				}
				// 3번
				else if(downX > 394 && downY > 231 && downX < 550 && downY < 354) {
					changeNum3(m_nNum3+1);
				}
				else if(downX > 394 && downY > 571 && downX < 550 && downY < 696) {
					changeNum3(m_nNum3-1);
				}
				// 4번
				else if(downX > 571 && downY > 231 && downX < 728 && downY < 354) {
					changeNum4(m_nNum4+1);
				}
				else if(downX > 571 && downY > 571 && downX < 728 && downY < 696) {
					changeNum4(m_nNum4-1);
				}
			}
		}
		// True is returned for every event, ACTION_DOWN included, so the rest of the gesture
		// reaches this listener.
		return true;
	}
	
	@Override
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		// The flag is added and saved before super.onClear runs.
		gm.gameState1.add(GameManager.GameState1.clearDinning);
		gm.savePreferences();
		super.onClear();
	}

}
