/*
 * Runs a three-digit code puzzle that reuses the attache case layout, background and board images,
 * with digits 0 to 9. onCreate loads the background, and onStartView shows the board, puts three
 * digit images and an OK button on it, and routes board taps to onTouch. Taps step a digit and
 * reload its attachenum image. OK accepts only 912, and a solve stores a flag in GameManager's
 * gameState4 before the parent's clear handling. onDestroy releases all bitmaps.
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

public class BlackBoardActivity extends PuzzleActivity
{
	/**
	 * Wheel slots 0 to 2 from left to right; the bitmap and view at one index are always replaced
	 * or released together.
	 */
	private Bitmap m_numberTexture[] = new Bitmap[3];
	private ImageView m_NumberView[] = new ImageView[3];
	private Bitmap m_okTexture = null;
	private ImageButton m_okButton = null;
	private Bitmap backTexture = null;
	private ImageView m_backView = null;
	
	/**
	 * Board offsets are divided by this, i.e. multiplied by 2.4, before mBackScale; e.g. 153
	 * becomes 367.2 board units.
	 */
	double iPhoneScale = 500.0/1200.0;
	/**
	 * Digits start at 0 to match the attachenum0.png that setNumberView first shows; changeNum1..3
	 * keep them in 0..9.
	 */
	public int m_nNum1 = 0;
	public int m_nNum2 = 0;
	public int m_nNum3 = 0;

	@Override
	public int getPuzzleID() {
		return GameManager.PUZZLE_4_BLACKBOARD;
	}

	@Override
	public boolean isHintEnable() { return true; }
	
	@Override
	public void onHint() {
		showHint(4030);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.puzzle_attache_case);
		mainLayout = (RelativeLayout)findViewById(R.id.puzzleview);
		
		m_backView = (ImageView) findViewById(R.id.puzzle_back);
	  
	    // The shared bmpopt is set to RGB_565 (2 bytes per pixel rather than 4) before every
	    // decode in this class.
	    try {      
	    	// エラー回避のため
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;

 			try (InputStream is = getAssets().open("gamedata/image/puzzle/attachecase_back.jpg")) {
 				backTexture = BitmapFactory.decodeStream(is, null, bmpopt);
 			}
        } catch (OutOfMemoryError e1) {
        	// Out of memory: returns before the background bitmap is attached.
        	return;
        } catch (IOException e) {
        	e.printStackTrace();
        }
		
		// If the asset could not be read, backTexture is null and the view shows nothing.
		m_backView.setImageBitmap(backTexture);
	}
	
	@Override
	protected void onDestroy() {
		
		// Views are removed and their drawables cleared before recycle, so no view draws a
		// recycled bitmap; the null checks skip controls that were never created.
		for (int i=0; i<3; ++i) {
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
		// Requests garbage collection after freeing the bitmaps; the runtime may ignore it.
		System.gc();
	}
	
	/**
	 * Shows digit 0 for wheel nPos at board offsets (55, 128 or 199, 153) after iPhoneScale and
	 * mBackScale, sized to the bitmap times mBackScale. Example with mBackScale 1: wheel 2 sits at
	 * m_boardPos plus (477, 367) after the int cast.
	 */
	private void setNumberView(int nPos) {
		// 座標設定
		double marginLeft = m_boardPos.x;
		double marginTop = m_boardPos.y;
		
		// 画像読み込み
		try {
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			try (InputStream is = getAssets().open("gamedata/image/puzzle/attachenum0.png")) {
				m_numberTexture[nPos] = BitmapFactory.decodeStream(is, null, bmpopt);
			}
			
		 } catch (OutOfMemoryError e1) {
       	// On out-of-memory no view is created and the slot stays null.
       	return;
         } catch (IOException e) {
         	e.printStackTrace();
         }
		 m_NumberView[nPos] = new ImageView(this);
		 m_NumberView[nPos].setImageBitmap(m_numberTexture[nPos]); // 画像指定
		 m_NumberView[nPos].setScaleType(ImageView.ScaleType.FIT_START);
		
		switch (nPos) {
		case 0: 
			marginLeft += 55 / iPhoneScale * mBackScale;
			marginTop += 153 / iPhoneScale * mBackScale;
			break;
		case 1: 
			marginLeft += 128 / iPhoneScale * mBackScale;
			marginTop += 153 / iPhoneScale * mBackScale;
			break;
		case 2: 
			marginLeft += 199 / iPhoneScale * mBackScale;
			marginTop += 153 / iPhoneScale * mBackScale;
			break;
		}
		
		// imageViewの位置を設定
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams((int)(m_numberTexture[nPos].getWidth() * mBackScale),  (int)(m_numberTexture[nPos].getHeight() * mBackScale));
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		prm1.setMargins((int) marginLeft, (int) marginTop, 0, 0);
		m_NumberView[nPos].setLayoutParams(prm1); // 座標セット
		mainLayout.addView(m_NumberView[nPos]); // イメージビューを追加
	}
	
	/**
	 * Places the OK button horizontally centred in mainLayout and 300 board units below the board
	 * top after scaling. The centring uses mainLayout.getWidth(), which reads 0 before the layout
	 * is measured.
	 */
	private void setOkButton() {
		// 画像読み込み
		try {
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			try (InputStream is = getAssets().open("gamedata/image/puzzle/keybtn_ok.png")) {
				m_okTexture = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		 } catch (OutOfMemoryError e1) {
       	return;
         } catch (IOException e) {
         	e.printStackTrace();
         }

		m_okButton = new ImageButton(getApplicationContext());
		m_okButton.setBackgroundDrawable(new BitmapDrawable(m_okTexture));
		m_okButton.setScaleType(ImageView.ScaleType.FIT_START);
		// 座標設定
		double marginLeft = (int)((mainLayout.getWidth() - m_okTexture.getWidth()  * mBackScale))/2;
		double marginTop = m_boardPos.y + 300 / iPhoneScale * mBackScale;
		
		// imageViewの位置を設定
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams((int) (m_okTexture.getWidth() * mBackScale),  (int) (m_okTexture.getHeight() * mBackScale));
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		prm1.setMargins((int) marginLeft, (int) marginTop, 0, 0);
		m_okButton.setLayoutParams(prm1); // 座標セット
		mainLayout.addView(m_okButton); // ボタンを追加
		
		m_okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Digits form hundreds, tens and units: 9, 1, 2 gives 912 and clears; any other
				// value calls onMiss.
				int OKnum = 912;
				if (m_nNum1*100 + m_nNum2*10 + m_nNum3 == OKnum) {
					onClear();
				} else {
					onMiss();
				}
			}
		});
	}

	@Override
	public void onStartView() {
		// Shown first because the placement that follows uses m_boardPos and mBackScale.
		showBoard("attachecase.png", -1, -1);
		m_boardView.setOnTouchListener(this);
		
		for (int i=0; i<3; ++i) {
			setNumberView(i);
		}
		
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
	
	 /**
	  * Plays sound 19, clears the view's image, recycles the old bitmap and decodes
	  * attachenum<num>.png into the same slot. The clear comes before recycle so that the view
	  * never holds a recycled bitmap.
	  */
	 void changeNumber(int nPos, int num)
    {
    	GameManager.getInstance().playSound(this, 19);
		 try {
			 	bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
				m_NumberView[nPos].setImageDrawable(null);
				m_numberTexture[nPos].recycle();
				try (InputStream is = getAssets().open("gamedata/image/puzzle/" + String.format("attachenum%d.png", num))) {
					m_numberTexture[nPos] = BitmapFactory.decodeStream(is, null, bmpopt);
				}
			
		 	} catch (OutOfMemoryError e1) {
	     	    // After out-of-memory the wheel stays blank, since its drawable was already
	     	    // cleared.
	     	    return;
	       } catch (IOException e) {
	       	e.printStackTrace();
	       }
		
		m_NumberView[nPos].setImageBitmap(m_numberTexture[nPos]); // 画像指定
    }
    
    /**
     * Keeps the digit in 0..9 with wrap-around: -1 becomes 9 and 10 becomes 0, so stepping down
     * from 0 shows 9. changeNum2 and changeNum3 apply the same rule to wheels 1 and 2.
     */
    void changeNum1(int num) {
    	if (num < 0) { num = 9; }
    	m_nNum1 = num > 9 ? 0 : num;
    	changeNumber(0, m_nNum1);
    }
    void changeNum2(int num) {
    	if (num < 0) { num = 9; }
    	m_nNum2 = num > 9 ? 0 : num;
    	changeNumber(1, m_nNum2);
    }
    void changeNum3(int num) {
    	if (num < 0) { num = 9; }
    	m_nNum3 = num > 9 ? 0 : num;
    	changeNumber(2, m_nNum3);
    }
	
    /**
     * On ACTION_UP, divides the touch point by mBackScale to get board units and checks six
     * exclusive rectangles. y 190..314 steps a wheel up and y 572..696 steps it down, while x
     * 133..290, 308..473 and 486..637 select wheels 0 to 2. A tap outside them changes nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (v == m_boardView) {
        	if (event.getAction() == MotionEvent.ACTION_UP) {
        		int downX = (int)(event.getX() / mBackScale);
        		int downY = (int)(event.getY() / mBackScale);
	        	
        		if (downX > 133 && downY > 190 && downX < 290 && downY < 314) {
        			changeNum1(m_nNum1+1);
        		} else if (downX > 133 && downY > 572 && downX < 290 && downY < 696) {
        			changeNum1(m_nNum1-1);
        		} else if (downX > 308 && downY > 190 && downX < 473 && downY < 314) {
        			changeNum2(m_nNum2+1);
        		} else if (downX > 308 && downY > 572 && downX < 473 && downY < 696) {
        			changeNum2(m_nNum2-1);
        		} else if (downX > 486 && downY > 190 && downX < 637 && downY < 314) {
        			changeNum3(m_nNum3+1);
        		} else if (downX > 486 && downY > 572 && downX < 637 && downY < 696) {
        			changeNum3(m_nNum3-1);
        		}
	        }
        }

		// Returns true for every event so that the ACTION_DOWN is accepted, which Android requires
		// before it delivers the matching ACTION_UP.
		return true;
    }
    
    // クリア画面へ
    @Override
    public void onClear()
    {
    	// Records the blackboard as solved in gameState4 and saves preferences before
    	// super.onClear, so the flag is stored first.
    	GameManager gm = GameManager.getInstance();
    	
    	gm.gameState4.add(GameManager.GameState4.clearBlackboard);
		gm.savePreferences();
		
		super.onClear();
    }
}
