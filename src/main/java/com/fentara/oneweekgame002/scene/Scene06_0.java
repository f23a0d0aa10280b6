/*
 * Controls the scene06_0 screen across days 1 to 7, combining time-of-day user messages with story
 * steps for two puzzles. On day 2, after listenRadio and before clearCylinder, the scene offers a
 * hint, shows a remember icon and plays 20301. Using tweet 2045 then removes the icon and plays
 * 20302, whose end launches CylinderPuzzleActivity, and 20303 later records the cleared message.
 * On day 5 a tap in the central rectangle launches ButtonPuzzleActivity until clearWaterPlant is
 * set; after that, story 50903 plays once and opens Scene06_1. Flags live in the shared
 * GameManager and are saved after each addition.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState3;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.puzzle.ButtonPuzzleActivity;
import com.fentara.oneweekgame002.puzzle.CylinderPuzzleActivity;

public class Scene06_0 extends SceneActivity {

	@Override
	public String getImagePath(){
		return "scene06_0";
	}
	
	@Override
	public int getSceneID() {
		return 6000;
	}
	
	@Override
	public boolean isHintEnable() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		// fRet stays false; only the day-2 condition returns true, and it matches the condition
		// under which onHint shows hint 2080.
		boolean fRet = false;
		switch (nToday){
		case 2:
			if (gm.gameState2.contains(GameState2.listenRadio) &&
					gm.gameState2.contains(GameState2.clearCylinder) == false){
				return true;
			}
			break;
		}
		return fRet;
	}
	
	@Override
	public void onHint() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch (nToday){
		case 2:
			if (gm.gameState2.contains(GameState2.listenRadio) &&
					gm.gameState2.contains(GameState2.clearCylinder) == false){
				showHint(2080);
			}
			break;
		}
	}

	@Override
	public boolean onStartScene() {
		if (super.onStartScene())return false;
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		int nTime = gm.getTimeNow();
		switch(nToday){
		case 1:
			if (nTime >= 420 && nTime < 720){
				//朝
				startUserMessage(GameManager.user8_worren,101);
			}else if (nTime >= 720 && nTime < 1260){
				//昼
				startUserMessage(GameManager.user8_worren,102);
			}else{
				return false;
			}
			break;
		case 2:
			// The same condition is tested twice: the icon is added first, then the story starts,
			// and onUseTweet removes the icon under that same condition.
			if (gm.gameState2.contains(GameState2.listenRadio) &&
					gm.gameState2.contains(GameState2.clearCylinder) == false){
				addRememberIcon();
			}
			if (gm.gameState2.contains(GameState2.listenRadio) &&
					gm.gameState2.contains(GameState2.clearCylinder) == false){
				startStory(20301);
			}else if (gm.gameState2.contains(GameState2.clearCylinder) &&
					gm.gameState2.contains(GameState2.clearCylinderMes)==false){
				startStory(20303);
			}else if (nTime >= 720 && nTime < 1140){
				//昼
				startUserMessage(GameManager.user8_worren,201);
			}else if (nTime >= 1140 && nTime < 1320){
				startUserMessage(GameManager.user8_worren,202);
			}else{
				return false;
			}
			break;
		case 3:
			if (nTime >= 480 && nTime < 1440){
				if (gm.itemState.contains(ItemState.circuitBlock4)==false &&
						gm.gameState3.contains(GameState3.circuitVoiceChanger)==false){
					startUserMessage(GameManager.user8_worren,301);
				}else{
					startUserMessage(GameManager.user8_worren,302);
				}
			}else{
				return false;
			}
			break;
		case 4:
			if (nTime >= 420 && nTime < 840){
				//朝
				startUserMessage(GameManager.user8_worren,401);
			}else if (nTime >= 840 && nTime < 1080){
				startUserMessage(GameManager.user8_worren,402);
			}else if (nTime >= 1080 && nTime < 1140){
				startUserMessage(GameManager.user6_alfred,408);
			}else if (nTime >= 1140 && nTime < 1260){
				startUserMessage(GameManager.user8_worren,403);
			}else{
				return false;
			}
			break;
		case 5:
			// Story 50901 needs timeTable held with neither clearWaterPlant nor angelaGoHome set;
			// no flag is added when it ends, so it plays again on each entry while that holds.
			if (gm.itemState.contains(ItemState.timeTable)==true &&
					gm.gameState5.contains(GameState5.clearWaterPlant)==false &&
					gm.gameState5.contains(GameState5.angelaGoHome)==false){
				startStory(50901);
			}else if (gm.gameState5.contains(GameState5.clearWaterPlant)==true &&
					gm.gameState5.contains(GameState5.clearWaterPlantMes)==false){
				// This branch returns false after starting its story, while the other started
				// cases reach return true; ending 50903 sets clearWaterPlantMes and opens
				// Scene06_1.
				startStory(50903);
				return false;
			}else if (gm.gameState5.contains(GameState5.meetMarcus)==true && 
					gm.gameState5.contains(GameState5.meetWarrent)==false){
				startStory(50201);
			}else{
				return false;
			}
			break;
		case 6:
			if (nTime >= 480 && nTime < 600){
				startUserMessage(GameManager.user8_worren,601);
			}else if (nTime >= 780 && nTime < 1440){
				//昼
				startUserMessage(GameManager.user8_worren,603);
			}else{
				return false;
			}
			break;
		case 7:
			if (nTime >= 480 && nTime < 960){
				//午前
				startUserMessage(GameManager.user8_worren,701);
			}else if (nTime >= 960 && nTime < 1440){
				startUserMessage(GameManager.user8_worren,702);
			}else{
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}
	
	@Override
	public void onTouchBack(MotionEvent event, int x, int y) {
		super.onTouchBack(event, x, y);

		int px = (int)(x / backScale);
		int py = (int)(y / backScale);
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		
		// One rectangle, in background units, serves day 5 onward; on days below 5 a tap here does
		// nothing, so px 300, py 500 on day 3 has no effect.
		if (px > 272 && py > 441 && px < 466 && py < 780){
			if (nToday == 5){
				if (gm.gameState5.contains(GameState5.clearWaterPlant)==true){
					m_parent.openScene(Scene06_1.class);
				}else{
					startActivity(new Intent(this, ButtonPuzzleActivity.class));
				}
			}else if (nToday > 5){
				m_parent.openScene(Scene06_1.class);
			}
		}
	}
	
	@Override
	public boolean onUseTweet(int nID) {
		// The base class gets the tweet first, and a true result there stops this handler.
		if (super.onUseTweet(nID))return true;
		
		GameManager gm = GameManager.getInstance();
		
		// Tweet 2045 is accepted only on day 2 while the cylinder puzzle is pending; any other
		// tweet or state returns false and is not handled here.
		if (gm.getToday() == 2){
			if (nID == 2045){
				if (gm.gameState2.contains(GameState2.listenRadio) &&
						gm.gameState2.contains(GameState2.clearCylinder) == false){
					removeRememberIcon();
					startStory(20302);
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		
		GameManager gm = GameManager.getInstance();
		
		switch(nStory){
		case 20302:
			Intent intent = new Intent(this, CylinderPuzzleActivity.class);
			startActivity(intent);
			break;
		case 20303:
			gm.gameState2.add(GameState2.clearCylinderMes);
			gm.savePreferences();
			break;
		case 50201:
			gm.gameState5.add(GameState5.comeJyosui);
			gm.savePreferences();
			break;
		case 50903:
			gm.gameState5.add(GameState5.clearWaterPlantMes);
			gm.savePreferences();
			m_parent.openScene(Scene06_1.class);
			break;
		}
	}

}
