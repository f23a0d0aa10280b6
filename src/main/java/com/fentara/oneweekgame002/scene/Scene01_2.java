/*
 * Runs the day-1 guest room. onStartScene starts an intro story on the first visit and a different
 * one on later visits. Tapping the memo runs 10310, and holding a finger on one area for 4 seconds
 * without moving more than 50 px clears the room. After that, a tap at the left edge fades to
 * black, and once that animation ends Scene02_0 opens.
 */
package com.fentara.oneweekgame002.scene;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.fentara.oneweekgame002.GameManager;

import java.util.Timer;
import java.util.TimerTask;

public class Scene01_2 extends SceneActivity {

	boolean mIsMove = false;
	int mDownX = 0;
	int mDownY = 0;
	Timer mTimer = null;
	Handler mHandler = new Handler();
	
	@Override
	public void onDestroy() {
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}
	@Override
	public String getImagePath() {
		// After clearing and before leaving, the _2 image is shown; after reading the memo, _0;
		// before reading it, _1. Other days always use _0.
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch( nToday ) {
		case 1:
			if ( gm.gameState1.contains(GameManager.GameState1.clearGuestroom) &&
										!gm.gameState1.contains(GameManager.GameState1.exitMantion) ) {
				return "scene01_2_2";
			} else if ( gm.gameState1.contains(GameManager.GameState1.clickGuestroomMemo) ) {
				return "scene01_2_0";
			} else {
				return "scene01_2_1";
			}
		}
		return "scene01_2_0";
	}
	@Override
	public int getSceneID() {
		return 1002;
	}

	@Override
	public boolean onStartScene() {
		if ( !super.onStartScene() ) {
			GameManager gm = GameManager.getInstance();
			int nToday = gm.getToday();
			
			switch( nToday ) {
			case 1:
				if ( !gm.gameState1.contains(GameManager.GameState1.clearGuestroom) ) {
					// enterGuestroom is saved before the story starts, so 10309 plays only once;
					// later visits before clearing get 10801.
					if ( !gm.gameState1.contains(GameManager.GameState1.enterGuestroom) ) {
						gm.gameState1.add( GameManager.GameState1.enterGuestroom );
						gm.savePreferences();
						m_fHideBackButton = true;
						hideBackButton();
						startStory( 10309 );
						return true;
					} else {
						startStory( 10801 );
						return true;
					}
				}
				break;
			}
			
			
		}
		return false;
	}
	
	@Override
	public void onTouchBack(MotionEvent motionEvent, int x, int y) {
		super.onTouchBack(motionEvent, x, y);
		int downX = (int) (x / backScale);
		int downY = (int) (y / backScale);

		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch ( nToday ) {
		case 1:
			if ( !gm.gameState1.contains(GameManager.GameState1.clearGuestroom)) {
				if ( 369 < downX && 694 < downY && 
							downX < 493 && downY < 798 ) {
					if ( !gm.gameState1.contains(GameManager.GameState1.clickGuestroomMemo)) {
						startStory( 10310 );
					}
				} else if ( 430 < downX && 330 < downY && 
						downX < 588 && downY < 516 ) {
					if ( !gm.gameState1.contains(GameManager.GameState1.clearGuestroom)) {
						// 長押し判定開始
						mIsMove = false;
						mDownX = downX;
						mDownY = downY;
						// Any earlier timer is cancelled so only one hold is timed at a time. The
						// first tick comes after 4000 ms and onTimer cancels the timer at once, so
						// the 100 ms period never repeats.
						if ( mTimer != null ) {
							mTimer.cancel();
							mTimer = null;
						}
						mTimer = new Timer(true );
						mTimer.schedule(new TimerTask(){
							@Override
							public void run() {
								mHandler.post( new Runnable(){
									@Override
									public void run() {
										onTimer();
									}
								});
							}}, 4*1000, 100 );
					}
				}
			} else {
				// After clearing, only this strip at the left edge reacts, and exitMantion keeps a
				// second tap from starting the fade again.
				if ( 14 < downX && 320 < downY && 
						downX < 100 && downY < 795 ) {
					if ( !gm.gameState1.contains(GameManager.GameState1.exitMantion)) {
						gm.gameState1.add( GameManager.GameState1.exitMantion);
						gm.savePreferences();
						gm.playSound(this, 16);
						changeBackImg("scene_black", 5.0f );
					}
				}
			}
			
			
			break;
		}
	}
	@Override
	public void onTouchMoveBack(MotionEvent motionEvent, int x, int y) {
		super.onTouchMoveBack(motionEvent, x, y);
		int downX = (int) (x / backScale);
		int downY = (int) (y / backScale);

		// For example, a press at (500,400) dragged to (540,460) moves 60 px on the y axis, so the
		// hold fails.
		if ( Math.abs(mDownX - downX ) > 50 || Math.abs(mDownY - downY) >50 ) {
			mIsMove = true;
			if ( mTimer != null ) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	@Override
	public void onTouchUpBack(MotionEvent motionEvent, int x, int y) {
		super.onTouchUpBack(motionEvent, x, y);
		// Lifting the finger before 4 seconds have passed stops the timer, so the room clears only
		// while the finger is still down.
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	@Override
	public void onTouchCancelBack(MotionEvent motionEvent, int x, int y) {
		super.onTouchCancelBack(motionEvent, x, y);
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	
	void onTimer() {
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch( nToday ) {
		case 1:
			if ( !gm.gameState1.contains(GameManager.GameState1.clearGuestroom)) {
				// mIsMove is checked again because a tick may already be posted when a move
				// cancels the timer.
				if ( !mIsMove ) {
					onClearGuestRoom();
				}
			}
			break;
		}
	}
	
	void onClearGuestRoom() {
		// 部屋とけた
		GameManager gm = GameManager.getInstance();
		// Setting the library, tilt-block and dining flags here lets Scene01_11 and Scene01_12
		// skip those puzzles and open Scene01_3 and Scene01_4 if those rooms have not been entered
		// yet.
		gm.gameState1.add(GameManager.GameState1.clearGuestroom);
		gm.gameState1.add( GameManager.GameState1.clearLibrary );
		gm.gameState1.add(GameManager.GameState1.clearTiltBlock);
		gm.gameState1.add(GameManager.GameState1.clearTiltBlockMessage);
		gm.gameState1.add(GameManager.GameState1.clearDinning);
		gm.savePreferences();
		gm.playSound(this, 6);
		changeBackImg( "scene01_2_2", 3.0f );
		startStory( 10802 );
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		super.onAnimationEnd(arg0);

		// Every animation end brings back the back button that was hidden on the first visit.
		m_fHideBackButton = false;
		showBackButton();

		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch( nToday ) {
		case 1:
			// Once exitMantion is set, the next animation end, which is the fade to black, opens
			// Scene02_0.
			if ( gm.gameState1.contains(GameManager.GameState1.exitMantion)) {
				m_parent.openScene( Scene02_0.class );
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		if (nKeyCode == KeyEvent.KEYCODE_BACK && !m_fDisableBack) {
			m_parent.openScene(Scene01_1.class);
			return false;
		}

		return super.onKeyDown(nKeyCode, event);
	}
	
	@Override
	public void onEndStory(int nStoryID) {
		super.onEndStory(nStoryID);
		
		GameManager gm = GameManager.getInstance();
		switch( nStoryID ) {
		case 10310:
			// Saving clickGuestroomMemo stops the memo tap from replaying 10310 and makes
			// getImagePath return _0 from then on.
			gm.gameState1.add(GameManager.GameState1.clickGuestroomMemo);
			gm.savePreferences();
			changeBackImg("scene01_2_0", 0.0f );
			m_fHideBackButton = false;
			showBackButton();
			break;
		}
	}
}
