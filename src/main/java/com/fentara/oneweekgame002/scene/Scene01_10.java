/*
 * Runs the clock scene, which behaves differently by game day. Before day 7, a one-second Timer
 * posts onTimer to mHandler. onTimer swaps between a closed and an open background during the
 * first 5 of every 30 units of getTimeNow, and on day 2 it helps run stories 20601 and 20603,
 * which set clearClock. On day 7, once sawPicture is set, the touch handlers check a drag across
 * twelve clock-face boxes against seikai. Completing it calls onClear, and m_nScenario then steps
 * an ending chain through onAnimationEnd, onShakeFinished and onEndStory until the ending movie
 * opens.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.MovieActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Scene01_10 extends SceneActivity {
	private static final String TAG = "Hato Dokei";
	Timer mTimer = null;
	Handler mHandler = new Handler();

	@Override
	public String getImagePath() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		int nTime = gm.getTimeNow() % 30;
		String path;
		// This is the same window test as onTimer. A time of 62 gives 62 % 30 = 2, which is under
		// 5, so before day 7 the open image is used; a time of 47 gives 17, so the closed image is
		// used.
		if (nTime < 5 && nToday < 7) {
			path = "scene01_10_1";
		} else {
			path = "scene01_10_0";
		}

		return path;
	}

	@Override
	public void playBGM() {
		GameManager gm = GameManager.getInstance();
		// onStartScene resets m_nScenario to 0, and it rises only after onClear, so on day 7 track
		// 5 plays only once the puzzle is solved.
		if (gm.getToday() == 7 && m_nScenario > 0) {
			gm.playBGM(this, 5, false);
		} else {
			gm.playBGM(this, 3, false);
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
	public int getSceneID() {
		return 1010;
	}
	@Override
	public boolean onStartScene() {
		if ( !super.onStartScene() ) {
			GameManager gm = GameManager.getInstance();
			int nToday = gm.getToday();
			
			m_nScenario = 0;
			if (nToday != 7) {
				// The null check keeps a repeated start from stacking a second timer. The task
				// fires at once and then every 1000 ms, and it posts onTimer to the handler so
				// that onTimer runs on the thread that created mHandler.
				if ( mTimer == null ) {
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
						}}, 0, 1000 );
				}
			}
			
			
			switch ( nToday ) {
			case 2: 
				// With clearRadio set but clearClock not yet set, entering the scene starts 20601.
				// The end of 20603 adds clearClock, which stops this from firing again.
				if ( !gm.gameState2.contains(GameManager.GameState2.clearClock)) {
					if ( gm.gameState2.contains(GameManager.GameState2.clearRadio)) {
						startStory( 20601 );
						return true;
					}
				}
				break;
			case 7:
				// 数字置く
				m_numberPos = new ArrayList<Rect>();
				// Box index 0 holds the number 1 and index 11 holds 12. getTouchTime reads only
				// left and top from each box and adds NUMBER_WIDTH and NUMBER_HEIGHT to them.
				m_numberPos.add( new Rect( 457, 262, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 545, 354, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 576, 477, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 539, 601, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 453, 693, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 330, 725, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 199, 692, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 104, 593, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 73, 479, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 106, 355, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 187, 258, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_numberPos.add( new Rect( 321, 224, NUMBER_WIDTH, NUMBER_HEIGHT ));
				m_fClear = true;
				m_nIndex = 0;
				break;
			}
			
		}
		return false;
	}

 	static final int seikai[] = {1,7,8,9,3,2,1};
	
	
	static final int NUMBER_WIDTH = 117;
	static final int NUMBER_HEIGHT = 92;
	
	static final int NUM_NUMBER = 7;

	ArrayList<Rect> m_numberPos;
	int m_nIndex;
	boolean m_fClear;
	int m_nNumPrev;
	
	/**
	 * Returns the 1-based number of the first box that strictly contains the point, or 0 if none
	 * does. It relies on m_numberPos, which is built only by onStartScene on day 7.
	 */
	int getTouchTime( int x, int y ) {
		int i;
		for ( i = 0; i < 12; i++ ) {
			Rect rc = m_numberPos.get(i);
			
			if ( rc.left < x && rc.top < y && x < rc.left + NUMBER_WIDTH && y < rc.top + NUMBER_HEIGHT ) {
				return i+1;
			}
		}
		
		return 0;
	}

	@Override
	public void onTouchBack(MotionEvent motionEvent, int x, int y) {
		super.onTouchBack(motionEvent, x, y);
		
		x /= backScale;
		y /= backScale;
		
		GameManager gm = GameManager.getInstance();
		// Each touch-down restarts the sequence, so it must land on seikai[0], the 1, to arm
		// m_fClear. Any other start leaves m_fClear false, and onTouchMoveBack then ignores the
		// rest of that drag.
		if ( gm.getToday() == 7 && gm.gameState7.contains(GameManager.GameState7.sawPicture)) {
			m_nIndex = 0;
			int nNumber = getTouchTime(x, y);
			if ( seikai[m_nIndex] == nNumber ) {
				m_nNumPrev = nNumber;
				m_fClear = true;
				m_nIndex++;
			} else {
				m_nNumPrev = 0;
				m_fClear = false;
			}
		}

	}


	int m_nScenario;
	@Override
	public void onAnimationEnd(Animation arg0) {
		super.onAnimationEnd(arg0);

		GameManager gm = GameManager.getInstance();
		// onClear moves m_nScenario to 1, and case 1 starts 70320; the end of 70320 in onEndStory
		// changes the background and moves the counter to 2. Case 2 shakes and moves to 3, which
		// onShakeFinished turns into 70321. The same hand-offs continue up to 70326.
		if ( gm.getToday() == 7 && gm.gameState7.contains(GameManager.GameState7.gameClear) ) {
			switch( m_nScenario ) {
			case 1:
				gm.playBGM(this, 6, false);
				startStory( 70320 );
				break;
			case 2:
				shakeAndChangeBack("scene09_0_1", 5.0f);
				m_nScenario++;
				break;
			case 4:
				shakeAndChangeBack("scene01_0_0", 5.0f);
				m_nScenario++;
				break;
			case 6:
				changeBackImg("scene01_0_3", 5.0f);
				m_nScenario++;
				break;
			case 7:
				startStory( 70323 );
					break;
			case 8:
				startStory( 70324 );
				break;
			case 9:
				startStory( 70325 );
				break;
			case 10:
				startStory( 70326 );
				break;
			}
		}
	}

	@Override
	public void onTouchMoveBack(MotionEvent motionEvent, int x, int y) {
		super.onTouchMoveBack(motionEvent, x, y);
		
		x /= backScale;
		y /= backScale;
		
		GameManager gm = GameManager.getInstance();
		if ( gm.getToday() == 7 && gm.gameState7.contains(GameManager.GameState7.sawPicture)) {
			// After a finished sequence m_nIndex equals NUM_NUMBER, and disarming here keeps
			// seikai from being read past its end.
			if ( m_nIndex >= NUM_NUMBER ) {
				m_nNumPrev = 0;
				m_fClear = false;
			}
			if ( m_fClear ) {
				int nNumber = getTouchTime(x, y);
				// Staying on the same number, or crossing the empty space between boxes, neither
				// advances nor breaks the sequence; only a different wrong number does.
				if ( nNumber != m_nNumPrev && nNumber != 0 ) {
					// 8の代わりに9、2の代わりに1でも可
					if ( seikai[m_nIndex] == nNumber || 
							(seikai[m_nIndex]==8 && nNumber==9) ||
										(seikai[m_nIndex]==2 && nNumber==1) ) {
						m_nNumPrev = nNumber;
						// An alternate also stands for the step after it (9 for 8-9, 1 for 2-1).
						if ( seikai[m_nIndex] != nNumber ) m_nIndex++;
						// At index 2, where 8 is expected, a touch on 9 moves the index to 4,
						// which expects 3. At index 5, a touch on 1 moves it to 7 and completes
						// the puzzle.
						m_nIndex++;
						Log.i(TAG, "Number: "+nNumber);
						if ( m_nIndex == NUM_NUMBER ) {
							onClear();
						}
					} else {
						m_fClear = false;
					}
				}
			}
		}
	}


	/**
	 * Saves gameClear before any visuals and moves m_nScenario from 0 to 1, so the next
	 * onAnimationEnd starts the ending chain.
	 */
	void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState7.add(GameManager.GameState7.gameClear);
		gm.savePreferences();
		m_fHideBackButton = true;
		hideBackButton();
		gm.playSound(this, 1);
		changeBackImg("scene01_10_2", 5.0f );
		m_nScenario++;
	}
	
	@Override
	public void onShakeFinished() {
		// 振動止まったﾖ
		switch( m_nScenario ) {
		case 3:
			startStory( 70321 );
			break;
		case 5:
			startStory( 70322 );
			break;
		}
	}
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		boolean ret;
		if (nKeyCode == KeyEvent.KEYCODE_BACK ) {
			if ( !m_fDisableBack ) {
				m_parent.openScene( Scene01_1.class );
				ret = false;
			} else {
				ret = super.onKeyDown(nKeyCode, event);
			}
		} else {
			ret = super.onKeyDown(nKeyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onEndStory(int nStoryID) {
		super.onEndStory(nStoryID);
		
		GameManager gm = GameManager.getInstance();
		int nTime = gm.getTimeNow();
		switch( nStoryID ) {
		case 70320:
			changeBackImg("scene09_0_0", 3.0f );
			m_nScenario++;
			break;
		case 20601:
			if ( (nTime%30) <5 ){
				startStory( 20603 );
			}
			break;
		case 70321:
			changeBackImg( "scene01_0_1", 3.0f );
			m_nScenario++;
			break;
		case 70322:
			changeBackImg( "scene01_0_2", 5.0f );
			m_nScenario++;
			break;
		case 70323:
			changeBackImg( "scene05_0_1", 3.0f );
			m_nScenario++;
			break;
		case 70324:
			changeBackImg( "scene05_0_2", 3.0f );
			m_nScenario++;
			break;
		case 70325:
			changeBackImg( "scene01_9", 10.0f );
			m_nScenario++;
			break;
		case 70326:
			gm.systemState.add(GameManager.SystemState.clearGame);
			gm.savePreferences();
			gm.insertPictureToCameraRoll();
			
			Intent intent = new Intent(this, MovieActivity.class);
			intent.putExtra("ending", true );
			startActivity(intent);
			finish();
			
			break;
		case 20603:
			gm.gameState2.add(GameManager.GameState2.clearClock);
			gm.savePreferences();
			break;
		}
	}
	
	/**
	 * Records which background onTimer last set: 0 for closed, 1 for open. It starts at 0, so a
	 * first tick inside the window switches the image again and may start 20603.
	 */
	int m_nCurrentBack;
	void onTimer() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		int nTime = gm.getTimeNow() % 30;
		// Each tick compares against m_nCurrentBack, so changeBackImg and the story run only when
		// the window opens or closes.
		if ( nTime < 5 && nToday < 7 ) {
			if ( m_nCurrentBack != 1 ) {
				m_nCurrentBack = 1;
				changeBackImg("scene01_10_1", 3.0f );
				if ( nToday == 2 ) {
					if ( !gm.gameState2.contains(GameManager.GameState2.clearClock)) {
						if ( gm.gameState2.contains(GameManager.GameState2.clearRadio) && !isStory()) {
							// This runs only at the moment the window opens, not on every tick
							// inside it. During the entry story 20601, 20601's end starts 20603.
							startStory( 20603 );
						}
					}
				}
			}
		} else {
			if ( m_nCurrentBack != 0 ) {
				m_nCurrentBack = 0;
				changeBackImg("scene01_10_0", 3.0f );
			}
		}
	}
}
