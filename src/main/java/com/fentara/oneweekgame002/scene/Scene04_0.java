/*
 * Scene 4000 chooses an entry event from the day and the clock. On most days it starts a character
 * message for the current time window. On day 4 it also runs the mystery-and-warrant thread: entry
 * sets comeSchool once meetMarcus is set, tweet 4060 sets rememberWarent and plays 40402, and the
 * end of 40402 either plays 40403 or opens Scene04_6. From day 4 on, background touches lead to
 * Scene04_6 once the day-4 conditions hold.
 */
package com.fentara.oneweekgame002.scene;

import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.GameState6;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;

/**
 * シーン番号 : 4000
 */
public class Scene04_0 extends SceneActivity {

	@Override
	public String getImagePath() {
		return "scene04_0";
	}

	@Override
	public int getSceneID() {
		return 4000;
	}

	@Override
	public boolean isHintEnable()
	{
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 4:
			if(gm.gameState4.contains(GameState4.rememberMistery) &&
			   !gm.gameState4.contains(GameState4.rememberWarent)){
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void onHint() {
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		switch(nToday){
		case 4:
			if(gm.gameState4.contains(GameState4.rememberMistery) &&
			   !gm.gameState4.contains(GameState4.rememberWarent)){
				showHint(4080);

			}
			break;
		}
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
		// nTime is compared as minutes past midnight, matching the inline comments where 780 is
		// 13:00. Each window is half-open: 1080 falls in the later window, not the earlier one.
		int nTime = gm.getTimeNow();

		switch(nToday){
		case 1:
			if(nTime>=420 && nTime < 660){
				startUserMessage(GameManager.user3_gordon, 101);
				return true;
			}else if(nTime>=720 && nTime < 1080){
				startUserMessage(GameManager.user3_gordon, 103);
				return true;
			}else if(nTime>=1080 && nTime < 1380){
				startUserMessage(GameManager.user3_gordon, 104);
				return true;
			}
			break;
		case 2:
			if(nTime>=360 && nTime < 1080){
				startUserMessage(GameManager.user3_gordon, 201);
				return true;
			}else if(nTime>=1080 && nTime < 1380){
				startUserMessage(GameManager.user3_gordon, 202);
				return true;
			}
			break;
		case 3:
			if(nTime>=420 && nTime < 1020){
				startUserMessage(GameManager.user3_gordon, 301);
				return true;
			}else if(nTime>=1020 && nTime < 1380){
				startUserMessage(GameManager.user3_gordon, 302);
				return true;
			}
			break;
		case 4:
			if( gm.gameState4.contains(GameState4.rememberMistery) &&
			   !gm.gameState4.contains(GameState4.rememberWarent)){
				// The remember icon is added on each entry while the mystery is remembered and the
				// warrant is not; onUseTweet removes it.
				addRememberIcon();
			}
			if(gm.gameState4.contains(GameState4.meetMarcus)){
				// comeSchool is added and saved on every day-4 entry after meetMarcus, before the
				// time checks, so it is set even when no event starts.
				gm.gameState4.add(GameState4.comeSchool);
				gm.savePreferences();
				if(nTime>=420 && nTime < 780){	//開始~13;00
					if(!gm.gameState4.contains(GameState4.clearBoxMes)){
						startStory(40201);
						return true;
					}else{
						startUserMessage(GameManager.user3_gordon, 401);
						return true;
					}
				}else if(nTime >= 780){
					// From 780 on, 40401 plays until rememberWarent is set. After that, alfred's
					// message 403 starts at 800 but not at 840, where nothing starts and false is
					// returned.
					if(!gm.gameState4.contains(GameState4.rememberWarent)){
						startStory(40401);
						return true;
					}else if(nTime < 840){//13:00~14;00
						startUserMessage(GameManager.user6_alfred, 403);
						return true;
					}
				}
			}else{
				if(nTime>=420 && nTime < 780){	//開始~13;00
					startUserMessage(GameManager.user3_gordon, 401);
					return true;
				}else if(nTime >= 780 && nTime < 840){//13:00~14;00
					startUserMessage(GameManager.user6_alfred, 403);
					return true;
				}
			}
			break;
		case 5:
			// 観葉植物の水やり
			if(gm.itemState.contains(ItemState.timeTable) &&
			  !gm.gameState5.contains(GameState5.clearWaterPlant)){
				startStory(50701);
				return true;
			}else if(nTime>=420 && nTime < 900){	//開始~15;00
				startUserMessage(GameManager.user3_gordon, 501);
				return true;
			}else if(nTime>=1020 && nTime < 1380){
				startUserMessage(GameManager.user3_gordon, 502);
				return true;
			}
			break;
		case 6:
			if(gm.gameState6.contains(GameState6.meetMarcus) &&
				!gm.gameState6.contains(GameState6.angelaCipher)){
				startStory(60201);
				return true;
			}else if(nTime >= 480 && nTime < 600){//08:00~10:00
				startUserMessage(GameManager.user3_gordon, 601);
				return true;
			}else if(nTime >= 780 && nTime < 1440){//13:00~
				startUserMessage(GameManager.user3_gordon, 603);
				return true;
			}
			break;
		case 7:
			if(nTime >= 420 && nTime < 1440){
				if(!gm.gameState7.contains(GameState7.meetGordon)){
					startUserMessage(GameManager.user3_gordon, 701);
					return true;
				}
			}
			break;
		}

		return false;
	}

	/*
	 * アイテム使用時処理
	 * param nID : 使用したアイテムID
	 */
	@Override
	public boolean onUseTweet(int nID)
	{
		// Tweets the base class handles are not checked here. Only tweet 4060 on day 4, in the
		// mystery-without-warrant state, is consumed.
		if(super.onUseTweet(nID)){
			return true;
		}
		GameManager gm = GameManager.getInstance();
		switch(gm.getToday()){
		case 4:
			if(nID == 4060 &&
				gm.gameState4.contains(GameState4.rememberMistery) &&
				!gm.gameState4.contains(GameState4.rememberWarent)){
				// The flag is saved and the icon removed before the story starts, so onStartScene
				// will not add the icon again.
				gm.gameState4.add(GameState4.rememberWarent);
				gm.savePreferences();
				removeRememberIcon();
				startStory(40402);
				return true;
			}
			break;
		}
		return false;
	}

	/*
	 * 背景タッチ時処理
	 */
	@Override
	public void onTouchBack(MotionEvent event,int x,int y){
		super.onTouchBack(event, x, y);

		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		int nTime = gm.getTimeNow();

		// Coordinates are unused here. Before day 4 touches do nothing, after day 4 any touch
		// opens Scene04_6, and on day 4 only touches from 720 count.
		if(nToday >= 4)
		{
			if(nToday == 4)
			{
				if(nTime >= 720)
				{//12:00~
					if( !gm.gameState4.contains(GameState4.rememberMistery))
					{
						startStory(40403);
					}
					else if(gm.gameState4.contains(GameState4.rememberWarent) )
					{
						m_parent.openScene(Scene04_6.class);
					}
				}
			}
			else
			{
				m_parent.openScene(Scene04_6.class);
			}
		}
	}

	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		GameManager gm = GameManager.getInstance();
		switch(nStory){
		case 40402:
			// The end of 40402 repeats the touch branch: 40403 without rememberMistery, otherwise
			// Scene04_6.
			if(!gm.gameState4.contains(GameState4.rememberMistery)){
				startStory(40403);
			}else{
				m_parent.openScene(Scene04_6.class);
			}
			break;
		}
	}

}
