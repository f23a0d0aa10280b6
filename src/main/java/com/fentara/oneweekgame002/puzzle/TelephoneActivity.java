/*
 * Hosts the phone-dial puzzle in two stages, read from the "stage" intent extra (default 0). It
 * places a TelephoneView over the phone background when the view starts. On clear it records a
 * stage-specific game state and saves preferences.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class TelephoneActivity extends PuzzleActivity {
    TelephoneView m_puzzleView;
    public int m_nStage = 0;

    public int getPuzzleID() {
    	// Stage 0 reports puzzle id 0 and offers no hint; any other stage reports the telephone
    	// puzzle id.
    	return (m_nStage == 0) ? 0 : GameManager.PUZZLE_6_TELEPHONE;
    }
    
    public boolean isHintEnable() {
    	return (m_nStage == 0) ? false : true;
    }
    
    public void onHint() {
    	if (m_nStage == 1) {
    		showHint(6020);
    	}
    }
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        m_nStage = getIntent().getIntExtra("stage", 0);
        
        setContentView(R.layout.puzzle);
        mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
    }
    
    @Override
    public void onStartView() {
        // The board is shown first; the TelephoneView constructor then reads getBoardPos to place
        // its keys.
        showBoard("phoneback.jpg", -1, -1);

        m_puzzleView = new TelephoneView(this);
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(
            			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
        m_puzzleView.setLayoutParams(prm1);
        mainLayout.addView(m_puzzleView);	
    }
    
    @Override
    public void onClear() {
    	GameManager gm = GameManager.getInstance();
    	
    	// Stage 0 finishes the activity and returns without calling super.onClear; stage 1 also
    	// removes the memo item before continuing to super.onClear.
    	if (m_nStage == 0) {
    		gm.gameState3.add(GameManager.GameState3.callMayer);
        	gm.savePreferences();
        	finish();
        	return;
    	}

    	if (m_nStage == 1) {
    		gm.gameState6.add(GameManager.GameState6.telephoneAngela);
    		gm.itemState.remove(GameManager.ItemState.telephoneMemo);
    		gm.savePreferences();
    	}
    	
        super.onClear();
    }
}
