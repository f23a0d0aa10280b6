/*
 * Runs the scene opened from Scene08_0. Day 2 plays the tenkey follow-up story, and day 7 moves
 * through finding a bomb and opening BombPuzzleActivity. The gameState7 flags findBomb,
 * enterNumber and enterNumberMes mark that progress: getImagePath, playBGM and onStartScene read
 * flags, and onEndStory sets them and saves. The back key returns to Scene08_0.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.puzzle.BombPuzzleActivity;

public class Scene08_1 extends SceneActivity {

	//==============================================================================
	// オーバーライド関数（設定）
	//==============================================================================

	/*
	 * パスの取得
	 */
	
	@Override
	public String getImagePath() {

		String strImg = "scene08_1_0";
		GameManager gm = GameManager.getInstance();
		
		if(gm.getToday() == 7) {
			// On day 7 the image depends only on bombCipher: scene08_1_1 without it and
			// scene08_1_2 with it. Other days use scene08_1_0.
			if( !gm.itemState.contains(ItemState.bombCipher) ) strImg = "scene08_1_1";
			else strImg = "scene08_1_2";
		}
		
		return strImg;
	}

	/*
	 * BGM再生
	 */
	
	@Override
	public void playBGM() {
			
		GameManager gm = GameManager.getInstance();
		
		// This is not limited to day 7. Track 2 plays while findBomb is set and enterNumberMes is
		// not, the same track onChangeBack(1) starts.
		if( gm.gameState7.contains(GameState7.findBomb) && 
				!gm.gameState7.contains(GameState7.enterNumberMes) ) gm.playBGM(this, 2, false);
		else super.playBGM();
	}

	/*
	 * シーン背景の変更
	 */

	@Override
	public void onChangeBack(int nType) {
			
		GameManager gm = GameManager.getInstance();
		
		// オリジナルの背景へ
		
		if(nType == 0) {
			// m_fHideBackButton is set alongside each show or hide call, so the flag follows the
			// button. Type 0 keeps the image, and type 2 only swaps to scene08_1_0 without
			// touching the button.
			m_fHideBackButton = false;
			showBackButton();
		}
		
		// 爆弾を見つけた背景へ
		
		else if(nType == 1) {
			gm.playBGM(this, 2, false);
			m_fHideBackButton = true;
			hideBackButton();
		}
		
		// 爆弾をクリアした背景へ
		
		else if(nType == 2) {
			changeBackImg("scene08_1_0", 3.0f);
		}
	}
	
	/*
	 * 画面ID
	 */
	
	@Override
	public int getSceneID() {
			
		return 8001;
	}
	
	/*
	 * シーン開始
	 */

	@Override
	public boolean onStartScene() {
		
		boolean fResult = false;
		if( super.onStartScene() == false ) {
			
			GameManager gm = GameManager.getInstance();
			int nDay = gm.getToday();
			
			switch(nDay) {
				
			case 2:
				// 「テンキー」
	
				if( gm.gameState2.contains(GameState2.clearTenkey) && 
						!gm.gameState2.contains(GameState2.clearTenkeyMes) ) {
					startStory(20902);
					fResult = true;
				}
				break;
				
			case 7:
				// ストーリー「爆弾」
				
				if( gm.gameState7.contains(GameState7.meetMarcus) &&
						!gm.gameState7.contains(GameState7.findBomb) ) {
					// On day 7, 70202 runs after meetMarcus until findBomb is set. Otherwise 70204
					// runs once enterNumber is set, until enterNumberMes is.
					startStory(70202);
					fResult = true;
				}
				
				// 「カモフラージュ」
				
				else if( gm.gameState7.contains(GameState7.enterNumber) &&
						!gm.gameState7.contains(GameState7.enterNumberMes) ) {
					startStory(70204);
					fResult = true;
				}
				break;
			}
		}
		
		return fResult;
	}
	
	//==============================================================================
	// オーバーライド関数（イベント）
	//==============================================================================
	
	/*
	 * 背景画像のタッチ
	 */

	@Override
	public void onTouchBack(MotionEvent event, int x, int y) {

		super.onTouchBack(event, x, y);
			
		// タッチ座標を背景画像の倍率で変換
			
		final int X = (int) ( (float)x / backScale );
		final int Y = (int) ( (float)y / backScale );
			
		GameManager gm = GameManager.getInstance();
		int nDay  = gm.getToday();
		
		// 「２日目」
		
		if(nDay == 2) {
			
			// 「クチサキ」
			
			if( X > 34 && Y > 438 && X < 276 && Y < 552 ) {
				// Story 20903 starts on every tap in this area until circuitBoard is held.
				if( !gm.itemState.contains(ItemState.circuitBoard) ) {
					startStory(20903);
				}
			}	
		}
		
		// 「７日目」
		
		else if(nDay == 7) {
		
			// 「簡易爆弾」
 
			if( X > 387 && Y > 450 &&  X < 494 && Y < 503 ) {
				// The small bomb rectangle is tested first and shows the picture on any day-7 tap
				// there, with no flag check.
				showPicture(GameManager.PictureIndex_bombMemo);
			}
			
			// 「爆弾のカモフラージュ」
			
			else if( X > 100 && Y > 411 && X < 317 && Y < 533 ) {
				// 70203 is offered only between findBomb and enterNumber. Its end opens
				// BombPuzzleActivity, so tapping again reopens the puzzle.
				if( gm.gameState7.contains(GameState7.findBomb) &&
						!gm.gameState7.contains(GameState7.enterNumber) ) startStory(70203);
			}
		}
	}

	/*
	 * BACKキーを押した
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean fResult = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK && !m_fDisableBack) {
			
			// With back enabled, the key opens Scene08_0 and returns false. When m_fDisableBack is
			// set, the key goes to the base class.
			m_parent.openScene(Scene08_0.class);
			fResult = false;
		}
		else fResult = super.onKeyDown(keyCode, event);
		
		return fResult;
	}
	
	/*
	 * ストーリーの終了通知
	 */

	@Override
	public void onEndStory(int nStory) {

		super.onEndStory(nStory);
		GameManager gm = GameManager.getInstance();
							
		switch(nStory) {
	
		// ストーリー「テンキー」
			
		case 20902:
			gm.gameState2.add(GameState2.clearTenkeyMes);
			gm.savePreferences();
			break;

		// ストーリー「爆弾」
			
		case 70202:
			gm.gameState7.add(GameState7.findBomb);
			gm.savePreferences();
			// findBomb is saved before the swap to scene08_1_2, the image getImagePath also picks
			// on day 7 when bombCipher is held.
			changeBackImg("scene08_1_2", 3.0f);
			break;
			
		// ストーリー「カモフラージュ」の見返し
			
		case 70203:
			Intent i = new Intent(this, BombPuzzleActivity.class);
			startActivity(i);
			break;
			
		// ストーリー「カモフラージュ」の解除後

		case 70204:
			gm.gameState7.add(GameState7.enterNumberMes);
			gm.savePreferences();
			break;
		}
			
	}

};
