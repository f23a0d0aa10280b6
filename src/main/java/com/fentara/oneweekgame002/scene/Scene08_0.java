/*
 * Runs a scene whose start checks the day, GameManager flags and the minute-of-day time to start
 * one story or user message. Taps lead to the TenkeyActivity puzzle or to Scene08_1. On day 2,
 * once clearTenkey is set, the scene hands over to Scene08_1, which then plays 20902 because
 * clearTenkeyMes is still unset. onEndMessage chains message 501 into 502, and onEndStory records
 * meetWarrent after 50301.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.puzzle.TenkeyActivity;

public class Scene08_0 extends SceneActivity {

	//==============================================================================
	// オーバーライド関数（設定）
	//==============================================================================

	/*
	 * パスの取得
	 */

	@Override
	public String getImagePath() {
		
		return "scene08_0";
	}
	
	/*
	 * 画面ID
	 */
	
	@Override
	public int getSceneID() {
			
		return 8000;
	}
	
	/*
	 * シーン開始
	 */

	@Override
	public boolean onStartScene() {
		
		boolean fResult = false;
		if( super.onStartScene() == false ) {
			
			GameManager gm = GameManager.getInstance();
			
			// 時間の取得
			
			int nDay = gm.getToday();
			int nTime = gm.getTimeNow();
					
			switch(nDay) {
				
			case 2:
				// 「テンキー」

				if( gm.gameState2.contains(GameState2.clearTenkey) && 
						!gm.gameState2.contains(GameState2.clearTenkeyMes) ) {
					// mathMemo is removed and saved before switching scenes, so the removal is
					// kept even though clearTenkeyMes is set later in Scene08_1.
					gm.itemState.remove(ItemState.mathMemo);
					gm.savePreferences();
					m_parent.openScene(Scene08_1.class);
					fResult = true;
				}
				
				// マニュアル
				
				else if( !gm.itemState.contains(ItemState.manual) &&
						gm.gameState2.contains(GameState2.clearRadio) ) {
					// Reached only when the tenkey branch did not fire. The manual story runs
					// after clearRadio while manual is not held.
					startStory(20901);
					fResult = true;
				}
				break;
				
			case 3:
				// 「待ち合わせ」
				
				if(nTime >= 660 && nTime < 780) {
					startUserMessage(GameManager.user9_nathalie, 301);
					fResult = true;
				}
				break;
				
			case 4:
				// 「踏切」
				
				if(nTime >= 720 && nTime < 780) {
					startUserMessage(GameManager.user6_alfred, 402);
					fResult = true;
				}
				break;

			case 5:
				// 「鉄道模型」
				
				if( gm.gameState5.contains(GameState5.meetMarcus) && 
						!gm.gameState5.contains(GameState5.meetWarrent) ) {
					startStory(50301);
					fResult = true;
				}
				
				// 「回路基板発見」
				
				else if( nTime >= 540 && nTime < 1440 ) {
					// Checked only after the meetMarcus/meetWarrent branch fails. Any time from
					// 9:00 up to midnight (540 to 1439) starts message 501 on day 5.
					startUserMessage(GameManager.user8_worren, 501);
					fResult = true;
				}
				break;
				
			case 6:
				// ストーリー「ミラーリング」
				
				if( nTime >= 600 && nTime < 780 ) {
					startUserMessage(GameManager.user5_esmond, 603);
					fResult = true;
				}
				break;
			
			case 7:	
				if( gm.gameState7.contains(GameState7.meetMarcus) &&
						!gm.gameState7.contains(GameState7.enterNumber) ) {
					startStory(70201);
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
			
			// 「錠前」
			
			if( !gm.gameState2.contains(GameState2.clearTenkey) ) {
				// Before clearTenkey, taps in the lock rectangle open TenkeyActivity. Afterwards a
				// slightly larger rectangle (408–764 by 265–498) opens Scene08_1 instead.
				if( X > 414 && Y > 282 && X < 747 && Y < 485 ) {
					Intent i2 = new Intent(this, TenkeyActivity.class);
					startActivity(i2);
				}
			}
			else if( X > 408 && Y > 265 && X < 764 && Y < 498 ) {
				m_parent.openScene(Scene08_1.class);
			}
		}
		
		// ３日目以降
		
		else {
			// This else branch also catches day 1 and lower, and nDay > 2 keeps those days from
			// opening Scene08_1.
			if( nDay > 2 && X > 408 && Y > 265 && X < 764 && Y < 498 ) {
				m_parent.openScene(Scene08_1.class);
			}
		}
	}
	
	/*
	 * メッセージの終了通知
	 */
	
	@Override
	public void onEndMessage(int nUser, int nPart) {
		 
		super.onEndMessage(nUser, nPart);
		// Message 502 follows 501 only while circuitBlock5 is not held and circuitSiren is unset;
		// otherwise 501 ends alone.
		GameManager gm = GameManager.getInstance();
		 
		// ストーリー「回路基板発見」
		
		if( nUser == GameManager.user8_worren && nPart == 501 && 
				!gm.itemState.contains(ItemState.circuitBlock5) &&
				!gm.gameState5.contains(GameState5.circuitSiren) ) startUserMessage(GameManager.user8_worren, 502);
	}
	
	/*
	 * ストーリーの終了通知
	 */

	@Override
	public void onEndStory(int nStory) {

		super.onEndStory(nStory);
		GameManager gm = GameManager.getInstance();
							
		switch(nStory) {

		// ストーリー「マルコム登場③」
			
		case 50301:
			// Setting meetWarrent stops the day-5 story branch in onStartScene from repeating.
			gm.gameState5.add(GameState5.meetWarrent);
			gm.savePreferences();
			break;
		}
	}

};
