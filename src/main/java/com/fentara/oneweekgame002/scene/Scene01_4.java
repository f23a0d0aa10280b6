/*
 * Runs the dining table scene (식탁). On day 1 it shows its own background until exitMantion and
 * plays 10501 once on entry before clearGuestroom. On day 5, while the timeTable item is held, it
 * reacts on entry and in one touch area until clearWaterPlant is set.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;

// 식탁.
public class Scene01_4 extends SceneActivity {
	//---------------------------------------------------------------------------------------------
	@Override
	public String getImagePath() {
		GameManager gm = GameManager.getInstance();
		
		// Day 1 before exitMantion gets scene01_4_1. Any other day, or day 1 after exitMantion,
		// gets scene01_4_0.
		if (gm.getToday() != 1 || gm.gameState1.contains(GameManager.GameState1.exitMantion))
			return "scene01_4_0";
		return "scene01_4_1";
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public int getSceneID() {
		return 1004;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onStartScene() {
		if (!super.onStartScene()) {
			GameManager gm = GameManager.getInstance();
		
			int nToday = gm.getToday();
			switch(nToday) {
			case 1:
				if (!gm.gameState1.contains(GameManager.GameState1.clearGuestroom) &&
					!gm.gameState1.contains(GameManager.GameState1.enterDinning)) {
					startStory(10501);
					return true;
				}
				break;
			case 5:
				// This branch tests itemState rather than a day flag. Story 50803 starts on every
				// entry while timeTable is held and clearWaterPlant is unset, because this class
				// never sets that flag.
				if (gm.itemState.contains(GameManager.ItemState.timeTable) &&
					!gm.gameState5.contains(GameManager.GameState5.clearWaterPlant)) {
					startStory(50803);
					return true;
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
		if (nToday == 1) {
			// The rectangle is in background-image coordinates after dividing by backScale. Only a
			// touch strictly inside 403 to 538 by 646 to 746 starts 10503.
			if (!gm.gameState1.contains(GameManager.GameState1.clearGuestroom) && 
				gm.gameState1.contains(GameManager.GameState1.enterGuestroom) &&
				nTouchX > 403 && nTouchY > 646 && nTouchX < 538 && nTouchY < 746) {
				startStory(10503);
			}
		}
		else if (nToday == 5) {
			if (nTouchX > 656 && nTouchY > 425 && nTouchX < 760 && nTouchY < 770 &&
				gm.itemState.contains(GameManager.ItemState.timeTable) && 
				!gm.gameState5.contains(GameManager.GameState5.clearWaterPlant)) {
				startStory(50804);
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to Scene01_1 unless m_fDisableBack is set, and the base handler is
		// then skipped.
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
		case 10501:
			// Setting enterDinning stops the day 1 entry story 10501 from playing again.
			gm.gameState1.add(GameManager.GameState1.enterDinning);
			gm.savePreferences();
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
}
