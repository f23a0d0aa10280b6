/*
 * Picks what appears on entering the scene05_0 screen for each of days 1 to 7, using GameManager's
 * day, its getTimeNow value and saved flags. Each branch either starts a story or a user message
 * and falls through to return true, or returns false when nothing applies, as on any day outside 1
 * to 7. Stories 10201 and 20202 record their completion in onEndStory. Story 20201 launches
 * PolyominoActivity at stage 0 and plays again on each entry until clearPolyomio is present.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState3;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.puzzle.PolyominoActivity;

public class Scene05_0 extends SceneActivity {

	@Override
	public String getImagePath(){
		return "scene05_0";
	}
	
	@Override
	public int getSceneID() {
		return 5000;
	}

	@Override
	public boolean onStartScene() {
		if (super.onStartScene())return false;
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		// The time ranges below are half-open, so a value equal to an upper bound, such as 780 on
		// day 1, belongs to the next range.
		int nTime = gm.getTimeNow();
		switch(nToday){
		case 1:
			if (gm.gameState1.contains(GameState1.meetMarcus)){
				if (gm.gameState1.contains(GameState1.meetEsmond)==false){
					// LeroyTweet1 guards the story tweet so it is added only once, even though
					// 10201 plays again on every entry until meetEsmond is set.
					if (gm.gameState1.contains(GameState1.LeroyTweet1)==false){
						gm.addStoryTweet(101);
						gm.gameState1.add(GameState1.LeroyTweet1);
						gm.savePreferences();
					}
					startStory(10201);
				}else if (nTime >= 420 && nTime < 780){
					startUserMessage(GameManager.user5_esmond,101);
				}else if (nTime >= 1080 && nTime < 1380){
					startUserMessage(GameManager.user5_esmond,102);
				}else if (nTime >= 780 && nTime < 1080){
					startUserMessage(GameManager.user6_alfred,102);
				}else{
					return false;
				}
			}else if (nTime >= 780 && nTime < 1080){
				startUserMessage(GameManager.user6_alfred,102);
			}else {
				return false;
			}
			break;
		case 2:
			if (gm.gameState2.contains(GameState2.listenRadio) && 
					gm.gameState2.contains(GameState2.clearPolyomio)==false){
				startStory(20201);
			}else if (gm.gameState2.contains(GameState2.clearPolyomio) && 
					gm.gameState2.contains(GameState2.showClearPolyomioMes)==false){
				startStory(20202);
			}else if (nTime >= 420 && nTime < 960){
				//朝
				startUserMessage(GameManager.user5_esmond,201);
			}else if (nTime >= 960 && nTime < 1440){
				startUserMessage(GameManager.user5_esmond,202);
			}else{
				return false;
			}
			break;
		case 3:
			if (nTime >= 360 && nTime < 780){
				//朝
				startUserMessage(GameManager.user5_esmond,301);
			}else if (nTime >= 780 && nTime < 1380){
				// Message 302 needs both circuitBlock4 missing from the items and
				// circuitVoiceChanger missing from the flags; if either is present, message 303
				// shows instead.
				if (gm.itemState.contains(ItemState.circuitBlock4)==false &&
						gm.gameState3.contains(GameState3.circuitVoiceChanger)==false){
					startUserMessage(GameManager.user5_esmond,302);
				}else{
					startUserMessage(GameManager.user5_esmond,303);
				}
			}else if (nTime >= 1380 && nTime < 1440){
				startUserMessage(GameManager.user5_esmond,304);
			}else{
				return false;
			}
			break;
		case 4:
			if (nTime >= 420 && nTime < 1140){
				startUserMessage(GameManager.user5_esmond,401);
			}else if (nTime >= 1140 && nTime < 1200){
				startUserMessage(GameManager.user6_alfred,409);
			}else if (nTime >= 1200 && nTime < 1440){
				startUserMessage(GameManager.user5_esmond,402);
			}else{
				return false;
			}
			break;
		case 5:
			if (nTime >= 420 && nTime < 1440){
				if (gm.itemState.contains(ItemState.circuitBlock5)==false &&
						gm.gameState5.contains(GameState5.circuitSiren)==false){
					startUserMessage(GameManager.user5_esmond,501);
				}else{
					startUserMessage(GameManager.user5_esmond,502);
				}
			}else{
				return false;
			}
			break;
		case 6:
			if (nTime >= 360 && nTime < 480){
				//朝
				startUserMessage(GameManager.user5_esmond,601);
			}else if (nTime >= 480 && nTime < 600){
				startUserMessage(GameManager.user6_alfred,602);
			}else if (nTime >= 780 && nTime < 1440){
				//昼
				startUserMessage(GameManager.user5_esmond,604);
			}else{
				return false;
			}
			break;
		case 7:
			if (nTime >= 420 && nTime < 1440){
				// Once sawPicture is set, day 7 shows nothing at any time.
				if (gm.gameState7.contains(GameState7.sawPicture) == false){
					startUserMessage(GameManager.user5_esmond,701);
				}else{
					return false;
				}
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
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		GameManager gm = GameManager.getInstance();
		switch(nStory){
		case 10201:
			gm.gameState1.add(GameState1.meetEsmond);
			gm.savePreferences();
			break;
		case 20201:
			Intent intent = new Intent(this, PolyominoActivity.class);
			intent.putExtra("stage", 0);
			startActivity(intent);
			break;
		case 20202:
			gm.gameState2.add(GameState2.showClearPolyomioMes);
			gm.savePreferences();
			break;
		}
	}
}
