/*
 * Runs the warehouse-interior scene. On day 5 it plays entry story 50504 once, flagging
 * enterWarehouse when the story ends. It then offers 50505 or 50506 depending on whether the
 * timeTable item is held. The back key returns to Scene09_0 unless back is disabled.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;

public class Scene09_1 extends SceneActivity {
	@Override
	public int getSceneID() {
		return 9001;
	}

	@Override
	public String getImagePath() {
		return "scene09_1";
	}
	
	@Override
	public boolean onStartScene() {
		if (super.onStartScene() == true) {
			return false;
		}
		boolean result = false;
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		
		switch (nToday) {
		case 5:
			// The story repeats on each entry until onEndStory adds enterWarehouse.
			if (!gm.gameState5.contains(GameManager.GameState5.enterWarehouse)) {
				startStory(50504);
				result = true;
			}
			break;				
		}
		
		return result;
		
	}
	
	@Override
	public void onTouchBack(MotionEvent motionEvent, int nX, int nY) {
		super.onTouchBack(motionEvent, nX, nY);
		int bx = (int)(nX / backScale);
		int by = (int)(nY / backScale);
		
		GameManager gm = GameManager.getInstance();			
		int today = gm.getToday();	
		
		if (today == 5) {
			// The two boxes overlap where bx is 184 to 377 and by is 629 to 632. The timeTable
			// checks exclude each other, so at most one story starts.
			if (bx > 150 && by > 585 && bx < 378 && by < 633) {
				if (!gm.itemState.contains(GameManager.ItemState.timeTable) && !gm.gameState5.contains(GameManager.GameState5.clearWaterPlant)) {
					startStory(50505);
				}
			}
			
			if (bx > 183 && by > 628 && bx < 448 && by < 825) {
				if (gm.itemState.contains(GameManager.ItemState.timeTable) && !gm.gameState5.contains(GameManager.GameState5.clearWaterPlant)) {
					startStory(50506);
				}				
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		// When back is not disabled, the scene opens Scene09_0 and returns false, so the
		// superclass never sees the key.
		if (nKeyCode == KeyEvent.KEYCODE_BACK) {
			if (m_fDisableBack) 
				return super.onKeyDown(nKeyCode, event);
			m_parent.openScene(Scene09_0.class);
		} else {
            return super.onKeyDown(nKeyCode, event);
		}
		return false;
	}	
	
	@Override
	public void onEndStory(int nID) {
		super.onEndStory(nID);				
		GameManager gm = GameManager.getInstance();
		
		switch (nID) {
			case 50504:
				gm.gameState5.add(GameManager.GameState5.enterWarehouse);										
				gm.savePreferences();
                break;
		}
	}
}
