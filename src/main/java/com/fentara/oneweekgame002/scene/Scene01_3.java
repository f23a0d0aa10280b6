/*
 * Runs the study scene (서재). Per-day GameManager flags choose the background, the hint, an entry
 * story, and which touch areas or tweets start stories. onStartScene, onTouchBack and onUseTweet
 * call startStory, and onEndStory reacts to each finished ID by setting and saving a flag or by
 * chaining the next story, so later visits take different branches. On day 5 the chain runs 50404,
 * 50405, 50406, and the last one sets findBook.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.puzzle.MatchingPuzzleActivity;

// 서재.
public class Scene01_3 extends SceneActivity {
	//---------------------------------------------------------------------------------------------
	@Override
	public String getImagePath() {
		// There are three backgrounds. Days up to 6 use scene01_3_0, except day 1 before
		// exitMantion, which uses scene01_3_1. Day 6 after clearBookshelfMes, and every day after
		// 6, use scene01_3_2. Example: on day 6 with clearBookshelfMes the outer test fails, so
		// scene01_3_2 is returned.
		GameManager gm = GameManager.getInstance();
		
		int nToday = gm.getToday();

		if (nToday <= 6 && !(nToday == 6 && gm.gameState6.contains(GameManager.GameState6.clearBookshelfMes))) {
			if (nToday == 1 && !gm.gameState1.contains(GameManager.GameState1.exitMantion)) {
				return "scene01_3_1";
			}
			return "scene01_3_0";
		}
		return "scene01_3_2";
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void onChangeBack(int nType) {
		// Only change type 0 is handled: it plays sound 6 and switches to scene01_3_2, the same
		// image getImagePath returns once clearBookshelfMes is set. Other types do nothing.
		if (nType == 0) {
			GameManager gm = GameManager.getInstance();
			gm.playSound(this, 6);
			changeBackImg("scene01_3_2", 3f);
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public int getSceneID() {
		return 1003;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean isHintEnable() {
		// The conditions here must match onHint case for case, or the hint button could appear
		// with nothing to show.
		GameManager gm = GameManager.getInstance();
		
		int nToday = gm.getToday();
		switch(nToday) {
		case 4:
			if (gm.gameState4.contains(GameManager.GameState4.meetMarcus) && 
				!gm.gameState4.contains(GameManager.GameState4.rememberMistery)) {
				return true;
			}
			break;
		case 5:
			if (gm.gameState5.contains(GameManager.GameState5.meetMarcus) && 
				gm.gameState5.contains(GameManager.GameState5.meetWarrent) &&
				!gm.gameState5.contains(GameManager.GameState5.findBook)) {
				return true;
			}
			break;
		}
		return false;		
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void onHint() {
		GameManager gm = GameManager.getInstance();
		
		int nToday = gm.getToday();
		switch(nToday) {
		case 4:
			if (gm.gameState4.contains(GameManager.GameState4.meetMarcus) && 
				!gm.gameState4.contains(GameManager.GameState4.rememberMistery)) {
				showHint(4070);
			}
			break;
		case 5:
			if (gm.gameState5.contains(GameManager.GameState5.meetMarcus) && 
				gm.gameState5.contains(GameManager.GameState5.meetWarrent) &&
				!gm.gameState5.contains(GameManager.GameState5.findBook)) {
				showHint(5040);
			}
			break;
		}		
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onStartScene() {
		if (!super.onStartScene()) {
			GameManager gm = GameManager.getInstance();
		
			int nToday = gm.getToday();
			switch(nToday) {
			case 1:
				if (!gm.gameState1.contains(GameManager.GameState1.clearGuestroom) &&
					!gm.gameState1.contains(GameManager.GameState1.enterLibrary)) {
					startStory(10702);
					return true;
				}
				break;
				
			case 4:
				if (gm.gameState4.contains(GameManager.GameState4.meetMarcus) && 
					!gm.gameState4.contains(GameManager.GameState4.rememberMistery)) {
					// The icon is added before the story check, so on day 4 it appears even when
					// 40302 starts next. Using tweet 4045 in onUseTweet removes it.
					addRememberIcon();
				}

				if (gm.gameState4.contains(GameManager.GameState4.meetMarcus) && 
					!gm.gameState4.contains(GameManager.GameState4.clearBoxMes)) {
					startStory(40302);
					return true;
				}
				break;
			case 5:
				if (gm.gameState5.contains(GameManager.GameState5.meetMarcus) && 
					gm.gameState5.contains(GameManager.GameState5.meetWarrent) &&
					!gm.gameState5.contains(GameManager.GameState5.findBook)) {
					startStory(50403);
					return true;
				}
				break;
				
			case 6:
				// clearBookshelf is not set in this class. Once it is, entering plays 60802, and
				// the end of 60802 saves clearBookshelfMes, so this branch runs only once.
				if (gm.gameState6.contains(GameManager.GameState6.clearBookshelf) &&
					!gm.gameState6.contains(GameManager.GameState6.clearBookshelfMes)) {					
					startStory(60802);
					return true;
				}
				break;
			}			
		}
		return false;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onUseTweet(int nID) {
		if (!super.onUseTweet(nID)) {

			GameManager gm = GameManager.getInstance();
		
			int nToday = gm.getToday();

			switch(nToday) {
			case 4:				
				if (nID == 4045 && gm.gameState4.contains(GameManager.GameState4.meetMarcus) && 
					!gm.gameState4.contains(GameManager.GameState4.rememberMistery)) {
					// The flag is saved before the story starts, so the day 4 hint, icon and tweet
					// case stop being offered even if story 40303 is not finished.
					gm.gameState4.add(GameManager.GameState4.rememberMistery);
					gm.savePreferences();
					removeRememberIcon();
					
					startStory(40303);
					return true;
				}
				break;
			case 5:
				if (nID == 5041 && gm.gameState5.contains(GameManager.GameState5.meetMarcus) && 
					gm.gameState5.contains(GameManager.GameState5.meetWarrent) &&
					!gm.gameState5.contains(GameManager.GameState5.findBook)) {
					// Unlike day 4, no flag is set here. findBook is added only when 50406 ends,
					// after onEndStory chains 50404 to 50405 to 50406.
					removeRememberIcon();
					startStory(50404);
					return true;
				}
				break;
			}
			return false;
		}
		return true;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void onTouchBack(MotionEvent motionEvent, int localX, int localY) {
		super.onTouchBack(motionEvent, localX, localY);
		
		// Touches are converted to background-image coordinates before the hit tests. Example:
		// localX 400 with backScale 1.6 gives 250, which is inside the 197 to 318 range below.
		int nTouchX = (int)(localX / backScale);
		int nTouchY = (int)(localY / backScale);
		
		GameManager gm = GameManager.getInstance();
	
		int nToday = gm.getToday();
		if (nToday == 1) {
			if (!gm.gameState1.contains(GameManager.GameState1.clearGuestroom) && 
				gm.gameState1.contains(GameManager.GameState1.enterGuestroom) &&
				nTouchX > 197 && nTouchY > 705 && nTouchX < 318 && nTouchY < 806) {
				startStory(10703);
			}
		}
		else if (nToday == 5) {
			// Day 5 has no hit area, so any touch replays 50405 until clearWarehouse is set.
			// Because findBook is already set at that point, onEndStory does not chain 50406.
			if (gm.gameState5.contains(GameManager.GameState5.findBook) &&
				!gm.gameState5.contains(GameManager.GameState5.clearWarehouse)) {
				startStory(50405);
			}
		}
		else if (nToday == 6) {
			if (gm.gameState6.contains(GameManager.GameState6.telephoneAngela) && 
				!gm.gameState6.contains(GameManager.GameState6.clearBookshelf) &&
				nTouchX > 358 && nTouchY > 441 &&
				nTouchX < 455 && nTouchY < 584) {				
				
				startStory(60801);
			}
			
			// This is not an else branch. After clearBookshelfMes, the bookshelf rectangle opens
			// Scene01_7; the same rectangle is checked on every day after 6.
			if (gm.gameState6.contains(GameManager.GameState6.clearBookshelfMes)) {
				if (nTouchX > 129 && nTouchY > 291 &&
					nTouchX < 331 && nTouchY < 733) {					
					
					m_parent.openScene(Scene01_7.class);
				}
			}
		}
		else if (nToday > 6) {
			if (nTouchX > 129 && nTouchY > 291 &&
				nTouchX < 331 && nTouchY < 733) {					
				
				m_parent.openScene(Scene01_7.class);
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(!m_fDisableBack)) {
			m_parent.openScene(Scene01_1.class);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);

		GameManager gm = GameManager.getInstance();
		
		switch(nStory) {
		case 10702:
			gm.gameState1.add(GameManager.GameState1.enterLibrary);
			gm.savePreferences();
			break;
			
		case 40303:
			gm.gameState4.add(GameManager.GameState4.examineMystery);
			gm.savePreferences();
			break;

		case 50403:
			addRememberIcon();
			break;
		case 50404:
			startStory(50405);
			break;
		case 50405:
			// This guard stops the chain. Coming from the tweet, 50405 ends before findBook exists
			// and continues to 50406; coming from a day 5 touch, findBook is set and nothing
			// follows.
			if (!gm.gameState5.contains(GameManager.GameState5.findBook))
				startStory(50406);
			break;
		case 50406:
			gm.gameState5.add(GameManager.GameState5.findBook);
			gm.savePreferences();
			break;
			
		case 60801:
			// Story 60801 opens the matching puzzle at stage 0. No flag is set here, so the day 6
			// shelf touch keeps starting 60801 until clearBookshelf is set.
			Intent i = new Intent(this, MatchingPuzzleActivity.class);
			i.putExtra("stage", 0);
			startActivity(i);
			break;
		case 60802:
			gm.gameState6.add(GameManager.GameState6.clearBookshelfMes);
			gm.savePreferences();
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
}
