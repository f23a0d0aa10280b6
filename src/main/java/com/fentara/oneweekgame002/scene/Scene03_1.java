/*
 * Scene 3001 picks its background, BGM, hint, entry story, item handling and touch handling from
 * the current day and GameManager's per-day flag sets. Stories started here finish in onEndStory,
 * which adds flags, saves them with savePreferences and may chain the next story. Ending a story
 * is therefore what unlocks the next branch of this scene on later calls.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState3;
import com.fentara.oneweekgame002.GameManager.GameState6;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.R;

/**
 * シーン番号 : 3001
 */
public class Scene03_1 extends SceneActivity {

	@Override
	public String getImagePath() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		if(nToday == 2){
			return "scene03_1_0";
		}else if(nToday == 3){

			// On day 3 the alternate background shows only after meeting is set and before
			// clearAttacheCase is set. Every other day and state uses the default image.
			if( gm.gameState3.contains(GameState3.meeting)&&
				!gm.gameState3.contains(GameState3.clearAttacheCase)){
				return "scene03_1_1";
			}else{
				return "scene03_1_0";
			}
		}else if(nToday == 6){
			return "scene03_1_0";
		}else{
			return "scene03_1_0";
		}
	}

	/*
	 * BGM再生
	 */
	@Override
	public void playBGM(){
		GameManager gm = GameManager.getInstance();
		// Day-2 BGM track 6 plays only while rememberEnter is set and circuitManualMes is not.
		// Otherwise the base class picks the music.
		if(gm.getToday() == 2 &&
		   gm.gameState2.contains(GameState2.rememberEnter) &&
		   !gm.gameState2.contains(GameState2.circuitManualMes)){
			gm.playBGM(this, 6,false);
		}else{
			super.playBGM();
		}
	}


	@Override
	public int getSceneID() {
		return 3001;
	}

	@Override
	public boolean isHintEnable()
	{
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 3:
			// isHintEnable and onHint test the same day-3 condition, so the hint is offered only
			// when onHint will show hint 3010. Keep the two in step.
			if( gm.gameState3.contains(GameState3.lookMemo)&&
			   !gm.gameState3.contains(GameState3.clearMemo)){
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void onHint()
	{
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 3:
			if( gm.gameState3.contains(GameState3.lookMemo)&&
			   !gm.gameState3.contains(GameState3.clearMemo)){
				showHint(3010);
			}
			break;
		}
	}

	/*
	 * アイテム選択時処理
	 */
	@Override
	public boolean onSelectItem(int nID) {
		GameManager gm = GameManager.getInstance();
		// On day 2 before clearBoard, item 11 is consumed here with true even when blocks are
		// missing, so the base class never sees it. With all three circuit blocks it goes to
		// onSelectCircuitBoard; otherwise a toast is shown.
		if(gm.getToday() == 2 &&
		   nID == 11 &&	!gm.gameState2.contains(GameState2.clearBoard)){	//回路基板

			if(gm.itemState.contains(ItemState.circuitBlock1)&&
					gm.itemState.contains(ItemState.circuitBlock2)&&
					gm.itemState.contains(ItemState.circuitBlock3)
					){
				onSelectCircuitBoard();
			}else{
				Toast.makeText(this, getString(R.string.block_not_enough), Toast.LENGTH_LONG).show();
			}
			return true;
		}

		return super.onSelectItem(nID);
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
		case 2:
			if(!gm.gameState2.contains(GameState2.clearBoard)){
				startStory(21003);
				return true;
			}else if(gm.gameState2.contains(GameState2.clearBoard)&&
					 !gm.gameState2.contains(GameState2.clearBoardMes)){
				startStory(21006);
			}
			break;
		case 3:
			if( gm.gameState3.contains(GameState3.meeting)&&
				!gm.gameState3.contains(GameState3.clearMemo)){
				startStory(30401);
				return true;
			}
			break;
		case 6:
			if(gm.gameState6.contains(GameState6.angelaCipher)&&
				!gm.gameState6.contains(GameState6.angelaMemo)){
				startStory(60602);
				return true;
			}

			break;
		}

		return false;
	}

	/*
	 * 背景タッチ時処理
	 */
	public void onTouchBack(MotionEvent event,int x,int y)
	{
		super.onTouchBack(event, x, y);
		// Touch coordinates are divided by backScale to map them onto background pixels. For
		// example, with backScale 1.5 a touch at (960, 900) becomes (640, 600), which is inside
		// the memo rectangle 584<x<699, 575<y<635.
		x = (int)(x / backScale);
		y = (int)(y / backScale);

		GameManager gm = GameManager.getInstance();
		if(gm.getToday() == 3 &&
		   (x > 584 && y > 575 && x < 699 && y < 635)&&
			gm.gameState3.contains(GameState3.meetMarcus)&&
			!gm.gameState3.contains(GameState3.clearMemo)){	// メモ

			// The first memo touch plays 30402, whose end sets lookMemo. Later touches show the
			// memo picture instead.
			if(!gm.gameState3.contains(GameState3.lookMemo)){
				startStory(30402);
			}else{
				showPicture(GameManager.PictureIndex_denpaMemo);
			}
		}

	}

	/*
	 * 戻るボタン押下時処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens Scene03_0 unless m_fDisableBack is set, and returns false instead of passing
		// the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && !m_fDisableBack)
		{
			{
				m_parent.openScene(Scene03_0.class);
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
		case 21003:
			// After day-2 entry story 21003, story 21004 chains only if the board, all three
			// blocks and the manual are held and circuitBoardMes is not yet set.
			if( gm.itemState.contains(ItemState.circuitBoard) &&
					(gm.itemState.contains(ItemState.circuitBlock1) &&
					 gm.itemState.contains(ItemState.circuitBlock2) &&
					 gm.itemState.contains(ItemState.circuitBlock3)) &&
					 gm.itemState.contains(ItemState.manual)&&
					 !gm.gameState2.contains(GameState2.circuitBoardMes)){
				startStory(21004);
			}
			break;
		case 21004:
			// Setting circuitBoardMes here keeps 21004 from chaining again after a later 21003.
			gm.gameState2.add(GameState2.circuitBoardMes);
			onSelectCircuitBoard();
			break;
		case 21006:	//合体しクリア
			// Ending 21006 marks day 2 cleared, saves, then shows the day-clear view.
			gm.gameState2.add(GameState2.clearBoardMes);
			gm.gameState2.add(GameState2.clear);
			gm.savePreferences();
			showDayClearView();
			break;
		case 30402:
			gm.gameState3.add(GameState3.lookMemo);
			gm.savePreferences();
			break;

		case 60602:
			// Story 60602 consumes angelaBag and sets angelaMemo, which also stops onStartScene
			// from replaying it.
			gm.itemState.remove(ItemState.angelaBag);
			gm.gameState6.add(GameState6.angelaMemo);
			gm.savePreferences();
			break;
		}
	}

}
