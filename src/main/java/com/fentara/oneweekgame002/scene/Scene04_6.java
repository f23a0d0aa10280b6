/*
 * Acts as a day-4 junction screen. Four fixed rectangles on the scene04_6 background open
 * Scene04_3, Scene04_2, Scene04_4 and Scene04_1 on any day, and the back key returns to Scene04_0
 * unless m_fDisableBack is set. Entering may first play a story: 40404 once on day 4 after
 * rememberWarent, recorded by rememberWarentMes, or 50702 on day 5 while timeTable is held and
 * clearWaterPlant is absent.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.ItemState;

public class Scene04_6 extends SceneActivity {

	@Override
	public String getImagePath(){
		return "scene04_6";
	}
	
	@Override
	public int getSceneID() {
		return 4006;
	}

	@Override
	public boolean onStartScene() {
		if (super.onStartScene())return false;
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 4:
			if (gm.gameState4.contains(GameState4.rememberWarent)==true &&
					gm.gameState4.contains(GameState4.rememberWarentMes)==false){
				startStory(40404);
				return true;
			}
			break;
		case 5:
			if (gm.itemState.contains(ItemState.timeTable) == true){
				// No flag is added when 50702 ends, so it plays again on each entry until
				// clearWaterPlant is set.
				if (gm.gameState5.contains(GameState5.clearWaterPlant) == false){
					startStory(50702);
					return true;
				}
			}
			break;
		}
		return false;
	}
	
	@Override
	public void onTouchBack(MotionEvent event, int x, int y) {
		super.onTouchBack(event, x, y);

		int px = (int)(x / backScale);
		int py = (int)(y / backScale);
		
		// open the scene for the tapped area
		if (px > 110 && py > 313 && px < 297 && py < 429){
			// The four rectangles do not overlap, so at most one scene opens; a tap between them,
			// such as px 400, py 430, does nothing.
			m_parent.openScene(Scene04_3.class);
		}else if (px > 455 && py > 322 && px < 633 && py < 426){
			m_parent.openScene(Scene04_2.class);
		}else if (px > 118 && py > 438 && px < 377 && py < 552){
			m_parent.openScene(Scene04_4.class);
		}else if (px > 421 && py > 438 && px < 634 && py < 553){
			m_parent.openScene(Scene04_1.class);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (m_fDisableBack == false) {
				m_parent.openScene(Scene04_0.class);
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
		case 40404:
			gm.gameState4.add(GameState4.rememberWarentMes);
			gm.savePreferences();
			break;
		}
	}
}
