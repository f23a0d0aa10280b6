/*
 * Handles the scene with ID 1000: its background touches, item use, scene-start events and the
 * ends of stories it starts, all driven by the day and by flag sets held in the GameManager
 * singleton. onStartScene lets the base class act first, and only if that returns false does it
 * pick a day-specific story or user message. onTouchBack maps scaled touch points to rectangles
 * that open Scene01_1 or start stories. Stories 10305, 10306 and 10307 chain through onEndStory
 * and a yes/no dialog to set enterMantion, drop the Rope item, save and move on to Scene01_1.
 */
package com.fentara.oneweekgame002.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.R;

public class Scene01_0 extends SceneActivity {

	public String getImagePath() {
		return "scene01_0_1";
	}
	
	/**
	 * Item 0 on day 1 before enterMantion is set starts story 10305 and reports the item as
	 * handled; any other item or state returns the base class result.
	 */
	public boolean onSelectItem(int nID) {
		boolean fRet = true;
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		
		if (nToday == 1 && nID == 0 && !gm.gameState1.contains(GameState1.enterMantion)) {
			startStory(10305);
		} else {
			fRet = super.onSelectItem(nID);
		}
		
		return fRet;
	}
		
	public int getSceneID() {
		return 1000;
	}
	
	@Override
	public boolean onStartScene() {
 
		boolean fRet = false;
		
		// Day-specific events are considered only when the base class started nothing; at most one
		// fires, and the returned flag tells the caller whether one did.
		if (!super.onStartScene()) {
			GameManager gm = GameManager.getInstance();
			int nToday = gm.getToday();
			int nTime = gm.getTimeNow();
			switch (nToday) {
			case 1:
				if (!gm.gameState1.contains(GameState1.clearGuestroom) && gm.gameState1.contains(GameState1.meetLeroy) && !gm.gameState1.contains(GameState1.comeMantion)) {
					startStory(10302);
					fRet = true;
				}
				break;
			case 3:
				// Time ranges are half-open: 900 is inside, 1020 is not.
				if (nTime >= 900 && nTime < 1020) {
					startUserMessage(GameManager.user9_nathalie,  301);
					fRet = true;
				}
				break;
			case 4:
				if (nTime >= 1020 && nTime < 1080) {
					startUserMessage(GameManager.user6_alfred,  407);
					fRet = true;
				}
				break;
			case 5:
				// The timeTable branch is checked first, so while it holds, story 50401 cannot
				// start even if both meetings are recorded.
				if (gm.itemState.contains(ItemState.timeTable) && !gm.gameState5.contains(GameState5.clearWaterPlant)) {
					startStory(50801);
					fRet = true;
				} else if (gm.gameState5.contains(GameState5.meetMarcus) && gm.gameState5.contains(GameState5.meetWarrent)) {
					startStory(50401);
					fRet = true;
				}
				break;
			case 6:
				if (nTime >= 600 && nTime < 780) {
					startUserMessage(GameManager.user3_gordon,  602);
					fRet = true;
				}
				break;
			}
		}
		return fRet;
	}

	public void onTouchBack(MotionEvent event, int x, int y) {
		super.onTouchBack(event, x, y);
		
		x /= backScale;
		y /= backScale;
		
		GameManager gm = GameManager.getInstance();
		int nToday = gm.getToday();
		// Door area with exclusive bounds: a scaled touch at (400, 500) lands here. On day 1
		// before the guest room is cleared, it opens Scene01_1 only once enterMantion is set;
		// otherwise it starts 10303 if Leroy was met, or does nothing.
		if (x > 244 && y > 250 && x < 565 && y < 910) {
			if (nToday == 1) {
				if(!gm.gameState1.contains(GameState1.clearGuestroom)) {
					if (gm.gameState1.contains(GameState1.enterMantion)) {
						m_parent.openScene(Scene01_1.class);
					} else if (gm.gameState1.contains(GameState1.meetLeroy)){
						startStory(10303);
					}
				} else {
					m_parent.openScene(Scene01_1.class);
				}
			} else {
				m_parent.openScene(Scene01_1.class);
			}
		} else if (((x > 0 && y > 789 && x < 190 && y < 910) ||
					(x > 628 && y > 800 && x < 768 && y < 912))) {
			if (nToday == 1) {
				if (!gm.gameState1.contains(GameState1.clearGuestroom)) {
					if (!gm.gameState1.contains(GameState1.enterMantion) && gm.gameState1.contains(GameState1.meetLeroy)) {
						startStory(10304);
					}
				}
			}
		}
	}
	
	/**
	 * Both buttons start a story whose end sets enterMantion. Cancelling the dialog starts
	 * neither, so the flags stay unchanged and selecting item 0 again leads back to story 10305.
	 */
	void askTakeAngela() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());
        alertDialogBuilder.setMessage(getString(R.string.take_angela));
        alertDialogBuilder.setPositiveButton(R.string.alert_yes,
                new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {
					startStory(10307);
					dialog.dismiss();
				}
        	});
        alertDialogBuilder.setNegativeButton(R.string.alert_no,new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
				startStory(10306);
			}
    	});
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
	}
	
	@Override
	public void onEndStory(int nStory) {
		super.onEndStory(nStory);
		
		GameManager gm = GameManager.getInstance();
		switch (nStory) {
		// comeMantion stops story 10302 from replaying in onStartScene, and saving persists the
		// flag.
		case 10302:
			gm.gameState1.add(GameState1.comeMantion);
			gm.savePreferences();
			break;
		case 10305:
			askTakeAngela();
			break;
		case 10306:
		case 10307:
			// Either answer ends the same way: the flag is set, Rope is removed and progress is
			// saved before the scene switch.
			gm.gameState1.add(GameState1.enterMantion);
			gm.itemState.remove(ItemState.Rope);
			gm.savePreferences();
			m_parent.openScene(Scene01_1.class);
			break;
		}
	}
}
