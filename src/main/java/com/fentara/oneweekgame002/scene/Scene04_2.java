/*
 * Scene 4002 drives the day-4 piano chain and a day-5 shortcut. Entry stories mark the room
 * entered and acknowledge cleared puzzles. Touches on the piano, a second object and the piano
 * entrance pick stories or open Scene04_5, and onEndStory launches the slide or piano puzzle. The
 * day-4 order is key puzzle, then piano with all three sheets, then 40806 and 40807; only after
 * clearPianoMes does the entrance open.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.puzzle.PianoPuzzleActivity;
import com.fentara.oneweekgame002.puzzle.SlidePuzzleActivity;

/**
 * 音楽室
 * シーン番号 : 4002
 */
public class Scene04_2 extends SceneActivity {
	/**
	 * Set only by the end of story 50704 and reset in each onStartScene. On days after day 4 the
	 * entrance therefore opens only after 50704 has played during the current visit.
	 */
	boolean m_fOpenPiano;

	@Override
	public String getImagePath() {	//ピアノあけたときback変更
		GameManager gm = GameManager.getInstance();
		// The open-piano background is chosen here only on day 4 after clearPiano. The day-5 open
		// state comes from changeBackImg instead.
		if(gm.getToday() == 4 && gm.gameState4.contains(GameState4.clearPiano)){
			return "scene04_2_1";
		}else{
			return "scene04_2_0";
		}
	}

	@Override
	public int getSceneID() {
		return 4002;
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
		m_fOpenPiano = false;
		switch(nToday){
		case 4:
			if(!gm.gameState4.contains(GameState4.enterOngakusitsu)){
				startStory(40801);
				return true;
			}else if(gm.gameState4.contains(GameState4.clearKeyPuzzle)&&
					 !gm.gameState4.contains(GameState4.clearKeyPuzzleMes)){
				startStory(40804);
				return true;
			}else if(gm.gameState4.contains(GameState4.clearPiano)&&
					!gm.gameState4.contains(GameState4.clearPianoMes)){
			   startStory(40806);
			   return true;
			}
		case 5:
			// 観葉植物水やり
			if(gm.itemState.contains(ItemState.timeTable) && !gm.gameState5.contains(GameState5.clearWaterPlant)){
				startStory(50703);
				return true;
			}
			break;
		}
		return false;
	}

	/*
	 * 背景タッチ時処理
	 */
	public void onTouchBack(MotionEvent event,int x,int y){
		super.onTouchBack(event, x, y);
		// Coordinates are scaled into background pixels, and the rectangles are tested in order.
		// For example, (150, 650) lies in both the second-object and entrance rectangles, so it is
		// handled as the second object and the entrance does not open.
		x = (int)(x / backScale);
		y = (int)(y / backScale);

		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();

		// ピアノ
		if((x>470&&y>459&&x<766&&y<751)){
			if(nToday == 4){
				if(!gm.gameState4.contains(GameState4.clearKeyPuzzle)){
					startStory(40802);
				}else if(!gm.gameState4.contains(GameState4.clearPiano)){
					startStory(40805);
				}
			}else if(nToday == 5){
				if(gm.itemState.contains(ItemState.timeTable) &&
				   !gm.gameState5.contains(GameState5.clearWaterPlant)){
					// 50704 plays only while the piano is still closed during this visit.
					if(!m_fOpenPiano){
						startStory(50704);
					}
				}
			}
		}else if((x>82&&y>593&&x<201&&y<754)){
			if(nToday == 4){
				if(!gm.gameState4.contains(GameState4.clearKeyPuzzle)){

					startStory(40803);
				}
			}
		// ピアノ入口
		}else if((x>91&&y>224&&x<314&&y<723)){
			if(nToday == 4){
				if(gm.gameState4.contains(GameState4.clearPianoMes)){
					m_parent.openScene(Scene04_5.class);
				}
			}else if(nToday > 4 && m_fOpenPiano){
				m_parent.openScene(Scene04_5.class);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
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
		case 40801:
			gm.gameState4.add(GameState4.enterOngakusitsu);
			gm.savePreferences();
			break;
		case 40803:
			Intent intent = new Intent(this,SlidePuzzleActivity.class);
			intent.putExtra("stage",0);
			startActivity(intent);
			break;
		case 40804:
			gm.gameState4.add(GameState4.clearKeyPuzzleMes);
			gm.savePreferences();
			break;
		case 40805:
			// Without all three sheets, 40805 ends with no puzzle launched.
			if(gm.itemState.contains(ItemState.pianoSheet1)&&
					gm.itemState.contains(ItemState.pianoSheet2)&&
					gm.itemState.contains(ItemState.pianoSheet3)){
				Intent intent2 = new Intent(this,PianoPuzzleActivity.class);
				startActivity(intent2);
			}
			break;
		case 40806:
			gm.playSound(this,6);
			// 40806 plays sound 6 and switches to the open-piano image before chaining 40807,
			// which records the message and uses up the three sheets.
			changeBackImg("scene04_2_1",3);
			startStory(40807);
			break;
		case 40807:
			gm.gameState4.add(GameState4.clearPianoMes);
			gm.itemState.remove(ItemState.pianoSheet1);
			gm.itemState.remove(ItemState.pianoSheet2);
			gm.itemState.remove(ItemState.pianoSheet3);
			gm.savePreferences();
			break;

		case 50704:
			gm.playSound(this,6);
			changeBackImg("scene04_2_1",3);
			m_fOpenPiano = true;
			break;
		}
	}

}
