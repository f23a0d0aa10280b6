/*
 * Runs one scene of a seven-day story game, all of it driven by flags kept in the shared
 * GameManager singleton. It picks the scene's background from day-7 flags and decides when a hint
 * is offered. On scene start it reads the day, the time and the radio number and starts at most
 * one story or the day-clear view. Touch handling opens the radio or secret-door flow. When a
 * story ends, it adds progress flags and saves preferences, so the next onStartScene call takes a
 * later branch. Stories started in onStartScene usually set, in onEndStory, the flag that stops
 * them from repeating.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState3;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.GameState6;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.puzzle.PolyominoActivity;
import com.fentara.oneweekgame002.puzzle.RadioActivity;

public class Scene02_0 extends SceneActivity{

	@Override
	public int getSceneID(){return 2000;}
	
	@Override
	public String getImagePath(){
		GameManager manager=GameManager.getInstance();
		// Every day except day 7 keeps the base image. On day 7, enterNumberMes switches to _1,
		// and clearSecretDoor together with it gives _2. Because the check is nested,
		// clearSecretDoor alone still gives _0.
		String path = "scene02_0_0";
		if(manager.getToday() == 7)
			if(manager.gameState7.contains(GameState7.enterNumberMes))
			{
				path = "scene02_0_1";	
				if(manager.gameState7.contains(GameState7.clearSecretDoor))
					path = "scene02_0_2";
			}
		return path;
	}
	
	@Override
	public boolean isHintEnable(){
		// Uses the same day and flag tests as onHint, so the hint is offered in exactly the cases
		// where onHint will show something. The two switches have to change together.
		GameManager manager=GameManager.getInstance();
		int nToday=manager.getToday();
		switch (nToday) {
		case 2://ラジオのヒント
			// Day 2: all three sheets are held and the radio puzzle is not yet cleared.
			if(manager.itemState.contains(ItemState.sheet1) &&
			manager.itemState.contains(ItemState.sheet2) && 
			manager.itemState.contains(ItemState.sheet3) &&
			!manager.gameState2.contains(GameState2.clearRadio))
				return true;
			break;
		case 3://マップメッセージのヒント
			// Day 3: the map message is cleared but rememberBetsujin is not yet set.
			if(manager.gameState3.contains(GameState3.clearMapMes) && !manager.gameState3.contains(GameState3.rememberBetsujin))
				return true;
			break;
		case 6:
			// Day 6: after telephoneAngela and before clearBookshelf. Days 1, 4, 5 and 7 fall
			// through and return false.
			if(manager.gameState6.contains(GameState6.telephoneAngela) && !manager.gameState6.contains(GameState6.clearBookshelf))
				return true;
			break;
		}
        return false;
	}
		
	@Override
	public void onHint(){
		GameManager manager=GameManager.getInstance();
		int nToday=manager.getToday();
		switch (nToday) {
		// Each case shows its day's hint id (2040, 3050 or 6060) under the same condition
		// isHintEnable tests. Other days do nothing.
		case 2://ラジオのヒント
			if(manager.itemState.contains(ItemState.sheet1) &&
			manager.itemState.contains(ItemState.sheet2) && 
			manager.itemState.contains(ItemState.sheet3) &&
			!manager.gameState2.contains(GameState2.clearRadio))
				showHint(2040);
			break;
		case 3://マップメッセージのヒント
			if(manager.gameState3.contains(GameState3.clearMapMes) && !manager.gameState3.contains(GameState3.rememberBetsujin))
				showHint(3050);
			break;
		case 6:
			if(manager.gameState6.contains(GameState6.telephoneAngela) && !manager.gameState6.contains(GameState6.clearBookshelf))
				showHint(6060);
			break;
		}
    }
	
	@Override
	public boolean onStartScene()
	{
		// When the base class returns true, this method returns false at once and starts no story.
		if(super.onStartScene())return false;
		// Set to true whenever a story or the day-clear view has been started, and that value is
		// returned.
		boolean bRet=false;

		GameManager manager=GameManager.getInstance();

		int nToday=manager.getToday();
		int nTime=manager.getTimeNow();
		// The radio frequency is read once and compared with 937 in the day 1 and day 2 branches.
		int nRadioNum=manager.mRadioNum;
		
		// On each day, nothing happens before the time gate. After it, the else-if chain is tested
		// in order and only the first match starts a story, so the order of the branches decides
		// priority.
		switch (nToday) {
			case 1: {
				// The time is in minutes: 420 / 60 = 7, so 7:00, and 480 is 8:00 on the later
				// days.
				if(nTime < 420) 
					break;//time from 7:00

				// Plays the day's intro. Its end in onEndStory adds meetMarcus, so the intro runs
				// once per day.
				if (!manager.gameState1.contains(GameState1.meetMarcus)) {
					startStory(10101);
					bRet=true;
				}
				else if (manager.gameState1.contains(GameState1.clear) && !manager.gameState1.contains(GameState1.showDayClear)) {
					showDayClearView();
					bRet=true;
				}
				else if(manager.gameState1.contains(GameState1.meetEsmond) && !manager.gameState1.contains(GameState1.meetLeroy)){
				    startStory(10301);
				    bRet=true;
				}else if(manager.gameState1.contains(GameState1.clearGuestroom) && !manager.gameState1.contains(GameState1.clearGuestroomMessage) ){
				    startStory(10803);
				    bRet=true;
				}else if(manager.gameState1.contains(GameState1.clearGuestroomMessage) && !manager.gameState1.contains(GameState1.tuningRadio) ){
					// With the radio at 937, story 10804 plays, and its end sets tuningRadio and
					// clear. Any other number plays 10107, which onEndStory does not handle here.
					if(nRadioNum==937)
				    	startStory(10804);
					else
				    	startStory(10107);
				    bRet=true;
				}else if(manager.gameState1.contains(GameState1.meetMarcus) && !manager.gameState1.contains(GameState1.meetEsmond)){
				    startStory(10102);
				    bRet=true;
				}else if(manager.gameState1.contains(GameState1.meetLeroy) && !manager.gameState1.contains(GameState1.comeMantion)){
				    startStory(10103);
				    bRet=true;
				}else if(manager.gameState1.contains(GameState1.comeMantion) && !manager.gameState1.contains(GameState1.enterShopping)){
				    startStory(10104);
				    bRet=true;
				}else if(manager.gameState1.contains(GameState1.enterShopping) && !manager.gameState1.contains(GameState1.clearCookie)){
				    startStory(10105);
				    bRet=true;
				}else if(manager.gameState1.contains(GameState1.clearCookie) && !manager.gameState1.contains(GameState1.enterMantion)){
				    startStory(10106);
				    bRet=true;
				}
				break;
			}
			case 2: {

				if(nTime < 480) break; //time from 8:00

				if (!manager.gameState2.contains(GameState2.meetMarcus)) {
					startStory(20101);
					bRet=true;
				}
				else if(nRadioNum==937 && 
						(!manager.itemState.contains(ItemState.sheet1) || !manager.itemState.contains(ItemState.sheet2) || !manager.itemState.contains(ItemState.sheet3))
						&& !manager.gameState2.contains(GameState2.clearRadio)
					   ){
				    startStory(20102);
				    bRet=true;
				}
				else if(manager.gameState2.contains(GameState2.clearRadio) && !manager.gameState2.contains(GameState2.clearRadioMes)){
				    startStory(20501);
				    bRet=true;
				}
				else if(manager.gameState2.contains(GameState2.listenRadio) && !manager.gameState2.contains(GameState2.clearRadio) ){
				    startStory(20102);
				    bRet=true;
				}
				else if(manager.gameState2.contains(GameState2.clearRadio) && (!manager.gameState2.contains(GameState2.clearClock)
											|| !manager.gameState2.contains(GameState2.clearTelephon)
									|| !manager.gameState2.contains(GameState2.clearRoom))){
				    startStory(20103);
				    bRet=true;
				}
				else if(manager.gameState2.contains(GameState2.clearTelephon) && !manager.gameState2.contains(GameState2.clearTenkey)){
				    startStory(20104);
				    bRet=true;
				}
				else if(manager.gameState2.contains(GameState2.circuitManualMes) && !manager.gameState2.contains(GameState2.clearBoard)){
				    startStory(20105);
				    bRet=true;
				}
				
				break;
			}
			case 3: {
				if(nTime < 480) break;// time from 8:00

				if (!manager.gameState3.contains(GameState3.meetMarcus)) {
					startStory(30101);
					bRet=true;
				} 
				else if(manager.gameState3.contains(GameState3.talkMayor) && !manager.gameState3.contains(GameState3.meeting)){
				    startStory(30301);
				    bRet=true;
				}
				else if(manager.gameState3.contains(GameState3.meetMarcus) && !manager.gameState3.contains(GameState3.talkMayor)){
				    startStory(30102);
				    bRet=true;
				}
				else if(manager.gameState3.contains(GameState3.meeting) && !manager.gameState3.contains(GameState3.lookMemo)){
				    startStory(30103);
				    bRet=true;
				}
				else if(manager.gameState3.contains(GameState3.clearMapMes) && !manager.gameState3.contains(GameState3.rememberBetsujin)){
					// The remember icon is added before story 30105 starts.
					addRememberIcon();
				    startStory(30105);
				    bRet=true;
				}
				else if(manager.gameState3.contains(GameState3.rememberBetsujin) && !manager.gameState3.contains(GameState3.circuitVoiceChanger)){
				    startStory(30106);
				    bRet=true;
				}
				
				break;
			}
			case 4: {
				if(nTime < 480) break;// time from 8:00

				if (!manager.gameState4.contains(GameState4.meetMarcus)) {
					startStory(40101);
					bRet=true;
				}
				else if(manager.gameState4.contains(GameState4.meetMarcus) && !manager.gameState4.contains(GameState4.comeSchool)){
				    startStory(40102);
				    bRet=true;
				}
				else if(manager.gameState4.contains(GameState4.comeSchool) && !manager.gameState4.contains(GameState4.enterYashiki)){
				    startStory(40103);
				    bRet=true;
				}
				else if(manager.gameState4.contains(GameState4.examineMystery) && !manager.gameState4.contains(GameState4.rememberWarent)){
				    startStory(40104);
				    bRet=true;
				}
				else if(manager.gameState4.contains(GameState4.rememberWarent) && !manager.gameState4.contains(GameState4.clear)){
				    startStory(40105);
				    bRet=true;
				}
				break;
			}
			case 5: {
				if(nTime < 480) break;// time from 8:00

				if (!manager.gameState5.contains(GameState5.meetMarcus)) {
					startStory(50101);
					bRet=true;
				}
				else if(manager.gameState5.contains(GameState5.meetMarcus) && !manager.gameState5.contains(GameState5.comeJyosui)){
				    startStory(50102);
				    bRet=true;
				}
				else if(manager.gameState5.contains(GameState5.comeJyosui) && !manager.gameState5.contains(GameState5.meetWarrent)){
				    startStory(50103);
				    bRet=true;
				}
				else if(manager.gameState5.contains(GameState5.meetWarrent) && !manager.gameState5.contains(GameState5.findBook)){
				    startStory(50104);
				    bRet=true;
				}
				else if(manager.gameState5.contains(GameState5.findBook) && !manager.gameState5.contains(GameState5.clearWarehouse)){
				    startStory(50105);
				    bRet=true;
				}
				else if(manager.gameState5.contains(GameState5.enterWarehouse) && !manager.gameState5.contains(GameState5.clearWaterPlant)){
					// Without the bluePrint item, 50107 plays; with it, 50106 plays.
					if(!manager.itemState.contains(ItemState.bluePrint))
						startStory(50107);
					else
						startStory(50106);
				    bRet=true;
				}
				break;
			}
			case 6: {
				if(nTime < 480) break;// time from 8:00

				if (!manager.gameState6.contains(GameState6.meetMarcus)) {
					startStory(60101);
					bRet=true;
				}
				else if(manager.gameState6.contains(GameState6.meetMarcus) && !manager.gameState6.contains(GameState6.clearNatarie)){
				    startStory(60102);
				    bRet=true;
				}
				else if(manager.gameState6.contains(GameState6.clearNatarie) && !manager.gameState6.contains(GameState6.gotoShopping)){
				    startStory(60103);
				    bRet=true;
				}
				else if(manager.gameState6.contains(GameState6.angelaMemo) && !manager.gameState6.contains(GameState6.telephoneAngela)){
				    startStory(60104);
				    bRet=true;
				}
				else if(manager.gameState6.contains(GameState6.telephoneAngela) && !manager.gameState6.contains(GameState6.clearBookshelf)){
				    startStory(60105);
				    bRet=true;
				}
				break;
			}
			case 7: {
				if(nTime < 480) break; //time from 8:00

				if (!manager.gameState7.contains(GameState7.meetMarcus)) {
					startStory(70101);
					bRet=true;
				}
				else if(manager.gameState7.contains(GameState7.enterNumberMes) && !manager.gameState7.contains(GameState7.sawSecretbase)){
					startStory(70301);
					bRet=true;
					break;
				}
				else if(manager.gameState7.contains(GameState7.clearSecretDoor) && !manager.gameState7.contains(GameState7.clearSecretDoorMes)){
					// Plays sound 6 and changes the background to scene02_0_2 with argument 3.0f
					// before story 70304. That matches what getImagePath returns once
					// clearSecretDoor is set.
					manager.playSound(this, 6);
					changeBackImg("scene02_0_2", 3.0f);
					startStory(70304);
					bRet=true;
					break;
				}
				else if(manager.gameState7.contains(GameState7.meetMarcus) && !manager.gameState7.contains(GameState7.findBomb)){
				    startStory(70102);
				    bRet=true;
				}
				else if(manager.gameState7.contains(GameState7.enterUnderPath) && !manager.gameState7.contains(GameState7.enterMantion)){
				    startStory(70103);
				    bRet=true;
				}				
				else if(manager.gameState7.contains(GameState7.sawPicture) && !manager.gameState7.contains(GameState7.gameClear)){
				    startStory(70104);
				    bRet=true;
				}
				break;
			}
		}
		return bRet;
	}

	void showRadio()
	{
		// Launches RadioActivity. This scene reads no result from it.
		final Intent intent = new Intent(this,RadioActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onTouchBack(final MotionEvent event,int x , int y)
	{
		// After the base handler, the screen coordinates are divided by backScale to get
		// background coordinates. For example, with backScale 2.0 a touch at (800, 1000) becomes
		// (400, 500). The rectangles below use these values.
		super.onTouchBack(event, x, y);
		x = (int)(x / backScale);
		y = (int)(y / backScale);

		GameManager manager=GameManager.getInstance();
		int nToday=manager.getToday();
		
		if(nToday==7){
			// On day 7, once sawSecretbase is set, this handles the door area x 205–564, y 473–651
			// (strict bounds). Before clearSecretDoor it plays 70303, which launches the puzzle.
			// After clearSecretDoorMes it opens Scene02_1. Between those two states the touch does
			// nothing.
			if(manager.gameState7.contains(GameState7.sawSecretbase) && x>204 && y>472 && x<565 && y<652){
				if(!manager.gameState7.contains(GameState7.clearSecretDoor))
					startStory(70303);
				else if(manager.gameState7.contains(GameState7.clearSecretDoorMes))
					m_parent.openScene(Scene02_1.class);
				return;
			}
		}
		else{
			// The radio area on other days is x 578–752, y 621–749. On day 1 it needs day1Memo and
			// no tuningRadio. On day 2 it opens before listenRadio, or with all three sheets while
			// the radio is not cleared. Days 3 to 6 ignore it.
			if(x>577 && y>620 && x<753 && y<750){
				if(nToday==1){
					if(manager.itemState.contains(ItemState.day1Memo) && !manager.gameState1.contains(GameState1.tuningRadio)){
						showRadio();
					}
				}else if(nToday==2){
					if(!manager.gameState2.contains(GameState2.listenRadio) ){
						showRadio();
					}else if(!manager.gameState2.contains(GameState2.clearRadio) && 
						manager.itemState.contains(ItemState.sheet1) &&
						manager.itemState.contains(ItemState.sheet2) && 
						manager.itemState.contains(ItemState.sheet3)){
						showRadio();
					}					
				}
	        }
		}
	}
	
	@Override
	public void onEndStory(int nStory)
	{
		// The base handler runs first, then the progress flags for the finished story id are
		// added.
		super.onEndStory(nStory);

		GameManager manager=GameManager.getInstance();
		
		switch (nStory) {
		case 10101: {//day1 first
			manager.gameState1.add(GameState1.meetMarcus);
			// Each case that changes flags calls savePreferences right away, so progress persists
			// even if the scene is left before another save.
			manager.savePreferences();
			showDayStartView();
			break;
		}
		case 10804: {//radio tuned to 937
			manager.gameState1.add(GameState1.tuningRadio);
			// Story 10804 marks the radio as tuned and the day as clear, calls setExpired and
			// shows the day-clear view in one step.
			manager.gameState1.add(GameState1.clear);
			manager.savePreferences();
			manager.setExpired(); //day clear
			showDayClearView();
			break;
		}
		case 10803: {//Check guest room
			manager.gameState1.add(GameState1.clearGuestroomMessage);
			manager.savePreferences();
			break;
		}
		case 10301: {//After talk Leroy
            manager.gameState1.add(GameState1.meetLeroy);
			manager.savePreferences();
			break;
		}
		case 20101:{//day2 first
			manager.gameState2.add(GameState2.meetMarcus);
			// The day 2 intro adds listenRadio and removes the day1Memo item. After it, a day-2
			// radio touch only opens the radio once all sheets are held.
			manager.gameState2.add(GameState2.listenRadio);
			manager.itemState.remove(ItemState.day1Memo);
			manager.savePreferences();
			showDayStartView();
			break;
		}
		case 20501:{//day 2 after clear radio
			manager.gameState2.add(GameState2.clearRadioMes);
			manager.savePreferences();
			break;
		}
		case 30101:{//day3 first
			manager.gameState3.add(GameState3.meetMarcus);
			manager.savePreferences();
			showDayStartView();
			break;
		}
		case 30301:{//meeting
			manager.gameState3.add(GameState3.meeting);
			manager.savePreferences();
			break;
		}
		case 40101: {//day4 first
			manager.gameState4.add(GameState4.meetMarcus);
			manager.savePreferences();
			showDayStartView();
			break;
		}
		case 50101: {//day5 first
			manager.gameState5.add(GameState5.meetMarcus);
			manager.savePreferences();
			showDayStartView();
			break;
		}
		case 60101: {//day6 first
			manager.gameState6.add(GameState6.meetMarcus);
			manager.savePreferences();
			showDayStartView();
			break;
		}
		case 70101: {//day7 first
			manager.gameState7.add(GameState7.meetMarcus);
			manager.savePreferences();
			// Day 7's intro also calls addStoryTweet with 701 before showing the day-start view.
			manager.addStoryTweet(701);
			showDayStartView();
			break;
		}
		case 70301: {//day7 found secret base
			manager.gameState7.add(GameState7.sawSecretbase);
			manager.savePreferences();
			break;
		}
		case 70303: {//secret door puzzle

			// Opens PolyominoActivity with the extra "stage" set to 1. No flag is recorded here,
			// and this method never sets clearSecretDoor, so touching the door again replays 70303
			// until that flag is set.
			Intent intent = new Intent(this,PolyominoActivity.class);
			intent.putExtra("stage", 1);
			startActivity(intent);
			
			break;
		}
		case 70304: {
			manager.gameState7.add(GameState7.clearSecretDoorMes);
			manager.savePreferences();
			break;
		}
		// Other story ids change no flags in this scene.
		default:
			break;
		}
	}
}
