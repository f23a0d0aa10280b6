/*
 * Chooses which user message to show on entering the scene from the day and the time from
 * getTimeNow. Each day has half-open windows, from the lower bound inclusive to the upper bound
 * exclusive, that are tested in order, and the first match wins. A day or time with no window
 * starts nothing and returns false.
 */
package com.fentara.oneweekgame002.scene;

import com.fentara.oneweekgame002.GameManager;

public class Scene10_0 extends SceneActivity {
	@Override
	public int getSceneID() {
		return 10000;
	}

	@Override
	public String getImagePath() {
		return "scene10_0";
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

		// Windows are contiguous except for gaps such as day 1 from 960 to 1140 and day 5 from 840
		// to 1020. For example, day 2 with nTime 1020 fails the first window's upper bound and
		// starts user6_alfred 202.
		switch (nToday) {
		
		case 1:
			if (nTime >= 420 && nTime < 720) {
				startUserMessage(GameManager.user4_harbie, 101);
				result = true;
			} else if (nTime >= 720 && nTime < 960) {
				startUserMessage(GameManager.user4_harbie, 102);
				result = true;
			} else if (nTime >= 1140 && nTime < 1380) {
				startUserMessage(GameManager.user9_nathalie, 102);
				result = true;
			} 
			break;
		case 2:
			if (nTime >= 480 && nTime < 1020) {
				startUserMessage(GameManager.user4_harbie, 201);
				result = true;
			} 			
			else if (nTime >= 1020 && nTime < 1200) {
				startUserMessage(GameManager.user6_alfred, 202);
				result = true;
			} 
			else if (nTime >= 1200 && nTime < 1440) {
				startUserMessage(GameManager.user9_nathalie, 202);
				result = true;
			}
			break;
		case 3:
			if (nTime >= 420 && nTime < 1020) {
				startUserMessage(GameManager.user4_harbie, 301);
				result = true;
			} else if (nTime >= 1020 && nTime < 1260) {
				startUserMessage(GameManager.user4_harbie, 302);
				result = true;
			}
			else if (nTime >= 1260 && nTime < 1440) {
				// The message is skipped once circuitBlock4 is held or circuitVoiceChanger is set,
				// but result is still true, so the scene reports a start even with nothing shown.
				if (!gm.itemState.contains(GameManager.ItemState.circuitBlock4) && !gm.gameState3.contains(GameManager.GameState3.circuitVoiceChanger)) {
					startUserMessage(GameManager.user9_nathalie, 302);
				}
				result = true;
			}
			break;
		case 4:
			if (nTime >= 480 && nTime < 960) {
				startUserMessage(GameManager.user4_harbie, 401);
				result = true;
			} 
			else if (nTime >= 960 && nTime < 1020) {
				startUserMessage(GameManager.user6_alfred, 406);
				result = true;
			} 
			else if (nTime >= 1020 && nTime < 1320) {
				startUserMessage(GameManager.user4_harbie, 402);
				result = true;
			}
			else if (nTime >= 1320 && nTime < 1440) {
				startUserMessage(GameManager.user9_nathalie, 402);
				result = true;
			}
			break;
		case 5:
			if (nTime >= 480 && nTime < 840) {
				startUserMessage(GameManager.user4_harbie, 501);
				result = true;
			} else if (nTime >= 1020 && nTime < 1440) {
				startUserMessage(GameManager.user4_harbie, 502);
				result = true;
			} 
			break;			
		case 6:
			if (nTime >= 0 && nTime < 60) {
				startUserMessage(GameManager.user9_nathalie, 601);
				result = true;
			} else if (nTime >= 480 && nTime < 660) {
				startUserMessage(GameManager.user4_harbie, 601);
				result = true;
			} 			
			break;		
		case 7:
			if (nTime >= 420 && nTime < 960) {
				startUserMessage(GameManager.user4_harbie, 701);
				result = true;
			} else if (nTime >= 960 && nTime < 1440) {
				startUserMessage(GameManager.user4_harbie, 702);
				result = true;
			} 
			break;
		}
		
		return result;
		
	}
}
