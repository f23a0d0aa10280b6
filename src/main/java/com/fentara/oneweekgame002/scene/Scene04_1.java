/*
 * Scene 4001 runs the day-4 statue puzzle. The first entry plays 40601 and sets enterBijutsu.
 * Touching the statue area plays 40602, whose end launches PlasterPuzzleActivity. Once clearStatue
 * is set, the next entry plays 40603, which sets clearStatueMes so that story plays once.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.puzzle.PlasterPuzzleActivity;

/**
 * 美術室シーン
 * シーン番号 : 4001
 */
public class Scene04_1 extends SceneActivity {

	@Override
	public String getImagePath(){
		return "scene04_1";
	}

	@Override
	public int getSceneID() {
		return 4001;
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
			if(!gm.gameState4.contains(GameState4.enterBijutsu)){
				startStory(40601);
				return true;
			}else if(gm.gameState4.contains(GameState4.clearStatue)&&
					!gm.gameState4.contains(GameState4.clearStatueMes)){
				startStory(40603);
				return true;
			}
			break;
		}

		return false;
	}

	/*
	 * 背景タッチ時処理
	 */
	public void onTouchBack(MotionEvent event, int x, int y) {
		super.onTouchBack(event, x, y);

		// Touches are scaled by backScale into background pixels before the statue rectangle
		// 240<x<738, 353<y<566 is tested.
		x = (int) (x / backScale);
		y = (int) (y / backScale);

		GameManager gm = GameManager.getInstance();

		int nToday = gm.getToday();
		if(nToday == 4){
			// 彫像パズル
			if((x>240 && y > 353 && x < 738 && y < 566	)&&
				  !gm.gameState4.contains(GameState4.clearStatue)){
				startStory(40602);
				return;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While m_fDisableBack is false, Back opens Scene04_6 instead of the base behaviour and
		// reports the key as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && !m_fDisableBack)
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
		case 40601:
			gm.gameState4.add(GameState4.enterBijutsu);
			gm.savePreferences();
			break;
		case 40602:
			// clearStatue is not set here; onStartScene reads it on a later start of this scene.
			Intent intent = new Intent(this,PlasterPuzzleActivity.class);
			startActivity(intent);
			break;

		case 40603:
			gm.gameState4.add(GameState4.clearStatueMes);
			gm.savePreferences();
			break;
		}
	}

}
