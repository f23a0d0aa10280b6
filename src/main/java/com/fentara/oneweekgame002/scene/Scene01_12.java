/*
 * Shows the dining-room door on day 1. Tapping the door box opens the DoorDiningActivity puzzle,
 * back returns to Scene01_1, and a dining room marked clearDinning but not yet entered is skipped
 * straight to Scene01_4.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.puzzle.DoorDiningActivity;

public class Scene01_12 extends SceneActivity {

	@Override
	public String getImagePath() {
		return "scene01_12_0";
	}
	@Override
	public int getSceneID() {
		return 1012;
	}
	@Override
	public boolean onStartScene() {

		if ( !super.onStartScene() ) {
			GameManager gm = GameManager.getInstance();
			int nToday = gm.getToday();
			
			// Only day 1 has behaviour here, so taps on other days do nothing.
			switch( nToday ) {
			case 1:
				if ( gm.gameState1.contains(GameManager.GameState1.clearDinning) &&
						!gm.gameState1.contains(GameManager.GameState1.enterDinning) ) {
					// 入ってないけどクリアしてるので食堂入ってよし
					m_parent.openScene( Scene01_4.class );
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
			// The coordinates were divided by backScale first, so this box is measured in
			// background-image pixels, and its bounds are exclusive.
			if ( 520 < downX && 375 < downY && 
							downX < 582 && downY < 500) {
				// ドア
				Intent intent = new Intent( this, DoorDiningActivity.class );
				startActivity( intent );
			}
			break;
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
}
