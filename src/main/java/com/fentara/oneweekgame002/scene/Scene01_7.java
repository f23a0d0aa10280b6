/*
 * Drives one day-6 scene through GameState6 flags held by the GameManager singleton: it picks the
 * background, auto-plays entry stories on start, and routes touches on a central rectangle. On
 * start it plays story 60803 until enterPath is recorded, then, once clearSecretRoom is set, plays
 * a sound, swaps the background and plays 60805 a single time. onEndStory records each finished
 * story as a flag and saves preferences, so a story is not replayed when the scene reopens, or it
 * launches the slide puzzle.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState6;
import com.fentara.oneweekgame002.puzzle.SlidePuzzleActivity;

public class Scene01_7 extends SceneActivity {

	@Override
	public int getSceneID() {
		return 1007;
	}

	@Override
	public String getImagePath() {
		GameManager gm = GameManager.getInstance();
		int nDay = gm.getToday();
		// Day 7 onward always shows the after-image; day 6 shows it only once clearSecretRoom is
		// set.
		if ((nDay == 6 && gm.gameState6.contains(GameState6.clearSecretRoom)) || nDay > 6) {
			return "scene01_7_2";
		}
		// 기본
		return "scene01_7_1";
	}

	/**
	 * 씬이 시작될 때 불리는 함수.
	 *   
	 * @return	이 이벤트를 처리할 경우 <b>true</b>를 반환한다.
	 */
	@Override
	public boolean onStartScene() {
		// 슈퍼 클래스의 함수를 반드시 호출해야 한다.
		if(super.onStartScene())
			return false;
		
		GameManager gm = GameManager.getInstance(); 
		int nToday = gm.getToday();
		switch (nToday) {
		case 6:
			if (gm.gameState6.contains(GameState6.enterPath) == false) {
				startStory(60803);
				return true;
			}
			else {
				// Runs once, because clearSecretRoomMes is added when story 60805 ends.
				if(gm.gameState6.contains(GameState6.clearSecretRoom) && gm.gameState6.contains(GameState6.clearSecretRoomMes) == false) {
					gm.playSound(this, 6);

					changeBackImg("scene01_7_2", 3.0f);
					startStory(60805);
					return true;
				}
			}
			break;
		}
		return false;
	}
	@Override
	public void onTouchBack(MotionEvent event, int nX, int nY) {
		super.onTouchBack(event, nX, nY);
		// Display coordinates are divided by backScale to get background-image coordinates; e.g.
		// with backScale 2.0 a touch at (800, 400) becomes (400, 200), inside the rectangle.
		int nRealX = (int) (nX/backScale);
		int nRealY = (int) (nY/backScale);
		GameManager gm = GameManager.getInstance();
		int nDay = gm.getToday();
		if(nRealX > 172 && nRealY > 46 && nRealX < 595 && nRealY < 535) {
			if(nDay == 6) {
				// On day 6, between clearSecretRoom and clearSecretRoomMes, a touch here does
				// nothing.
				if(gm.gameState6.contains(GameState6.clearSecretRoom) == false)
					startStory(60804);
				else if(gm.gameState6.contains(GameState6.clearSecretRoomMes)) {
					m_parent.openScene(Scene01_8.class);
				}
			}
			else if(nDay > 6) {
				m_parent.openScene(Scene01_8.class);
			}
		}
	}

	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		switch (nKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When m_fDisableBack is set, the key falls through to the superclass handling.
			if(!m_fDisableBack) {
				m_parent.openScene(Scene01_3.class);
				return false;
			}
		}
		return super.onKeyDown(nKeyCode, event);
	}

	/**
	 * 스토리가 끝났을 때 호출된다.
	 * @param nStory	종료된 스토리의 번호
	 */
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		GameManager gm = GameManager.getInstance();
		switch (nStory) {
		case 60803:
			gm.gameState6.add(GameState6.enterPath);
			gm.savePreferences();
			break;
		case 60804:
			// Opens stage 1 of the slide puzzle after story 60804 ends.
			Intent intent = new Intent(this, SlidePuzzleActivity.class);
			// startSlidePuzzleActivity
			intent.putExtra("stage", 1);
			startActivity(intent);
			break;
		case 60805:
			gm.gameState6.add(GameState6.clearSecretRoomMes);
			gm.savePreferences();
			break;
		}
	}

}
