/*
 * Runs the scene at the sign by the guest room entrance (시험 팻말). On day 1 it plays an intro story
 * on first entry. Once enterGuestroom is set, it offers a hint, a remember icon, a door area and a
 * sign area. Using tweet 1072 sets clearPaper, removes the icon and plays 10403, whose end chains
 * 10404, the same story the door plays after clearPaper; before that the door plays 10402.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;

// 시험 팻말(손님방 입구)
public class Scene01_5 extends SceneActivity {
	//---------------------------------------------------------------------------------------------
	@Override
	public String getImagePath() {
		GameManager gm = GameManager.getInstance();
		
		if (gm.getToday() != 1 || gm.gameState1.contains(GameManager.GameState1.exitMantion))
			return "scene01_5_0";
		return "scene01_5_1";
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public int getSceneID() {
		return 1005;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean isHintEnable() {
		GameManager gm = GameManager.getInstance();
		
		int nToday = gm.getToday();
		switch(nToday) {
		case 1:
			// Returns true when either hint case in onHint applies. Example: with enterGuestroom
			// set and both clearPaper and clearDinning unset, both cases hold, and onHint shows
			// only 1020 because it tests that case first.
			if ((gm.gameState1.contains(GameManager.GameState1.enterGuestroom) && 
					!gm.gameState1.contains(GameManager.GameState1.clearPaper)) ||
				(!gm.gameState1.contains(GameManager.GameState1.clearDinning)))
				return true;
			break;
		}
		return false;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void onHint() {
		GameManager gm = GameManager.getInstance();
		
		int nToday = gm.getToday();
		switch(nToday) {
		case 1:
			if (gm.gameState1.contains(GameManager.GameState1.enterGuestroom) &&
				!gm.gameState1.contains(GameManager.GameState1.clearPaper))
					showHint(1020);
			else if (!gm.gameState1.contains(GameManager.GameState1.clearDinning))
				showHint(1030);
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onStartScene() {
		if (!super.onStartScene()) {
			GameManager gm = GameManager.getInstance();
		
			int nToday = gm.getToday();
			switch(nToday) {
			case 1:
				// The icon check and the 10401 check are independent, so both can happen on one
				// entry. This method returns false either way.
				if (gm.gameState1.contains(GameManager.GameState1.enterGuestroom) &&
					!gm.gameState1.contains(GameManager.GameState1.clearPaper)) {
					addRememberIcon();
				}
				
				if (!gm.gameState1.contains(GameManager.GameState1.clearGuestroom) &&
					!gm.gameState1.contains(GameManager.GameState1.enterRoom1)) {
					startStory(10401);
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
	
		// All touch handling requires day 1, enterGuestroom, and clearGuestroom not set. In any
		// other state, touches do nothing here.
		if (gm.getToday() == 1 && !gm.gameState1.contains(GameManager.GameState1.clearGuestroom) && 
			gm.gameState1.contains(GameManager.GameState1.enterGuestroom)) {

		    // The door and sign rectangles do not overlap vertically (639 to 766 versus 276 to
		    // 563), so at most one branch runs. The sign branch does nothing once clearPaper is
		    // set.
		    if (nTouchX > 576 && nTouchY > 639 && nTouchX < 732 && nTouchY < 766) {
		    	// 손님방.
				if (gm.gameState1.contains(GameManager.GameState1.clearPaper))
					startStory(10404);
				else
					startStory(10402);	    			
		    } else if (nTouchX > 376 && nTouchY > 276 && nTouchX < 670 && nTouchY < 563) {
		    	// 안내문.
		    	if (!gm.gameState1.contains(GameManager.GameState1.clearPaper))
		    		startStory(10405);
		    }
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onUseTweet(int nID) {
		if (!super.onUseTweet(nID)) {
			GameManager gm = GameManager.getInstance();
		
			int nToday = gm.getToday();
			// Every condition must hold, including tweet ID 1072. clearPaper is saved before the
			// story starts, so the icon, the first hint case and the sign story stop on later
			// visits.
			if (nToday == 1 && nID == 1072 && gm.gameState1.contains(GameManager.GameState1.enterGuestroom) && !gm.gameState1.contains(GameManager.GameState1.clearPaper)) {
				gm.gameState1.add(GameManager.GameState1.clearPaper);
				gm.savePreferences();
				removeRememberIcon();
				
				startStory(10403);
				return true;
			}
			return false;
		}
		return true;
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
		GameManager gm = GameManager.getInstance();
		
		switch(nStory) {
		case 10401:
			// Marks the intro as seen, so 10401 is not started again on entry.
			gm.gameState1.add(GameManager.GameState1.enterRoom1);
			gm.savePreferences();
			break;
		case 10403:
			startStory(10404);
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
}
