/*
 * Handles the scene with ID 1001, a hub whose background and hint depend on the day and on
 * GameManager flags, and whose touch rectangles open other scenes or start stories. On day 1 the
 * same four-flag test (library, tilt block and dining cleared, guest room not) selects image
 * scene01_1_3, enables hint 1070, shows the memo once and makes one area start story 10704, so
 * these five checks must change together. onStartScene acts only after the base class declines.
 * onEndStory records most finished stories as flags and saves, which keeps the start-of-scene
 * stories from repeating.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;

public class Scene01_1 extends SceneActivity {

	/**
	 * On day 1, scene01_1_1 is used until the library is cleared, scene01_1_3 while the four-flag
	 * test holds, and scene01_1_0 otherwise. On day 7, scene01_1_2 appears once comeMayor is set.
	 */
	public String getImagePath() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		if (nToday == 1) {
			if (!gm.gameState1.contains(GameState1.clearLibrary)) {
				return "scene01_1_1";
			} else if (gm.gameState1.contains(GameState1.clearLibrary) && 
					gm.gameState1.contains(GameState1.clearTiltBlock) &&
					gm.gameState1.contains(GameState1.clearDinning) &&
					!gm.gameState1.contains(GameState1.clearGuestroom)) {
				return "scene01_1_3";
			} else {
				return "scene01_1_0";
			}
		} else if (nToday == 7) {
			if (gm.gameState7.contains(GameState7.comeMayor)) {
				return "scene01_1_2";
			} else {
				return "scene01_1_0";
			}
		} else {
			return "scene01_1_0";
		}
	}
	
	public int getSceneID() {
		return 1001;
	}
	
	/**
	 * Must stay in step with onHint: each case returning true here has a matching showHint call
	 * there (1070 on day 1, 7070 on day 7).
	 */
	public boolean isHintEnable() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch (nToday) {
		case 1:
			if (gm.gameState1.contains(GameState1.clearLibrary) && 
					gm.gameState1.contains(GameState1.clearTiltBlock) &&
					gm.gameState1.contains(GameState1.clearDinning) &&
					!gm.gameState1.contains(GameState1.clearGuestroom)) {
				return true;
			}
			break;
		case 7:
			if (gm.gameState7.contains(GameState7.sawPicture)) {
				return true;
			}
			break;
		}
		return false;
	}
	
	public void onHint() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch (nToday) {
		case 1:
			if (gm.gameState1.contains(GameState1.clearLibrary) && 
					gm.gameState1.contains(GameState1.clearTiltBlock) &&
					gm.gameState1.contains(GameState1.clearDinning) &&
					!gm.gameState1.contains(GameState1.clearGuestroom)) {
				showHint(1070);
			}
			break;
		case 7:
			if (gm.gameState7.contains(GameState7.sawPicture)) {
				showHint(7070);
			}
			break;
		}
	}
	
	public boolean onStartScene() {
		boolean fRet =false;
		
		if (!super.onStartScene()) {
			GameManager gm = GameManager.getInstance();

			int nToday = gm.getToday();
				
			switch (nToday) {
			case 1:
				// m_fHideBackButton is kept in step with the visible button: on day 1 both stay
				// hidden until the guest room is cleared.
				if (!gm.gameState1.contains(GameState1.clearGuestroom)) {
					m_fHideBackButton = true;
					hideBackButton();
				} else {
					m_fHideBackButton = false;
					showBackButton();
				}

				// showLastMemo makes this a one-time switch: the first visit that meets the
				// four-flag test changes the background and saves the flag, so later visits skip
				// it.
				if (gm.gameState1.contains(GameState1.clearLibrary) && 
						gm.gameState1.contains(GameState1.clearTiltBlock) &&
						gm.gameState1.contains(GameState1.clearDinning) &&
						!gm.gameState1.contains(GameState1.clearGuestroom) &&
						!gm.gameState1.contains(GameState1.showLastMemo)) {
					changeBackImg("scene01_1_3", 0.0f);
					gm.gameState1.add(GameState1.showLastMemo);
					gm.savePreferences();
				}
				
				// Order sets priority: the guest-room story comes first, then the first-entry
				// story, then redirects into the library or dining scene if it is cleared but not
				// yet entered; only one runs per start.
				if (gm.gameState1.contains(GameState1.enterGuestroom) && !gm.gameState1.contains(GameState1.cantExitFirst)) {
					startStory(10311);
					fRet = true;
				} else if (!gm.gameState1.contains(GameState1.enterMantionFirst)) {
					startStory(10308);
					fRet = true;
				} else if (gm.gameState1.contains(GameState1.clearLibrary) && !gm.gameState1.contains(GameState1.enterLibrary)) {
					m_parent.openScene(Scene01_3.class);
					fRet = true;
				} else if (gm.gameState1.contains(GameState1.clearDinning) && !gm.gameState1.contains(GameState1.enterDinning)) {
					m_parent.openScene(Scene01_4.class);
					fRet = true;
				}
				break;
			case 4:
				if (gm.gameState4.contains(GameState4.meetMarcus) && !gm.gameState4.contains(GameState4.enterYashiki)) {
					startStory(40301);
					fRet = true;
				}
				break;
			case 5:
				// The timeTable check wins over the meeting check. The enterYashiki flag, set in
				// onEndStory for 50402, keeps 50402 from repeating.
				if (gm.itemState.contains(ItemState.timeTable) && !gm.gameState5.contains(GameState5.clearWaterPlant)) {
					startStory(50802);
					fRet = true;
				} else if (gm.gameState5.contains(GameState5.meetMarcus) &&
					gm.gameState5.contains(GameState5.meetWarrent) && !gm.gameState5.contains(GameState5.enterYashiki)) {
					startStory(50402);
					fRet = true;
				}
				break;
			case 7:
				if (gm.gameState7.contains(GameState7.comeMayor) && !gm.gameState7.contains(GameState7.enterMantion)) {
					startStory(70316);
					fRet = true;
				}
				break;
			}
		}
		return fRet;
	}
	
	public void onTouchBack(MotionEvent event, int x, int y) {
		super.onTouchBack(event, x, y);
		
		x /= backScale;
		y /= backScale;
		
        GameManager gm = GameManager.getInstance();
        
        int nToday = gm.getToday();
        
		// Rectangles are tested in order with exclusive bounds against scaled coordinates, and the
		// first match wins. Only touches outside all six door areas reach the day-specific checks
		// below.
		if (x > 226 && y > 60 && x < 336 && y < 315)  {
			m_parent.openScene(Scene01_5.class);
		} else if (x > 603 && y > 60 && x < 711 && y < 315)  {
			m_parent.openScene(Scene01_6.class);
		} else if (x > 150 && y > 420 && x < 260 && y < 675) {
			// On day 1 this door opens Scene01_12 until the dining room is cleared, then
			// Scene01_4; on other days it always opens Scene01_4.
			if (nToday == 1) {
				if (gm.gameState1.contains(GameState1.clearDinning)) {
					m_parent.openScene(Scene01_4.class);
				} else {
					m_parent.openScene(Scene01_12.class);
				}
			} else {
				m_parent.openScene(Scene01_4.class);
			}
			
		} else if (x > 282 && y > 420 && x < 394 && y < 675){
			m_parent.openScene(Scene01_2.class);
		} else if (x > 600 && y > 420 && x < 715 && y < 675){
			// Same pattern for the library door: on day 1 it opens Scene01_11 until clearLibrary
			// is set, then Scene01_3.
			if (nToday == 1) {
				if (gm.gameState1.contains(GameState1.clearLibrary)) {
					m_parent.openScene(Scene01_3.class);
				} else {
					m_parent.openScene(Scene01_11.class);
				}
			} else {
				m_parent.openScene(Scene01_3.class);
			}
		} else if (x > 413 && y > 20 && x < 541 && y < 315){
			m_parent.openScene(Scene01_10.class);
		} else {

			if (nToday == 1) {
				if (!gm.gameState1.contains(GameState1.clearLibrary)) {
					
					// Before the library is cleared, each of three small areas shows one picture.
					if (x > 10 && y > 620 && x < 90 && y < 680) {
						showPicture(GameManager.PictureIndex_day1Shoko1);
					} else if (x > 466 && y > 607 && x < 543 && y < 662) {
						showPicture(GameManager.PictureIndex_day1Shoko2);
					} else if (x > 66 && y > 232 && x < 145 && y < 289) {
						showPicture(GameManager.PictureIndex_day1Shoko3);
					}
				} else if (gm.gameState1.contains(GameState1.clearLibrary) && 
							gm.gameState1.contains(GameState1.clearTiltBlock) &&
							gm.gameState1.contains(GameState1.clearDinning) &&
							!gm.gameState1.contains(GameState1.clearGuestroom)) {
					if (x > 422 && y > 390 && x < 540 && y < 534) {
						startStory(10704);
					}
				}
			} else if (nToday == 7) {
				// On day 7, after enterMantion, the first touch here starts 70317, whose end sets
				// sawPicture, so later touches start 70318 instead.
				if (x > 509 && y > 447 && x < 610 && y < 660) {
					if (nToday == 7 && gm.gameState7.contains(GameState7.enterMantion)) {
						if (!gm.gameState7.contains(GameState7.sawPicture)) {
							startStory(70317);
						} else {
							startStory(70318);
						}
					}
				} else if (x > 422 && y > 549 && x < 529 && y < 660) {
					if (nToday == 7 && gm.gameState7.contains(GameState7.enterMantion)) {
					}
				}
			}
		}
	}

	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean fRet = false;
		
		// Back returns to Scene01_0 unless m_fDisableBack is set; other keys, and Back while it is
		// disabled, go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && !m_fDisableBack) {
			m_parent.openScene(Scene01_0.class);
		} else {
			fRet = super.onKeyDown(keyCode, event);
		}
		
		return fRet;
	}
	
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		
		GameManager gm = GameManager.getInstance();
		switch (nStory) {
		// Marking enterMantionFirst stops story 10308 from replaying in onStartScene; the player
		// is then sent to Scene01_2.
		case 10308:
			gm.gameState1.add(GameState1.enterMantionFirst);
			gm.savePreferences();
			m_parent.openScene(Scene01_2.class);
			break;
		case 10311:
			gm.gameState1.add(GameState1.cantExitFirst);
			gm.savePreferences();
			break;
		case 10704:
			// Story 10704 ends by showing the hint picture instead of setting a flag, so its touch
			// area can start it again.
			showPicture(GameManager.PictureIndex_hikarumeHint);
			break;
		case 40301:
			gm.gameState4.add(GameState4.enterYashiki);
			gm.savePreferences();
			break;
		case 50402:
			gm.gameState5.add(GameState5.enterYashiki);
			gm.savePreferences();
			break;
		case 70316:
			gm.gameState7.add(GameState7.enterMantion);
			gm.savePreferences();
			break;
		case 70317:
			gm.gameState7.add(GameState7.sawPicture);
			gm.savePreferences();
			break;
		}
	}
}
