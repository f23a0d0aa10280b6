/*
 * Runs the day-1 door where the player knocks to clear the library. The first tap in the middle
 * area starts a 10-second Timer; its tick is posted through mHandler and calls cancelTimer, which
 * resets the count. So all seven knocks must land within 10 seconds of the first, each within 100
 * px of the one before. Reaching seven sets clearLibrary and opens QuizClearActivity.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.QuizClearActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Scene01_11 extends SceneActivity {

	Timer mTimer = null;
	Handler mHandler = new Handler();
	int m_nKnockNum;
	int m_downXPrev, m_downYPrev;
	
	@Override
	public String getImagePath() {
		return "scene01_11_0";
	}
	@Override
	public int getSceneID() {
		return 1011;
	}
	@Override
	public boolean isHintEnable() {
		boolean bRet = false;
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch ( nToday ) {
		case 1:
			if ( !gm.gameState1.contains(GameManager.GameState1.clearLibrary)) {
				bRet = true;
			}
			break;
		}
		return bRet;
	}
	@Override
	public void onHint() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch ( nToday ) {
		case 1:
			if ( !gm.gameState1.contains(GameManager.GameState1.clearLibrary)) {
				showHint(1060);
			}
			break;
		}
	}
	@Override
	public void onDestroy() {
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onStartScene() {

		if ( !super.onStartScene() ) {
			GameManager gm = GameManager.getInstance();
			int nToday = gm.getToday();
			
			switch( nToday ) {
			case 1:
				// A library already cleared elsewhere, for example by onClearGuestRoom in
				// Scene01_2, sends the player straight to Scene01_3.
				if ( gm.gameState1.contains(GameManager.GameState1.clearLibrary) &&
						!gm.gameState1.contains(GameManager.GameState1.enterLibrary) ) {
					// 入ってないけどクリアしてるので図書室入ってよし
					m_parent.openScene( Scene01_3.class );
					return true;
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
			// Region order matters here. The far door box lies inside the outer bounds, so it is
			// tested first, and taps outside the outer bounds play no sound and leave the count
			// alone.
			if ( 341 < downX && 208 < downY && 
							downX < 420 && downY < 298) {
				// 奥
				cancelTimer();
				startStory( 10701 );
			} else if ( !(173 < downX && 32 < downY &&
					downX < 588 && downY < 874)) {
				// 範囲外は何もしない
			} else if ( 522 < downX && 377 < downY && 
					downX < 579 && downY < 499) {
				// 手前
				cancelTimer();
			} else {
				// 真ん中
				if ( !gm.gameState1.contains(GameManager.GameState1.clearLibrary)) {
					// m_nKnockNum starts at 1 along with the timer, so six more close taps reach
					// 7. For example, taps at (300,500) and then (380,560) both count, but a jump
					// to (450,500) is 150 px away and resets the count.
					if ( m_nKnockNum == 0 && mTimer == null ) {
						m_nKnockNum++;
						mTimer = new Timer( true);
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								mHandler.post( new Runnable() {
									@Override
									public void run() {
										onTimer();
									}});
							}}, 10*1000, 10*1000 );
						m_downXPrev = downX;
						m_downYPrev = downY;
					} else {
						if ( Math.abs(m_downXPrev - downX) < 100 &&
								Math.abs(m_downYPrev-downY) < 100 ) {
							m_downXPrev = downX;
							m_downYPrev = downY;
							m_nKnockNum++;
							if ( m_nKnockNum >= 7 ) {
								if ( mTimer != null ) {
									mTimer.cancel();
									mTimer = null;
								}
								clearDoor();
							}
						} else {
							cancelTimer();
						}
					}
					// The knock sound plays on every middle tap, including a tap that resets the
					// count.
					gm.playSound(this, 7 );
				}
				
			}
			break;
		}
		
	}
	
	/**
	 * Stops the knock window; the count is reset only while the library is still uncleared.
	 */
	void cancelTimer() {
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch( nToday ) {
		case 1:
			if (!gm.gameState1.contains(GameManager.GameState1.clearLibrary)) {
				m_nKnockNum = 0;
			}
			break;
		}
	}
	
	void onTimer() {
		cancelTimer();
	}
	
 	void clearDoor() {
		GameManager gm = GameManager.getInstance();
		gm.gameState1.add( GameManager.GameState1.clearLibrary);
		gm.savePreferences();
		gm.playSound(this, 4);
		Intent intent = new Intent( this, QuizClearActivity.class );
		startActivity( intent );
	}
	
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		if (nKeyCode == KeyEvent.KEYCODE_BACK && !m_fDisableBack) {
			m_parent.openScene(Scene01_1.class);
			return false;
		}

		return super.onKeyDown(nKeyCode, event);
	}
}
