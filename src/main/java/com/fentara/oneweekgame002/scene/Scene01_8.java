/*
 * Controls a second day-6 scene that follows the same pattern with different flags: entering plays
 * story 60806 until enterBasement is set. Touches on a lower rectangle play 60807 first and 60808
 * afterwards. Ending 60808 opens the rotation puzzle. Once clearAngela is set, the next start adds
 * story tweet 602 and plays 60809. The end of 60809 sets clearAngelaMes and clear, saves, and
 * shows the day-clear view. Each flag added in onEndStory is saved immediately, which keeps the
 * start-time checks from replaying stories.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState6;
import com.fentara.oneweekgame002.puzzle.RotationPuzzleActivity;

public class Scene01_8 extends SceneActivity {

	@Override
	public int getSceneID() {
		return 1008;
	}

	@Override
	public String getImagePath() {
		GameManager gm = GameManager.getInstance();
		int nDay = gm.getToday();
		// Matches the image onChangeBack switches to, so a reopened scene keeps the changed
		// background.
		if ((nDay == 6 && gm.gameState6.contains(GameState6.clearAngela)) || nDay > 6) {
			return "scene01_8_0";
		}
		// 기본
		return "scene01_8_1";
	}

	/**
	 * nType이 0이면 배경을 scene01_8_0 으로 바꾼다.
	 * @param nType 배경 변경 종류
	 */
	@Override
	public void onChangeBack(int nType) {
		// Any other nType leaves the background unchanged.
		if (nType == 0) {
			changeBackImg("scene01_8_0", 3.0f);
		}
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
			if (gm.gameState6.contains(GameState6.enterBasement) == false) {
				startStory(60806);
				return true;
			}
			else {
				if (gm.gameState6.contains(GameState6.clearAngela) && 
						gm.gameState6.contains(GameState6.clearAngelaMes) == false) {
					// Runs once per save, because clearAngelaMes is added when story 60809 ends.
					gm.addStoryTweet(602);
					startStory(60809);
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
		// 백 이미지 사이즈와 디스플레이 사이즈가 차이 나는 비율
		int nRealX =  (int) (nX/backScale);
		// e.g. backScale 0.5 turns a touch at (240, 300) into (480, 600), inside the rectangle
		// below.
		int nRealY =  (int) (nY/backScale);
		GameManager gm = GameManager.getInstance();
		if (gm.getToday() == 6) {
			if(nRealX > 394 && nRealY > 470 && nRealX < 540 && nRealY < 768) {
				// After both lookAngela and clearAngela are set, touching here does nothing.
				if(gm.gameState6.contains(GameState6.lookAngela) == false) {
					startStory(60807);
				}
				else if(gm.gameState6.contains(GameState6.clearAngela) == false)
					startStory(60808);
			}
		}
	}

	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		switch (nKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always returns to Scene01_3 unless m_fDisableBack is set.
			if(!m_fDisableBack) {
				m_parent.openScene(Scene01_3.class);
				return false;
			}
		}
		return super.onKeyDown(nKeyCode, event);
	}
	
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		GameManager gm = GameManager.getInstance();
		switch (nStory) {
		case 60806:
			gm.gameState6.add(GameState6.enterBasement);
			gm.savePreferences();
			break;
		case 60807:
			gm.gameState6.add(GameState6.lookAngela);
			gm.savePreferences();
			break;
		case 60808:
			Intent intent = new Intent(this, RotationPuzzleActivity.class);
			startActivity(intent);
			break;
		case 60809:
			gm.gameState6.add(GameState6.clearAngelaMes);
			// Adds clear together with clearAngelaMes, so the day's completion and the scene's
			// last message are saved in one write.
			gm.gameState6.add(GameState6.clear);
			gm.savePreferences();
			showDayClearView();
			break;
		}
	}
}
