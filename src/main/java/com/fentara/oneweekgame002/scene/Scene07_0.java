/*
 * Runs the station scene. A timetable decides which train, if any, is shown, and a repeating timer
 * redraws the background when that changes. onStartScene starts the timer and then, unless the
 * base class already handled the start, checks day flags and the current time to start a story or
 * user message. onTouchBack maps taps to image-space rectangles, and onEndStory records flags,
 * saves and opens puzzle activities. getTrainType, getTrainImg and the timer share
 * m_nCurrentTrain, so only changes of train type reach changeBackImg.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState3;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.QuizClearActivity;
import com.fentara.oneweekgame002.puzzle.AttacheCaseActivity;
import com.fentara.oneweekgame002.puzzle.LightBoxActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Scene07_0 extends SceneActivity {
	
	/**
	 * Minutes after a listed departure during which the train still counts as present. A train at
	 * :14 shows through :16 inclusive.
	 */
	static final int ADJUST_MIN = 2;			// 調整する時間[分]
	
	// 電車時刻表
	
	static final int[][] g_timeTable = {
		{ 5,  8, 12, 20, 45, 55,  0,  0 },		// 8時
		{ 2,  5, 14, 30, 42, 50,  0,  0 },		// 9時
		{ 5, 11, 16, 25, 55,  0,  0,  0 },		// 10時
		{ 1,  5,  6, 14, 35, 50,  0,  0 },		// 11時
		{ 2,  4,  7, 12, 25, 32, 55,  0 },		// 12時
		{ 3,  9, 18, 25, 35, 54,  0,  0 },		// 13時
		{11, 13,  0,  0,  0,  0,  0,  0 },		// 14時
		{ 8, 10, 21, 40, 50,  0,  0,  0 },		// 15時
		{ 2, 10, 18, 20, 47, 50,  0,  0 },		// 16時
		{ 5,  9, 18, 35, 41, 55,  0,  0 },		// 17時
		{ 5, 10, 17, 28, 40,  0,  0,  0 },		// 18時
		{ 4, 10, 16, 30, 43, 50,  0,  0 },		// 19時
		{ 5, 11, 18, 25, 40, 52,  0,  0 },		// 20時
		{ 1,  5,  8, 13, 20, 45, 54,  0 },		// 21時
		{ 2, 10, 14, 20, 38, 40, 55,  0 },		// 22時
	};
	
	/**
	 * Last train type getTrainImg reported, 0 to 3. It starts at 0, so the first call with no
	 * train returns null.
	 */
	int m_nCurrentTrain = 0;					// 現在の電車種別
	
	/**
	 * Created only by beginTrainTimer and cancelled in onDestroy; null means no timer is running.
	 */
	Timer mTimer = null;						// 背景更新用のタイマー
	/**
	 * Bound to the looper of the thread that constructs the activity. The timer posts here, so
	 * changeBackImg does not run on the Timer thread.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onDestroy() {
		
		// タイマーの消滅
		
		if(mTimer != null) {
			// Stops further ticks, so nothing more is posted once the activity is destroyed.
			mTimer.cancel();
			mTimer = null;
		}
		
		super.onDestroy();
	}

	//==============================================================================
	// オーバーライド関数（設定）
	//==============================================================================

	/*
	 * パスの取得
	 */

	@Override
	public String getImagePath() {
		
		// getTrainImg returns null when the type matches m_nCurrentTrain, including the first call
		// with no train, so the plain image is the fallback. The call also updates
		// m_nCurrentTrain, so the timer's first tick does not redraw the same image.
		String strImg = getTrainImg();
		if(strImg == null) strImg = "scene07_0_0";
		
		return strImg;
	}

	/*
	 * 画面ID
	 */

	@Override
	public int getSceneID() {
			
		return 7000;
	}

	/*
	 * ヒントボタンの表示・非表示
	 */

	@Override
	public boolean isHintEnable() {
		
		// The hint button shows only inside the same windows that onHint and onStartScene test:
		// day 1 between enterStation and clearStation, and day 3 between clearMemo and
		// clearAttacheCase.
		boolean fResult = false;
		GameManager gm = GameManager.getInstance();
		
		int nDay = gm.getToday();
		switch(nDay) {
		
		case 1:
			if( gm.gameState1.contains(GameState1.enterStation) &&
					!gm.gameState1.contains(GameState1.clearStation) ) fResult = true;
			break;
			
		case 3:
			if( gm.gameState3.contains(GameState3.clearMemo) &&
					!gm.gameState3.contains(GameState3.clearAttacheCase) ) fResult = true;
			break;
		}
		
		return fResult;
	}
		
	/*
	 * ヒントボタンを押した
	 */
	
	@Override
	public void onHint() {
			
		GameManager gm = GameManager.getInstance();

		int nDay = gm.getToday();
		switch(nDay) {
			
		case 1:
			if( gm.gameState1.contains(GameState1.enterStation) &&
					!gm.gameState1.contains(GameState1.clearStation) ) {
				showHint(1010);
			}
			break;
				
		case 3:
			if( gm.gameState3.contains(GameState3.clearMemo) &&
					!gm.gameState3.contains(GameState3.clearAttacheCase) )	showHint(3020);
			break;
		}
	}

	/*
	 * シーン開始
	 */

	@Override
	public boolean onStartScene() {
		
		// 電車通過タイマーの起動
		
		beginTrainTimer();
		
		// イベント処理	
				
		boolean fResult = false;
		if( super.onStartScene() == false ) {
			
			GameManager gm = GameManager.getInstance();

			// 時間の取得
			
			int nDay = gm.getToday();
			// Minutes since midnight, as getTrainType reads it: 660 is 11:00, and 1260 to 1379 is
			// 21:00 to 22:59.
			int nTime = gm.getTimeNow();
			
			switch(nDay) {
					
			case 1:

				// ストーリー「ローリー登場④」
				
				if( gm.gameState1.contains(GameState1.enterStation) &&
						!gm.gameState1.contains(GameState1.clearStation) ) {
					addRememberIcon();
					fResult = true;
				}
				
				// ストーリー「イベント③」
				
				else if( gm.gameState1.contains(GameState1.meetMarcus) && nTime >= 660 ) {
					
					// 「ローリー登場②」
					
					if( gm.gameState1.contains(GameState1.meetLeroy) && 
							!gm.gameState1.contains(GameState1.enterStation) &&
							!gm.itemState.contains(ItemState.cookie)	 	 &&
							!gm.itemState.contains(ItemState.Rope)			) {
						// Day 1 after meetMarcus from 11:00 on: story 11001 needs meetLeroy and
						// none of enterStation, cookie or Rope. Otherwise message 102 plays before
						// 12:00, message 103 plays from 21:00 to 22:59, and other times start
						// nothing.
						startStory(11001);
						fResult = true;
					}
					
					// 「男の発見」
					
					else if(nTime < 720) {
						startUserMessage(GameManager.user3_gordon, 102);
						fResult = true;
					}
					
					// 「駅の連絡通路」
					
					else if(nTime >= 1260 && nTime < 1380) {
						startUserMessage(GameManager.user8_worren, 103);
						fResult = true;
					}
				}
				break;
				
			case 2:
				// 「ミラーリング」
				
				if( gm.gameState2.contains(GameState2.listenRadio) && 
						!gm.gameState2.contains(GameState2.clearLightbox) ) {
					startStory(20401);
					fResult = true;
				}
				
				// 「ライトボックスを調査した」
				
				else if( ( gm.gameState2.contains(GameState2.clearLightbox) && 
						!gm.gameState2.contains(GameState2.clearLightboxMes) ) ) {
					startStory(20403);
					fResult = true;
				}
				break;
				
			case 3:
				// ストーリー「アタッシュケース」
					
				if( gm.gameState3.contains(GameState3.clearMemo) &&
						!gm.gameState3.contains(GameState3.clearAttacheCase) ) {
					startStory(30501);
					fResult = true;
				}
				break;
				
			case 4:
				// ストーリー「線路」
				
				if(nTime >= 900 && nTime < 960) {
					startUserMessage(GameManager.user6_alfred, 405);
					fResult = true;
				}
				break;
						
			case 5:
				// 「ウォーターフロントへ」
			
				if( gm.itemState.contains(ItemState.timeTable) &&
						!gm.gameState5.contains(GameState5.clearWaterPlant) ) {
					// Holding timeTable before clearWaterPlant takes priority over the 15:00–15:59
					// story, because it is checked first.
					startStory(50601);
					fResult = true;
				}
				
				// 「男の待機」
				
				else if( ( nTime >= 900 && nTime < 960 ) ) {
					startStory(50605);
					fResult = true;
				}
				break;
				
			case 6:
				// 「ミラーリング」
				
				if(nTime >= 600 && nTime < 780) {
					startUserMessage(GameManager.user6_alfred, 602);
					fResult = true;
				}
				break;
			}
		}
		
		return fResult;
	}

	//==============================================================================
	// カスタマイズ関数
	//==============================================================================
	
	/*
	 * 電車通過タイマーの起動
	 */
	
	void beginTrainTimer() {
			
		// 電車通過用タイマーの起動
		
		if(mTimer == null) {
			
			// Daemon timer. It is built only while mTimer is null, so repeated onStartScene and
			// onUseTweet calls do not start a second one.
			mTimer = new Timer(true);
			// Runs at once and then every 10 seconds. Each run posts to mHandler, and
			// changeBackImg is called with 5.0f only when getTrainImg reports a new type.
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
        	        mHandler.post(new Runnable()
        	        	{
        	                public void run()
        	                {
        	                	String strImg = getTrainImg();
        	                	if(strImg != null) changeBackImg(strImg, 5.0f);
        	                }
        	            });
					}
				}, 0, 10 * 1000);
			}
	}

	/*
	 * 電車種別の取得
	 * 0:電車なし 1:特急 2,3:その他の電車
	 */

	int getTrainType(int nTime) {
		
		// Example: nTime 554 is 9:14. Row 1 is {2,5,14,...}; ranges 2–4 and 5–7 miss, and 14–16
		// hits at index 2, so the result is 1. At 10:12, row 2 matches 11–13 at index 1, and 11 is
		// not a multiple of 5, so the result is 3.
		int nTrain = 0;
		
		// 時間の取得
		
		int nHour = nTime / 60; 
		int nMinute = nTime % 60; 
				
		// 23時～7時の間は電車はない
		
		if(nHour < 8 || nHour > 22) return nTrain;
		
		// 電車時刻表と比較
		
		for( int i = 0; i < 8; i++ ) {
			
			// 時刻表の時刻から2分後までの間は電車あり
			
			int nTimeMin = g_timeTable[nHour - 8][i];
			if(nTimeMin == 0) continue;
						
			// Bounds are inclusive, and the first matching column wins through break. At 11:06,
			// column 1 (5–7) matches before column 2 (6–8), so the result is type 2 rather than 1.
			if( nTimeMin <= nMinute && nMinute <= nTimeMin + ADJUST_MIN ) {
				
				// 各時台の3本目は特急、その他は5分単位かどうかで種別を分ける
				
				if(i == 2) nTrain = 1;
				else nTrain = ( nTimeMin % 5 == 0 ? 2 : 3 );
				break;
			}
		}
			
		return nTrain;
	}

	/*
	 * 駅の絵の取得
	 */

	String getTrainImg() {
		
		String strImg = null;
		GameManager gm = GameManager.getInstance();
		int nTrain = getTrainType( gm.getTimeNow() );
		
		// 電車種別が変化した場合は再描画
		
		if(nTrain != m_nCurrentTrain) {
			
			m_nCurrentTrain = nTrain;
			switch(nTrain) {
			case 0:
				strImg = "scene07_0_0";
				break;
								
			case 1:
				strImg = "scene07_0_1";
				break;
				
			case 2:
				strImg = "scene07_0_2";
				break;
				
			case 3:
				strImg = "scene07_0_3";
				break;
			}
		}
			
		return strImg;
	}
	
	/*
	 * メモを調べた
	 */
	
	void onClearMemo() {
				
		GameManager gm = GameManager.getInstance();
		gm.playSound(this, 4);
		
		// 暗証番号の説明
		
		Intent i = new Intent(this, QuizClearActivity.class);
		startActivity(i);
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
		int nTime = gm.getTimeNow();

		// 「１日目」
		
		if(nDay == 1) {
			
			// 「タバコの箱」
			
			if( gm.gameState1.contains(GameState1.enterStation) && 
					!gm.gameState1.contains(GameState1.clearStation) ) showPicture(GameManager.PictureIndex_tweetHelp);
		}
		
		// 「２日目」

		else if(nDay == 2) {

			// 「タブレットPC」
			
			if( X > 39 && Y > 589 && X < 91 && Y < 665 && 
					gm.gameState2.contains(GameState2.listenRadio) &&
					!gm.gameState2.contains(GameState2.clearLightbox) ) {
				startStory(20402);
			}
		}

		// 「３日目」

		else if(nDay == 3) {

			// 「メモの切れ端」
			
			if( X > 0 && Y > 416 && X < 83 && Y < 589 ) {
				
				// 「数字を解読したメモ」
				
				if( gm.gameState3.contains(GameState3.lookMemo) &&
						!gm.gameState3.contains(GameState3.clearMemo) ) {
					// The first memo tap during lookMemo records clearMemo before the quiz opens.
					// Later taps fall to the next branches, so this step runs once per save.
					gm.gameState3.add(GameState3.clearMemo);
					gm.savePreferences();
					onClearMemo();
				}
				
				// 「アタッシュケース」

				else if( gm.gameState3.contains(GameState3.clearMemo) &&
						!gm.gameState3.contains(GameState3.clearAttacheCase) &&
						!gm.itemState.contains(ItemState.attacheCase) ) {
					// The end of this story (onEndStory 30502) opens AttacheCaseActivity. If
					// attacheCase is held, or lookMemo is unset, the tap falls through to the
					// picture while clearAttacheCase is unset.
					startStory(30502);
				}
				
				// 「改札」
				
				else if( !gm.gameState3.contains(GameState3.clearAttacheCase) ) showPicture(GameManager.PictureIndex_keijiban);
			}	
		}
		
		// 「５日目」

		else if(nDay == 5) {

			// 「時刻表」
			
			if( X > 187 && Y > 298 && X < 748 && Y < 787 && 
					gm.itemState.contains(ItemState.timeTable) &&
					!gm.gameState5.contains(GameState5.clearWaterPlant) ) {
				
				// 特急　その他詳細
				
				int nTrain = getTrainType(nTime);
				// Only types 1 and 2 start a story; a type-3 train or no train leaves the tap
				// without effect.
				if(nTrain == 1) {
					startStory(50603);
				}
				
				// 快速　その他詳細
				
				else if(nTrain == 2) {
					startStory(50604);
				}
			}
		}
	}

	/*
	 * 携帯メールを使った
	 */

	@Override
	public boolean onUseTweet(int nID) {

		// Starts the train timer if mTimer is null; otherwise the call changes nothing.
		beginTrainTimer();

		boolean fResult = true;
		// Returns true when the base class handles the tweet, or when tweet 1080 arrives on day 1
		// inside the station window; otherwise false.
		if( super.onUseTweet(nID) == false ) {

			GameManager gm = GameManager.getInstance();
			int nDay = gm.getToday();
			
			// 「１日目」
			
			if(nDay == 1 && nID == 1080 ) {
				if( gm.gameState1.contains(GameState1.enterStation) &&
						!gm.gameState1.contains(GameState1.clearStation) ) {
					removeRememberIcon();
					removePicture();
					startStory(11002);
				}
				else fResult = false;
			}
			
			else fResult = false;
		}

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
			
		// ストーリー「ローリー登場②」
			
		case 11001:
			gm.gameState1.add(GameState1.enterStation);
			gm.savePreferences();
			
			// enterStation opens the window that the hint, start and touch handlers test. The icon
			// and picture are shown now rather than waiting for the next onStartScene.
			addRememberIcon();
			showPicture(GameManager.PictureIndex_tweetHelp);
			break;
			
		// ストーリー「ローリー登場③」
			
		case 11002:
			gm.gameState1.add(GameState1.clearStation);
			// Closes that window; onUseTweet already removed the icon and picture before starting
			// 11002.
			gm.savePreferences();
			break;

		// ストーリー「ミラーリング②」
		
		case 20402:
			// No flag is set here. onStartScene starts 20403 once clearLightbox is set and
			// clearLightboxMes is not.
			Intent i = new Intent(this, LightBoxActivity.class);
			startActivity(i);
			break;
		
		// ストーリー「ミラーリング③」
						
		case 20403:
			gm.gameState2.add(GameState2.clearLightboxMes);
			gm.savePreferences();
			break;
			
		// ストーリー「アタッシュケース」
		
		case 30502:
			Intent j = new Intent(this, AttacheCaseActivity.class);
			startActivity(j);
			break;
		}
	}

};
