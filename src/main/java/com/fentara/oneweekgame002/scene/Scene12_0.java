/*
 * Runs one game scene whose behaviour depends on the game day, the clock and flag sets held by the
 * GameManager singleton. onStartScene picks at most one opening story or character message for
 * each entry. Touches inside one rectangle of the background start phone stories or the
 * TelephoneActivity. onEndStory records the flags each finished story unlocks and saves them, so
 * later entries, touches and music choices see the progress. On day 2 a repeating timer watches
 * the clock and marks the telephone stage clear.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState3;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.GameState6;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.R;
import com.fentara.oneweekgame002.puzzle.TelephoneActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Scene12_0 extends SceneActivity {

	/**
	 * Repeating timer that only onStartScene starts, on day 2. It is kept so that a restart or
	 * onDestroy can cancel it, and it is set to null after each cancel, so a null value means no
	 * timer is running.
	 */
	Timer mTimer = null;
	/**
	 * Built with the activity, so its no-argument constructor binds it to the thread that creates
	 * the activity. The timer thread posts through it, so onTimer runs on that thread instead of
	 * the timer's.
	 */
	Handler mHandler = new Handler();	

	/* BGM再生 */
	@Override
	public void playBGM() {

		GameManager manager = GameManager.getInstance();
		// Track 6 plays on day 3 only after rememberBetsujin is set and before
		// circuitVoiceChangerMes is set. Every other case keeps the base class choice.
		if( manager.getToday() == 3 && manager.gameState3.contains(GameState3.rememberBetsujin) && !manager.gameState3.contains(GameState3.circuitVoiceChangerMes) ) {

			manager.playBGM(this, 6, false);
		}
		else {
			super.playBGM();
		}
	}

	/* 背景切り替え */
	@Override
	public void onChangeBack(int nType) {

		GameManager manager = GameManager.getInstance();
		// Type 0 restores the normal background and the base music. It calls super.playBGM
		// directly, so the day-3 override above is skipped. Any other type shows the alternate
		// image with track 2.
		if( nType == 0 ) {

			changeBackImg("scene12_0_0", 3.0F);
			super.playBGM();
		}
		else {

			changeBackImg("scene12_0_1", 3.0F);
			manager.playBGM(this, 2, false);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the day-2 timer so that no more ticks are posted after the activity ends.
		if( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public String getImagePath() { return "scene12_0_0"; }
	@Override
	public int getSceneID() { return 12000; }

	@Override
	public boolean isHintEnable() {
		
		boolean bEnable = false;		
		GameManager manager = GameManager.getInstance();
		int nToday = manager.getToday();
		
		// Must stay in step with onHint. The hint is offered only on day 2, after clearTelephon is
		// set and before clearTenkey is set, which is the one case where onHint shows hint 2050.
		switch(nToday) {
		case 2:
			if( !manager.gameState2.contains(GameState2.clearTenkey) && manager.gameState2.contains(GameState2.clearTelephon ))
				bEnable = true;
			break;
		}
		
		return bEnable;
	}
	
	/* ヒント表示押下 */
	@Override
	public void onHint() {
		
		GameManager manager = GameManager.getInstance();		
		int nToday = manager.getToday();
		
		// -1 means no hint. On any day other than 2, or when the condition fails, nothing is
		// shown.
		int nID = -1;
		switch(nToday) {
		case 2:
			if( !manager.gameState2.contains(GameState2.clearTenkey) && manager.gameState2.contains(GameState2.clearTelephon ))
				nID = 2050;
			break;
			
		}
		if (nID != -1) {
			
			showHint(nID);
		}
	}

	/* アイテム選択 */
	@Override
	public boolean onSelectItem(int itemid) {
		
		int nID = itemid;
		boolean result = true;
		GameManager manager = GameManager.getInstance();
		int nToday = manager.getToday();
		
		// On day 1, item 1 goes to the base class once clearCookie is set. Before that it starts
		// story 10904 only if enterShopping is set; otherwise it is swallowed and the method
		// returns true. On day 3, item 11 after rememberBetsujin and before circuitVoiceChanger
		// opens onSelectCircuitBoard if circuitBlock4 is held, and shows a long toast if it is
		// not. All other cases go to the base class.
		switch( nToday ) {
		case 1:/* 12_1_1 ---------------------------------------------------------------------------------------------*/
			if( nID == 1 ) {

				if( !manager.gameState1.contains(GameState1.clearCookie) ) {
					if( manager.gameState1.contains(GameState1.enterShopping) ) {
						/* ミニゲーム開始 */
						startStory(10904);
					}
				}
				else {
					return super.onSelectItem(itemid);
				}
			}
			else {
				result = super.onSelectItem(itemid);
			}
			break;
		case 3:/* 12_3_1 ---------------------------------------------------------------------------------------------*/

			/* 別人のことを思い出した */
			if( nID == 11 && manager.gameState3.contains(GameState3.rememberBetsujin) ) {

				/* まだ、クリアしていない */
				if( !manager.gameState3.contains(GameState3.circuitVoiceChanger) ) {
					/* 基盤ブロック4を所持済み */
					if( manager.itemState.contains(ItemState.circuitBlock4) ) {
		
						onSelectCircuitBoard();
					}
					else {
						/* 基盤ブロック 4が足りない */
						Toast.makeText(this, this.getString(R.string.block_not_enough), Toast.LENGTH_LONG).show();
					}
				}
				else {
					result = super.onSelectItem(itemid);
				}
			}
			else {
				result = super.onSelectItem(itemid);
			}
			break;

		default:
			result = super.onSelectItem(itemid);
			break;
		}
		
		return result;
	}

	/* 開始ストーリー */
	@Override
	public boolean onStartScene() {
		
		// If the base class returns true, this method returns false and starts nothing. Otherwise
		// the day's branches are tried in order, and the first match starts a story or message and
		// sets true. Flag checks come before the clock windows, so pending story steps win over
		// routine messages.
		boolean bSkip = super.onStartScene();
		if( bSkip ) {
			
			bSkip = false;
		}
		else {
			
			GameManager manager = GameManager.getInstance();
			int nToday = manager.getToday();
			int nTime = manager.getTimeNow();
			
			// Time windows are half-open, with bounds written as hour*60. For example, on day 2 a
			// clock of 660 fails nTime < 11*60 and lands in the 11*60 to 20*60 window, which gives
			// message 202. A clock outside every window starts nothing and the method returns
			// false.
			switch( nToday ) {
			case 1: /* エピソード シーン開始 12_0_1 １日目 ---------------------------------------------------------------------------------------------*/
				if( manager.gameState1.contains(GameState1.meetLeroy) && !manager.gameState1.contains(GameState1.enterShopping) ) {
				
					startStory(10901);
					bSkip = true;
				}
				else if( manager.gameState1.contains(GameState1.clearCookie) && !manager.itemState.contains(ItemState.Rope) ) {

					/* ミニゲームクリア済み、ロープ未入手 */
					if( manager.itemState.contains(ItemState.cookie) )
						startStory(10904);
					else
						startStory(10903);
					bSkip = true;
				}
				else if( !manager.itemState.contains(ItemState.Rope) && manager.itemState.contains(ItemState.cookie) && manager.gameState1.contains(GameState1.clearCookie) ) {

					/* ロープを手に入れてない */
					startStory(10904);
					bSkip = true;
				}
				else if( nTime >= (7*60) && nTime < (19*60) ) {
				
					startUserMessage(GameManager.user7_madge, 101);
					bSkip = true;
				}
				else if( nTime >= (19*60) && nTime < (23*60) ) {
				
					startUserMessage(GameManager.user7_madge, 102);
					bSkip = true;
				}
				break;
			case 2: /* エピソード シーン開始 12_0_2 2日目 ---------------------------------------------------------------------------------------------*/
				// On day 2, with clearRadio set but clearTelephon unset, the timer is started
				// again before the clock checks. Starting it does not set bSkip, so a clock
				// message can still play on the same entry.
				if( !manager.gameState2.contains(GameState2.clearTelephon) ) {

					/* ステージクリア後、イベント発生 */
					if( manager.gameState2.contains(GameState2.clearRadio) ) {
						/* ヒント可能になるタイマースタート */
						if( mTimer != null ) {
							mTimer.cancel();
							mTimer = null;
						}
						mTimer = new Timer(true);
						// With a delay of 0 and a period of 1000 ms, onTimer first runs almost at
						// once. It then runs once a second until it cancels itself or onDestroy
						// cancels it.
						mTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										onTimer();
									}
								});
							}
						}, 0, 1000); // 1秒のインターバルでスタート
					}
				}
				if( nTime >= (7*60) && nTime < (11*60) ) {
					
					startUserMessage(GameManager.user7_madge, 201);
					bSkip = true;
				}
				else if( nTime >= (11*60) && nTime < 20*60 ) {

					startUserMessage(GameManager.user7_madge, 202);
					bSkip = true;
				}
				else if( nTime >= (20*60) && nTime < 23*60 ) {

					startUserMessage(GameManager.user7_madge, 203);
					bSkip = true;
				}
				break;
			case 3: /* エピソード シーン開始 12_0_3 3日目 ---------------------------------------------------------------------------------------------*/
				if( manager.gameState3.contains(GameState3.rememberBetsujin) && !manager.gameState3.contains(GameState3.circuitVoiceChanger) ) {
					
					/* 別人のことを思い出した */
					startStory(30601);
					bSkip = true;
				}
				else if( manager.gameState3.contains(GameState3.circuitVoiceChanger) && !manager.gameState3.contains(GameState3.circuitVoiceChangerMes) ) {

					startStory(30602);
					bSkip = true;
				}
				else if( manager.gameState3.contains(GameState3.callMayer) && !manager.gameState3.contains(GameState3.callMayerMes) ) {

					startStory(30603);
					bSkip = true;
				}
				else if( nTime >= (7*60) && nTime < (12*60) ) {
					
					startUserMessage(GameManager.user7_madge, 301);
					bSkip = true;
				}
				else if( nTime >= (12*60) && nTime < (19*60) ) {
					
					startUserMessage(GameManager.user7_madge, 302);
					bSkip = true;
				}
				else if( nTime >= (19*60) && nTime < (23*60) ) {
					
					startUserMessage(GameManager.user7_madge, 303);
					bSkip = true;
				}
				break;
			case 4: /* エピソード シーン開始 12_0_4 ４日目 ---------------------------------------------------------------------------------------------*/
				if( nTime >= (7*60) && nTime < (14*60) ) {

					startUserMessage(GameManager.user7_madge, 401);
					bSkip = true;
				}
				else if( nTime >= (14*60) && nTime < (15*60) ) {
					
					startUserMessage(GameManager.user6_alfred, 402);
					bSkip = true;
				}
				else if( nTime >= (15*60) && nTime < (23*60) ) {
					
					startUserMessage(GameManager.user7_madge, 402);
					bSkip = true;
				}
				break;
			case 5: /* エピソード シーン開始 12_0_5 ５日目 ---------------------------------------------------------------------------------------------*/
				// Message 502 plays once circuitBlock5 is held or circuitSiren is set. Message 501
				// plays only while both are missing.
				if( nTime >= (7*60) && nTime < (23*60) ) {
					
					/* 基盤ブロック５未入手 */
					if( !manager.itemState.contains(ItemState.circuitBlock5) && !manager.gameState5.contains(GameState5.circuitSiren) )
						startUserMessage(GameManager.user7_madge, 501);
					else
						startUserMessage(GameManager.user7_madge, 502);
					bSkip = true;
				}
				break;
			case 6: /* エピソード シーン開始 12_0_6 ６日目 ---------------------------------------------------------------------------------------------*/
				// Each story branch needs its own flag set and the following flag unset. The clock
				// windows leave 10*60 to 13*60 with no message.
				if( manager.gameState6.contains(GameState6.telephoneAngela) && !manager.gameState6.contains(GameState6.telephoneAngelaMes) ) {

					/* エンジェラに連絡した */
					startStory(60702);
					bSkip = true;
				}
				else if( manager.gameState6.contains(GameState6.angelaMemo) && !manager.gameState6.contains(GameState6.telephoneAngela) ) {

					startStory(60701);
					bSkip = true;
				}
				else if( manager.gameState6.contains(GameState6.clearNatarie) && !manager.gameState6.contains(GameState6.gotoShopping) ) {

					/* ナターリーのミニゲームクリア済み */
					startStory(60501);
					bSkip = true;
				}
				else if( manager.gameState6.contains(GameState6.meetMarcus) && !manager.gameState6.contains(GameState6.clearNatarie) ) {

					startStory(60301);
					bSkip = true;
				}
				else if( nTime >= (7*60) && nTime < (8*60) ) {
					
					startUserMessage(GameManager.user7_madge, 601);
					bSkip = true;
				}
				else if( nTime >= (8*60) && nTime < (10*60) ) {
					
					startUserMessage(GameManager.user7_madge, 602);
					bSkip = true;
				}
				else if( nTime >= (13*60) && nTime < (23*60) ) {
					
					startUserMessage(GameManager.user7_madge, 604);
					bSkip = true;
				}
				break;
			case 7: /* エピソード シーン開始 12_0_7 ７日目 ---------------------------------------------------------------------------------------------*/
				if( nTime >= (7*60) && nTime < (16*60) ) {
					
					startUserMessage(GameManager.user7_madge, 701);
					bSkip = true;
				}
				else if( nTime >= (16*60) && nTime < (24*60) ) {
					
					startUserMessage(GameManager.user7_madge, 702);
					bSkip = true;
				}
				break;
			}
		}
		
		return bSkip;
	}

	/* ステージタイマー */
	void onTimer() {
		
		GameManager manager = GameManager.getInstance();
		// Subtracting 10*60, which is 600 or 40*15, leaves the remainder mod 15 unchanged, so the
		// check passes at clocks such as 615 or 630. When it passes, the timer stops,
		// clearTelephon is saved and story 20801 starts.
		int nTime = manager.getTimeNow() - (10 * 60);
		if( (nTime % ( 15 )) == 0 ) {
			// Cancelling before startStory keeps later ticks from adding the flag and starting the
			// story again.
			if( mTimer != null ) {
				mTimer.cancel();
				mTimer = null;
			}
			manager.gameState2.add(GameState2.clearTelephon);
			manager.savePreferences();
			startStory(20801);
		}
	}

	@Override
	public void onTouchBack(MotionEvent event, int x, int y) {
		super.onTouchBack(event, x, y);

		// Touch coordinates are divided by backScale to turn them back into background-image
		// pixels, so the rectangles below are in image space whatever the screen size.
		x = (int)(x / backScale);
		y = (int)(y / backScale);

		GameManager manager = GameManager.getInstance();
		int nToday = manager.getToday();
		switch( nToday ) {
		case 2:	/* 12_0_2 ---------------------------------------------------------------------------------------------*/
			// The bounds work out to 396 < x < 619 and 301 < y < 700, the same open rectangle that
			// day 6 writes as literals. A scaled point of (400, 650) hits it, while (396, 650)
			// does not.
			if( x > 315 + 81 && y > 480 - 179  && x < 630 - 11 && y < 701 - 1 ) {

				/* 電話 */
				if( manager.gameState2.contains(GameState2.clearTelephon) ) {
					startStory(20802);
				}
			}

			break;
		case 3:	/* 12_0_3 ---------------------------------------------------------------------------------------------*/

			if( x > 315 + 81 && y > 480 - 179  && x < 630 - 11 && y < 701 - 1 ) {

				/* 電話 */
				if( manager.gameState3.contains(GameState3.rememberBetsujin) && !manager.gameState3.contains(GameState3.circuitVoiceChanger) ) {

					/* 別人　ストーリー */
					startStory(30601);
				}
				else if( manager.gameState3.contains(GameState3.circuitVoiceChangerMes) && !manager.gameState3.contains(GameState3.callMayer) ) {

					/* 電話アクティビティ呼び出し */
					showTelephone( 0 );
				}
			}
			break;
		case 6:	/* 12_0_6 ---------------------------------------------------------------------------------------------*/

			if( x > 396 && y > 301  && x < 619 && y < 700 ) {

				/* 電話 */
				if( manager.gameState6.contains(GameState6.angelaMemo) && !manager.gameState6.contains(GameState6.telephoneAngela) ) {

					/* 電話アクティビティ呼び出し */
					showTelephone( 1 );
				}
				else if( manager.gameState6.contains(GameState6.gotoShopping) && !manager.gameState6.contains(GameState6.angelaCipher) ) {

					startStory(60502);
				}
			}
			break;
		}
	}

	/* 電話アクティビティ呼び出し */
	void showTelephone( int nStage ) {

		// The stage number travels as the "stage" extra: 0 from day 3 and 1 from day 6.
		Intent intent = new Intent(this, TelephoneActivity.class);
		intent.putExtra("stage", nStage );
	    startActivity(intent);
	}

	/* レロイイベント */
	void onClearCookie() {
		// Starts story 10904 only while clearCookie is unset.
		GameManager manager = GameManager.getInstance();
		if( !manager.gameState1.contains(GameState1.clearCookie) ) {
			startStory(10904);
		}
	}
	@Override
	public void onEndStory(int nStoryID) {
		// Runs after the base handler. Each case sets the flag that stops onStartScene or
		// onTouchBack from picking that story again, and saves before opening anything else.
		super.onEndStory(nStoryID);

		GameManager manager = GameManager.getInstance();
		switch( nStoryID ) {

		case 30602: /* ボイスチェンジャーステージクリア直後 */
			if( !manager.gameState3.contains(GameState3.circuitVoiceChangerMes) ) {
				
				manager.gameState3.add(GameState3.circuitVoiceChangerMes);
			}

	 		manager.savePreferences();
	 		showTelephone(0);
			break;
		case 30603: /* 市長に電話し終わった時点、ステージクリア */
			// Story 30603 sets callMayerMes and clear, drops mayorSchedule, saves, shows the
			// day-clear view and returns.
			if( !manager.gameState3.contains(GameState3.callMayerMes) ) {
				
				manager.gameState3.add(GameState3.callMayerMes);
			}
			if( !manager.gameState3.contains(GameState3.clear) ) {
				
				manager.gameState3.add(GameState3.clear);
			}
			/* 市長に電話し終った時点 */
			manager.itemState.remove(ItemState.mayorSchedule);
			manager.savePreferences();
			showDayClearView();
			return;
		case 60501: /* ナタリービックリマーク選択時 */
	 		manager.gameState6.add(GameState6.gotoShopping);
	 		manager.savePreferences();
			break;
		case 60502: /* ナタリーに部屋に入っていいと言われる */
	 		manager.gameState6.add(GameState6.angelaCipher);
	 		manager.savePreferences();
			// Re-enters this class's onSelectItem with item 18. On day 6 that reaches the default
			// branch and the base class.
			onSelectItem(18);
			break;
		case 60702: /* 電話１０終了 */

	 		manager.gameState6.add(GameState6.telephoneAngelaMes);
	 		manager.savePreferences();
			break;
		case 10904: /* クッキー取得 */
	 		manager.gameState1.add(GameState1.clearCookie);
			manager.savePreferences();
			/* クッキーゲット */
			onClearCookie();
			break;
		case 10901: /* レロイ出会い */
	 		manager.gameState1.add(GameState1.enterShopping);
			manager.savePreferences();
			break;
		}
	}
}
