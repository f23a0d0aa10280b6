/*
 * Chooses a user message from the day and the time from getTimeNow when the scene opens. It tests
 * half-open windows in order and stops at the first match. On day 3, story 30201 runs until its
 * end adds talkMayor in onEndStory, after which the time windows apply.
 */
package com.fentara.oneweekgame002.scene;

import com.fentara.oneweekgame002.GameManager;

public class Scene11_0 extends SceneActivity {
	@Override
	public int getSceneID() {
		return 11000;
	}

	@Override
	public String getImagePath() {
		return "scene11_0";
	}
	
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
		
		case 1:
			// For example, nTime 780 on day 1 is not below 780, so the second window starts
			// user9_nathalie 101.
			if (nTime >= 480 && nTime < 780) {
				startUserMessage(GameManager.user6_alfred, 101);
				result = true;
			} else if (nTime >= 780 && nTime < 1080) {
				startUserMessage(GameManager.user9_nathalie, 101);
				result = true;
			} else if (nTime >= 1080 && nTime < 1380) {
				startUserMessage(GameManager.user6_alfred, 103);
				result = true;
			} 
			break;
		case 2:
			if (nTime >= 480 && nTime < 1020) {
				startUserMessage(GameManager.user6_alfred, 201);
				result = true;
			} else if (nTime >= 1020 && nTime < 1200) {
				startUserMessage(GameManager.user9_nathalie, 201);
				result = true;
			} else if (nTime >= 1200 && nTime < 1440) {
				startUserMessage(GameManager.user6_alfred, 203);
				result = true;
			} 
			break;
		case 3:
			// This state check comes before every time window, so the mayor story 30201 overrides
			// any day 3 message. result stays false in this branch.
			if (gm.gameState3.contains(GameManager.GameState3.meetMarcus) && !gm.gameState3.contains(GameManager.GameState3.talkMayor)) {
				startStory(30201);
			} else if (nTime >= 420 && nTime < 660) {
				startUserMessage(GameManager.user6_alfred, 301);
				result = true;
			} else if (nTime >= 660 && nTime < 960) {
				startUserMessage(GameManager.user6_alfred, 302);
				result = true;
			} else if (nTime >= 960 && nTime < 1140) {
				startUserMessage(GameManager.user6_alfred, 303);
				result = true;
			} 
			else if (nTime >= 1140 && nTime < 1260) {
				// The message is skipped once circuitBlock5 is held or circuitVoiceChanger is set,
				// yet result becomes true either way.
				if (!gm.itemState.contains(GameManager.ItemState.circuitBlock5) && !gm.gameState3.contains(GameManager.GameState3.circuitVoiceChanger)) {
					startUserMessage(GameManager.user9_nathalie, 302);
				}
				result = true;
			}
			else if (nTime >= 1260 && nTime < 1440) {
				startUserMessage(GameManager.user6_alfred, 304);
				result = true;
			}
			break;
		case 4:
			if (nTime >= 480 && nTime < 660) {
				startUserMessage(GameManager.user6_alfred, 401);
				result = true;
			} else if (nTime >= 660 && nTime < 1320) {
				startUserMessage(GameManager.user9_nathalie, 401);
				result = true;
			} else if (nTime >= 1320 && nTime < 1440) {
				startUserMessage(GameManager.user6_alfred, 411);
				result = true;
			} 
			break;			
		case 5:
			if (nTime >= 480 && nTime < 900) {
				// The same pattern applies here: the message is skipped once circuitBlock5 is held
				// or circuitSiren is set, while result is still true.
				if (!gm.itemState.contains(GameManager.ItemState.circuitBlock5) && !gm.gameState5.contains(GameManager.GameState5.circuitSiren)) {
					startUserMessage(GameManager.user6_alfred, 501);
				}
				result = true;
			} 
			else if (nTime >= 900 && nTime < 1440) { 
				startUserMessage(GameManager.user9_nathalie, 501);
				result = true;				
			}
			break;
		case 6:
			// Times from 600 to 780, and before 480, match no window, so nothing starts and false
			// is returned.
			if (nTime >= 480 && nTime < 600) {
				startUserMessage(GameManager.user6_alfred, 601);
				result = true;
			} else if (nTime >= 780 && nTime < 1440) {
				startUserMessage(GameManager.user6_alfred, 603);
				result = true;
			} 
			break;
		case 7:
			if (nTime >= 420 && nTime < 660) {
				startUserMessage(GameManager.user6_alfred, 701);
				result = true;
			} else if (nTime >= 660 && nTime < 1440) {
				startUserMessage(GameManager.user9_nathalie, 701);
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
			case 30201:
				{	
					// Setting and saving talkMayor stops the day 3 branch from replaying story
					// 30201, so the time-window messages become reachable.
					gm.gameState3.add(GameManager.GameState3.talkMayor);
					gm.savePreferences();												
				}
                break;
		}
	}

}
