/*
 * Runs a day-4 room and a day-5 visit on the scene04_5 background, choosing music, arrival stories
 * and tap responses from the day and GameManager's saved flags. On day 4 the first visit plays
 * 40808 and sets enterSecretRoom. Tapping the box area while clearBox is absent plays 40809, whose
 * end launches DonotOpenBoxActivity. Once clearBox is present, entering plays 40810, which
 * finishes the day. On day 5, holding timeTable without clearWaterPlant plays 50705 again on every
 * entry, because onEndStory adds no flag for it.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.puzzle.DonotOpenBoxActivity;

public class Scene04_5 extends SceneActivity {

	@Override
	public String getImagePath(){
		return "scene04_5";
	}
	
	@Override
	public int getSceneID() {
		return 4005;
	}
	
	@Override
	public void playBGM(){
		GameManager gm = GameManager.getInstance();
		// Track 6, with false as the third argument, plays only on day 4 until clearBoxMes is set;
		// every other case uses the base class choice.
		if (gm.getToday() == 4 && gm.gameState4.contains(GameState4.clearBoxMes) == false){
			gm.playBGM(this, 6, false);
		}else{
			super.playBGM();
		}
	}

	@Override
	public boolean onStartScene() {
		// When the base start returns true, this scene's own stories are skipped and false is
		// returned.
		if (super.onStartScene())return false;
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 4:
			if (gm.gameState4.contains(GameState4.enterSecretRoom)==false){
				startStory(40808);
				return true;
			}else{
				if (gm.gameState4.contains(GameState4.clearBox)==true &&
						gm.gameState4.contains(GameState4.clearBoxMes)==false){
					startStory(40810);
					return true;
				}
			}
			break;
		case 5:
			if (gm.itemState.contains(ItemState.timeTable) == true){
				if (gm.gameState5.contains(GameState5.clearWaterPlant) == false){
					startStory(50705);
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
		
		GameManager gm = GameManager.getInstance();
		
		int nToday = gm.getToday();
		
		if (nToday == 4){
			if (px > 250 && py > 499 && px < 516 && py < 734){
				if (gm.gameState4.contains(GameState4.clearBox) == false){
					startStory(40809);
				}
			}
		}else if (nToday == 5){
			// The day-5 hotspot is a different rectangle from the day-4 one, tested with the same
			// scaled px and py; px 100, py 400 falls inside it.
			if (px > 25 && py > 344 && px < 210 && py < 498){
				if (gm.gameState5.contains(GameState5.clearWaterPlant) == false){
					if (gm.itemState.contains(ItemState.timeTable)==true){
						startStory(50706);
					}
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
				m_parent.openScene(Scene04_2.class);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		
		GameManager gm = GameManager.getInstance();
		
		switch(nStory){
		case 40808:
			gm.gameState4.add(GameState4.enterSecretRoom);
			gm.savePreferences();
			break;
		case 40809:
			Intent intent = new Intent(this, DonotOpenBoxActivity.class);
			startActivity(intent);
			break;
		// Sets both clearBoxMes and clear and drops mysteryPicture from the items, then saves
		// before showDayClearView, so the day's completion is stored first.
		case 40810:
			gm.gameState4.add(GameState4.clearBoxMes);
			gm.gameState4.add(GameState4.clear);
			gm.itemState.remove(ItemState.mysteryPicture);
			gm.savePreferences();
			showDayClearView();
			break;
		}
	}

}
