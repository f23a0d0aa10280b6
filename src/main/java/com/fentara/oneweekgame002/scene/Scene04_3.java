/*
 * Scene 4003 runs the day-4 skeleton puzzle in the same pattern as the other day-4 rooms. The
 * first entry plays 40501 and sets enterRikashitsu. Touching the skeleton area plays 40502, whose
 * end launches SkeletonPuzzleActivity. After clearSkelton, the next entry plays 40503 and sets
 * clearSkeltonMes, so that story is shown once.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.puzzle.SkeletonPuzzleActivity;

/**
 * 理科室
 * シーン番号 : 4003
 */
public class Scene04_3 extends SceneActivity {

	@Override
	public String getImagePath() {
		return "scene04_3";
	}

	@Override
	public int getSceneID() {
		return 4003;
	}

	/*
	 * シーン開始時処理
	 */
	@Override
	public boolean onStartScene() {
		if(super.onStartScene()){
			return false;
		}
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 4:
			if(!gm.gameState4.contains(GameState4.enterRikashitsu)){
				startStory(40501);
				return true;
			}else if(gm.gameState4.contains(GameState4.clearSkelton)&&
					 !gm.gameState4.contains(GameState4.clearSkeltonMes)){
				startStory(40503);
				return true;
			}
		break;
		}

		return false;
	}

	/*
	 * タッチ時処理
	 */
	@Override
	public void onTouchBack(MotionEvent event,int x,int y){
		super.onTouchBack(event, x, y);
		// Coordinates are scaled by backScale before the rectangle test 17<x<199, 226<y<782. For
		// example, with a scale of 2 a touch at (200, 800) maps to (100, 400) and hits.
		x = (int) (x / backScale);
		y = (int) (y / backScale);

		GameManager gm = GameManager.getInstance();
		if(gm.getToday() == 4){
			// 骸骨パズル
			if((x>17 && y > 226 && x < 199 && y < 782	)&&
				!gm.gameState4.contains(GameState4.clearSkelton)){
				startStory(40502);
				return;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns to Scene04_6 and is reported unhandled, unless m_fDisableBack is set.
		if (keyCode == KeyEvent.KEYCODE_BACK	&& !m_fDisableBack)
		{
			{
				m_parent.openScene(Scene04_6.class);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
		@Override
		public void onEndStory(int nStory) {
			super.onEndStory(nStory);
			GameManager gm = GameManager.getInstance();
			switch(nStory){
			case 40501:
				gm.gameState4.add(GameState4.enterRikashitsu);
				gm.savePreferences();
				break;
			case 40502:
				Intent intent = new Intent(this,SkeletonPuzzleActivity.class);
				startActivity(intent);
				break;
			case 40503:
				gm.gameState4.add(GameState4.clearSkeltonMes);
				gm.savePreferences();
				break;
			}
	}

}
