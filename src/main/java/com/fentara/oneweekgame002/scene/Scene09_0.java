/*
 * Drives the warehouse-front scene: chooses a story, user message or hint from the current day,
 * the time from getTimeNow and the per-day state sets in GameManager, and moves to Scene09_1 when
 * the background is touched. Stories started here come back through onEndStory, which records new
 * state flags and saves them so the same story does not start again. On day 6, a tweet handed in
 * through onUseTweet sets clearNatarie, which switches off the hint, the remember icon and story
 * 60401 together.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.puzzle.WarehousePuzzleActivity;

/**
 * Story IDs are the day followed by four digits, for example 50503 is day 5, 0503.
 */
public class Scene09_0 extends SceneActivity {
	@Override
	public int getSceneID() {
		return 9000;
	}

	@Override
	public String getImagePath() {
		return "scene09_0_0";
	}
	
	/**
	 * Uses the same day 6 condition as onHint and onStartScene, so the hint is offered only while
	 * story 60401 is still pending.
	 */
	@Override
	public boolean isHintEnable() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		boolean result = false;
		
		switch (nToday) {
		case 6:
			if (gm.gameState6.contains(GameManager.GameState6.meetMarcus) && !gm.gameState6.contains(GameManager.GameState6.clearNatarie))
				result = true;
			break;
		}
		return result;
	}
	
	@Override
	public void onHint() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		
		switch (nToday) {
		case 6:
			if (gm.gameState6.contains(GameManager.GameState6.meetMarcus) && !gm.gameState6.contains(GameManager.GameState6.clearNatarie)) {
				showHint(6050);
			}
			break;		
		}
	}
	
	/**
	 * A true result from the superclass means it already handled the start, so this method returns
	 * false at once. Otherwise true means a story or message was started.
	 */
	@Override
	public boolean onStartScene() {
		if (super.onStartScene() == true) {
			return false;
		}
		boolean result = false;
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		int nTime = gm.getTimeNow();
		
		switch (nToday) {
		case 3:
			if (nTime >= 780 && nTime < 900) {
				startUserMessage(GameManager.user9_nathalie, 301);
				result = true;
			}
			break;
		case 5:
			// The branches run in order and only the first match starts. A finished warehouse
			// replays 50503 until onEndStory sets clearWarehouseMes, ahead of the 50501 and 50507
			// checks.
			if (gm.gameState5.contains(GameManager.GameState5.clearWarehouse) && !gm.gameState5.contains(GameManager.GameState5.clearWarehouseMes)) {
				startStory(50503);
				result = true;
			} else if (gm.gameState5.contains(GameManager.GameState5.findBook) && !gm.itemState.contains(GameManager.ItemState.timeTable)) {
				startStory(50501);
				result = true;
			} else if (gm.gameState5.contains(GameManager.GameState5.enterWarehouse) && !gm.gameState5.contains(GameManager.GameState5.angelaGoHome)) {
				startStory(50507);
				result = true;
			}
			break;
		case 6:
			// The remember icon is added before story 60401 starts, and stays until onUseTweet
			// removes it.
			if (gm.gameState6.contains(GameManager.GameState6.meetMarcus) && !gm.gameState6.contains(GameManager.GameState6.clearNatarie)) {
				addRememberIcon();
			}			
			if (gm.gameState6.contains(GameManager.GameState6.meetMarcus) && !gm.gameState6.contains(GameManager.GameState6.clearNatarie)) {
				startStory(60401);
				result = true;
			}
			else if (nTime >= 600 && nTime < 780) {
				startUserMessage(GameManager.user7_madge, 603);
				result = true;
			} 
			break;			
		}
		
		return result;
		
	}
	
	@Override
	public void onTouchBack(MotionEvent motionEvent, int nX, int nY) {
		super.onTouchBack(motionEvent, nX, nY);
		// Touch coordinates are divided by backScale to get background-image coordinates. For
		// example, nX 200 with backScale 0.5 gives bx 400, which is outside the box because it is
		// not below 394.
		int bx = (int)(nX / backScale);
		int by = (int)(nY / backScale);				
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
				
		if (bx > 32 && by > 104 && bx < 394 && by < 572) {
			if (nToday == 5) {
				if (gm.gameState5.contains(GameManager.GameState5.findBook) && !gm.gameState5.contains(GameManager.GameState5.clearWarehouse)) { 
					startStory(50502);
				} else if (gm.gameState5.contains(GameManager.GameState5.clearWarehouse)) {
					m_parent.openScene(Scene09_1.class);
				}
			} else if (nToday > 5) {
				m_parent.openScene(Scene09_1.class);										
			}																									
		}				
	}
	
	@Override
	public boolean onUseTweet(int nID) {
		if (super.onUseTweet(nID) == true) {
			return true;
		}
		
		boolean result = false;
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		
		switch (nToday) {
			case 6:
				// Only tweet 6122 is accepted, and only while the day 6 condition holds. Adding
				// clearNatarie before the story starts ends the hint, the icon and story 60401.
				if (nID == 6122 && gm.gameState6.contains(GameManager.GameState6.meetMarcus) && !gm.gameState6.contains(GameManager.GameState6.clearNatarie)) {
					gm.gameState6.add(GameManager.GameState6.clearNatarie);
					gm.savePreferences();
					removeRememberIcon();
					gm.addStoryTweet(601);
					
					startStory(60402);
					result = true;											
				}
				break;					
		}
		
		return result;		
	}
	
	@Override
	public void onEndStory(int nID) {
		super.onEndStory(nID);				
		GameManager gm = GameManager.getInstance();
		
		switch (nID) {
		case 50502:
			{
				Intent intent = new Intent(this, WarehousePuzzleActivity.class);
				this.startActivity(intent);
				
			}
			break;
		// Setting clearWarehouseMes stops onStartScene from replaying 50503, and then the inner
		// scene opens.
		case 50503:
			{
				gm.gameState5.add(GameManager.GameState5.clearWarehouseMes);										
				gm.savePreferences();					
				
				m_parent.openScene(Scene09_1.class);											
			}
			break;
		case 50507:
			{
				gm.gameState5.add(GameManager.GameState5.angelaGoHome);										
				gm.savePreferences();			
			}
			break;
		}
	}
}
