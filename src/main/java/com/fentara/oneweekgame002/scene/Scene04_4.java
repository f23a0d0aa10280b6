/*
 * Drives a day-4 scene on the scene04_4 background. The first entry plays story 40701, which sets
 * enterKyositsu. While clearBlackboard is absent, a tap inside a fixed rectangle plays 40702,
 * whose end opens Scene04_7. After clearBlackboard appears, the next entry plays 40703 once.
 * Progress lives in the shared GameManager flag set gameState4 and is saved after each flag is
 * added, so the checks in onStartScene and the updates in onEndStory work as a pair.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState4;

public class Scene04_4 extends SceneActivity {

	@Override
	public String getImagePath(){
		return "scene04_4";
	}
	
	@Override
	public int getSceneID() {
		return 4004;
	}

	@Override
	public boolean onStartScene() {
		if (super.onStartScene())return false;
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 4:
			if (gm.gameState4.contains(GameState4.enterKyositsu)==false){
				startStory(40701);
				return true;
			}else if (gm.gameState4.contains(GameState4.clearBlackboard) == true && 
					gm.gameState4.contains(GameState4.clearBlackboardMes) == false){
				startStory(40703);
				return true;
			}
			break;
		}
		return false;
	}
	
	@Override
	public void onTouchBack(MotionEvent event, int x, int y) {
		super.onTouchBack(event, x, y);
		
		// Converts the touch position into background-image coordinates: x 300 with backScale 1.5
		// gives px 200. The rectangle bounds below are in those units and exclude their edges.
		int px = (int)(x / backScale);
		int py = (int)(y / backScale);
		
		GameManager gm = GameManager.getInstance();
		if (gm.getToday() == 4){
			if (px > 109 && py > 258 && px < 656 && py < 526){
				if (gm.gameState4.contains(GameState4.clearBlackboard) == false){
					startStory(40702);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (m_fDisableBack == false) {
				m_parent.openScene(Scene04_6.class);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		
		GameManager gm = GameManager.getInstance();
		
		switch (nStory){
		case 40701:
			gm.gameState4.add(GameState4.enterKyositsu);
			gm.savePreferences();
			break;
		case 40702:
			m_parent.openScene(Scene04_7.class);
			break;
		case 40703:
			gm.gameState4.add(GameState4.clearBlackboardMes);
			gm.savePreferences();
			break;
		}
	}
}
