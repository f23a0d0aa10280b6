/*
 * Hosts the blackboard close-up reached from Scene04_4. On day 4 a tap in the lower rectangle
 * plays 40704, whose end launches BlackBoardActivity. Once clearBlackboard is present, any entry
 * reopens Scene04_4 at once so that scene's follow-up story can play. The back key also returns to
 * Scene04_4.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.puzzle.BlackBoardActivity;

public class Scene04_7 extends SceneActivity {

	@Override
	public String getImagePath(){
		return "scene04_7";
	}
	
	@Override
	public int getSceneID() {
		return 4007;
	}

	@Override
	public boolean onStartScene() {
		if (super.onStartScene())return false;
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 4:
			if (gm.gameState4.contains(GameState4.clearBlackboard)==true){
				// The redirect keeps a cleared blackboard from being offered again; the tap
				// handler also checks clearBlackboard before starting 40704.
				m_parent.openScene(Scene04_4.class);
				return true;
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
		
		GameManager gm = GameManager.getInstance();
		if (gm.getToday() == 4){
			if (px > 220 && py > 670 && px < 543 && py < 860){
				if (gm.gameState4.contains(GameState4.clearBlackboard) == false){
					startStory(40704);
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
				m_parent.openScene(Scene04_4.class);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		
		switch(nStory){
		case 40704:
			//パズル
			Intent intent = new Intent(this, BlackBoardActivity.class);
			startActivity(intent);
			break;
		}
	}

}
