/*
 * Runs a day-5 scene. onStartScene checks GameManager's day-5 flags in a fixed order to pick a
 * story or a background. onSelectItem handles item 11 depending on whether circuitBlock5 is held,
 * and onEndStory records flags and saves when stories 50904 and 50905 end. onChangeBack and
 * playBGM both use the window from enterWaterPlant to circuitSirenMes, so the same track plays
 * whether the scene is re-entered or switched. The back key returns to Scene06_0.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.widget.Toast;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.R;

public class Scene06_1 extends SceneActivity {

	//==============================================================================
	// オーバーライド関数（設定）
	//==============================================================================

	/*
	 * パスの取得
	 */

	@Override
	public String getImagePath() {

		return "scene06_1_0";
	}
	
	/*
	 * シーン背景の変更
	 */
	
	@Override
	public void onChangeBack(int nType) {
		
		GameManager gm = GameManager.getInstance();
		
		// オリジナルの背景へ
		
		if(nType == 0) {
			changeBackImg("scene06_1_0", 3.0f);
			super.playBGM();
		}
		
		// 回路基板を見つけた背景へ
		
		else {
			changeBackImg("scene06_1_1", 3.0f);
			gm.playBGM(this, 2, false);
		}
	}
	
	/*
	 * BGM再生
	 */
	
	@Override
	public void playBGM() {
		
		GameManager gm = GameManager.getInstance();
		
		// Track 2 plays only on day 5, after enterWaterPlant is set and before circuitSirenMes is.
		// That matches the span in which onStartScene calls onChangeBack(1); outside it the base
		// class chooses.
		if( gm.getToday() == 5 && gm.gameState5.contains(GameState5.enterWaterPlant) &&
				!gm.gameState5.contains(GameState5.circuitSirenMes) ) gm.playBGM(this, 2, false);
		else super.playBGM();
	}
	
	/*
	 * 画面ID
	 */
	
	@Override
	public int getSceneID() {
			
		return 6001;
	}
	
	/*
	 * アイテム取得時呼び出し
	 */
	
	@Override
	public boolean onSelectItem(int nID) {
		
		boolean fResult = true;
		GameManager gm = GameManager.getInstance();
		
		// 「回路基板」をタップ
		
		if( gm.getToday() == 5 && nID == 11 && !gm.gameState5.contains(GameState5.circuitSiren) ) {
			if(gm.itemState.contains(ItemState.circuitBlock5)) onSelectCircuitBoard();
			else Toast.makeText(this, getString(R.string.block_not_enough), Toast.LENGTH_LONG).show();
		}
		
		else fResult = super.onSelectItem(nID);
		return fResult;
	}
	
	/*
	 * シーン開始
	 */

	@Override
	public boolean onStartScene() {
		
		boolean fResult = false;
		if( super.onStartScene() == false ) {
			
			GameManager gm = GameManager.getInstance();
			if(gm.getToday() == 5) {
				
				// 「サイレン」を聞いた
				
				if( gm.gameState5.contains(GameState5.circuitSiren) && 
						!gm.gameState5.contains(GameState5.circuitSirenMes) ) {
					startStory(50905);
					fResult = true;
				}
			
				// 「ウォーターフロント」に入った
				
				else if( !gm.gameState5.contains(GameState5.enterWaterPlant) ) {
					startStory(50904);
					fResult = true;
				}
				
				// 「警告音」を聞いた
				
				else if( !gm.gameState5.contains(GameState5.circuitSirenMes) ) {
					onChangeBack(1);
					fResult = true;
				}
			}
		}
		
		return fResult;
	}

	//==============================================================================
	// オーバーライド関数（イベント）
	//==============================================================================

	/*
	 * BACKキーを押した
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean fResult = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK && !m_fDisableBack) {
			
			// With back enabled, the key opens Scene06_0 and returns false. When m_fDisableBack is
			// set, the base class handles it.
			m_parent.openScene(Scene06_0.class);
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
		
		// ストーリー「防波堤」
		
		case 50904:
			gm.gameState5.add(GameState5.enterWaterPlant);
			gm.savePreferences();
			
			// If circuitBlock5 is already held when the entry story ends, the board opens straight
			// away, without waiting for item 11 to be tapped.
			if(gm.itemState.contains(ItemState.circuitBlock5)) onSelectCircuitBoard();
			break;
					
		// ストーリー「サイレン」
			
		case 50905:
			gm.gameState5.add(GameState5.circuitSirenMes);
			// Marking the day clear, dropping bluePrint and timeTable, and saving all happen
			// before showDayClearView.
			gm.gameState5.add(GameState5.clear);
			gm.itemState.remove(ItemState.bluePrint);
			gm.itemState.remove(ItemState.timeTable);
			gm.savePreferences();
			showDayClearView();
			break;
		}
	}

};
