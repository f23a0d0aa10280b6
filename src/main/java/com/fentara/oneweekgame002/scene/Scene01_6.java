/*
 * Runs the first guest room scene (손님방1). When getTimeNow is between 900 and 1440 inclusive, it
 * uses the second background and enables a blinking light on day 2. On day 1, entry and bed
 * touches lead to the tilt block puzzle and its follow-up stories. On day 2 in that window, with
 * clearRadio set and no circuitBlock2, entering adds the light and starts 20701. Touching the lit
 * spot plays 20702, whose end removes the light and sets clearRoom.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.puzzle.TiltBlockActivity;

import java.io.IOException;
import java.io.InputStream;

// 손님방1.
public class Scene01_6 extends SceneActivity {
	static final int DAY2_LIMIT = 24;
	
	private Bitmap lightTexture = null;
	private ImageView m_lightView = null;

	//---------------------------------------------------------------------------------------------
	@Override
	public String getImagePath() {
		GameManager gm = GameManager.getInstance();
		
		int nTime = gm.getTimeNow();
		
		
		// Both ends are included: 900 and 1440 give scene01_6_1, while 899 gives scene01_6_0.
		if (nTime >= 900 && nTime <= 1440)
			return "scene01_6_1";
		else
			return "scene01_6_0";
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public int getSceneID() {
		return 1006;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onStartScene() {
		if (!super.onStartScene()) {
			GameManager gm = GameManager.getInstance();
		
			int nToday = gm.getToday();
			int nTime = gm.getTimeNow();
			
			switch(nToday) {
			case 1:
				if (!gm.gameState1.contains(GameManager.GameState1.clearGuestroom)) {
					if (!gm.gameState1.contains(GameManager.GameState1.enterRoom2)) {
						startStory(10601);
						return true;
					}
					
					// clearTiltBlock is not set in this class. Once it is, entry plays 10603 once,
					// because the end of 10603 saves clearTiltBlockMessage and then chains 10604.
					if (gm.gameState1.contains(GameManager.GameState1.clearTiltBlock) &&
						!gm.gameState1.contains(GameManager.GameState1.clearTiltBlockMessage)) {
						startStory(10603);
						return true;
					}
				}
				break;
			case 2:
				if (nTime >= 900 && nTime <= 1440) {
					if (	!gm.itemState.contains(GameManager.ItemState.circuitBlock2) &&
							gm.gameState2.contains(GameManager.GameState2.clearRadio)) {
						
						// The overlay is added before the story starts, so it blinks during 20701.
						// It is added on every qualifying entry but removed only when 20702 ends.
						addLightView();
						startStory(20701);
						return true;
					}
				}
				break;
			}			
		}
		return false;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void onTouchBack(MotionEvent motionEvent, int localX, int localY) {
		super.onTouchBack(motionEvent, localX, localY);
		
		int nTouchX = (int)(localX / backScale);
		int nTouchY = (int)(localY / backScale);
		
		GameManager gm = GameManager.getInstance();
	
		int nToday = gm.getToday();
		int nTime = gm.getTimeNow();
		if (nToday == 1) {
			if (!gm.gameState1.contains(GameManager.GameState1.clearGuestroom) && 
				gm.gameState1.contains(GameManager.GameState1.enterGuestroom) &&
				nTouchX > 464 && nTouchY > 617 && nTouchX < 634 && nTouchY < 762) {
			
				// 왼쪽 침대.
				if (!gm.gameState1.contains(GameManager.GameState1.clearTiltBlock)) {
					// Before the puzzle is cleared, the bed plays 10602, whose end launches
					// TiltBlockActivity. Afterwards the bed replays 10604.
					startStory(10602);
				} else {
					startStory(10604);
				}
			}
		} else if (nToday == 2) {
			if (nTime >= 900 && nTime <= 1440) {
				// This 220 to 273 by 715 to 765 rectangle matches the overlay margins DEVPOS(220f)
				// and DEVPOS(715f), so the touch lands on the blinking spot.
				if (nTouchX > 220 && nTouchY > 715 && nTouchX < 273 && nTouchY < 765 &&
					!gm.itemState.contains(GameManager.ItemState.circuitBlock2) && 
					gm.gameState2.contains(GameManager.GameState2.clearRadio)) {
					startStory(20702);
				}
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(!m_fDisableBack)) {
			m_parent.openScene(Scene01_1.class);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);

		GameManager gm = GameManager.getInstance();
		
		switch(nStory) {
		case 10601:
			gm.gameState1.add(GameManager.GameState1.enterRoom2);
			gm.savePreferences();
			break;
		case 10602:
			Intent i = new Intent(this, TiltBlockActivity.class);
			startActivity(i);			
			break;
		case 10603:
			gm.gameState1.add(GameManager.GameState1.clearTiltBlockMessage);
			gm.savePreferences();
			startStory(10604);
			break;
		case 20702:
			removeLightView();
			gm.gameState2.add(GameManager.GameState2.clearRoom);
			gm.savePreferences();
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
    void addLightView() {
    	if (lightTexture == null) {
			// The texture is decoded once and kept. RGB_565 is set on the shared bmpopt options
			// before decoding, and an OutOfMemoryError returns without adding any overlay.
			try (InputStream is = getAssets().open("gamedata/image/scene/1_6light0.png")) {		
				bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;		
				lightTexture = BitmapFactory.decodeStream(is, null, bmpopt);	
			} catch (OutOfMemoryError e) {
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		int nDepth = getViewDepth(m_backView);
		
		if (m_lightView == null) {
			m_lightView = new ImageView(this);
			m_lightView.setImageBitmap(lightTexture);
			m_lightView.setScaleType(ImageView.ScaleType.FIT_START);
	    	// The size scales the texture by backScale / 0.8. Example: a 40-pixel-wide texture
	    	// gives 40 with backScale 0.8 and 80 with backScale 1.6.
	    	int nWidth = (int)(lightTexture.getWidth() * backScale / 0.8);
	    	int nHeight = (int)(lightTexture.getHeight() * backScale / 0.8);
	    	
	    	    	
			RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(nWidth, nHeight);	
			prm1.setMargins(DEVPOS(220f), DEVPOS(715f), 0, 0);			
			prm1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			prm1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	 		
			m_lightView.setLayoutParams(prm1);
		}

		// The overlay is inserted at the child index getViewDepth reports for m_backView, which
		// ties its drawing order to the background view.
		mainLayout.addView(m_lightView, nDepth);
		
		//애니메이션.
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(500);					// 애니메이션에 걸리는 시간		
		alpha.setRepeatCount(Animation.INFINITE);		// 애니메이션을 몇번 반복할것인가
		alpha.setInterpolator(new LinearInterpolator());	// 시간에 따른 변화 적용 , 선형으로 변화시킨다
		
		m_lightView.startAnimation(alpha);
	}
    
    void removeLightView() {
    	if (m_lightView != null) {
     		// A zero-length, non-repeating animation replaces the endless blink before the view is
     		// detached. Clearing both fields makes the next addLightView decode the texture again,
     		// and the method does nothing when no overlay is shown.
     		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
    		alpha.setDuration(0);					// 애니메이션에 걸리는 시간		
    		alpha.setRepeatCount(0);		// 애니메이션을 몇번 반복할것인가
    		    		   		
    		m_lightView.startAnimation(alpha);
    		
    		mainLayout.removeView(m_lightView);
    		m_lightView = null;
    		lightTexture = null;
    	}
    }
}
