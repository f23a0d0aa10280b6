/*
 * Hosts the Tenkey puzzle: when the view starts it shows the black box board with a TenkeyView on
 * top. On clear it records the cleared state and saves preferences before the base clear handling.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class TenkeyActivity extends PuzzleActivity {
    TenkeyView m_puzzleView;

    public int getPuzzleID() {
    	return GameManager.PUZZLE_2_TENKEY;
    }
    
    /**
     * Hints are offered in every state, and onHint always shows hint 2060.
     */
    public boolean isHintEnable() {
    	return true;
    }
    
    public void onHint() {
    	showHint(2060);
    }
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.puzzle);
        mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
    }
    
    @Override
    public void onStartView() {
        showBoard("blackbox.png", -1, -1);

        m_puzzleView = new TenkeyView(this);
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(
            			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
        m_puzzleView.setLayoutParams(prm1);
        mainLayout.addView(m_puzzleView);	
    }
    
    @Override
    public void onClear() {
    	GameManager gm = GameManager.getInstance();
    	
    	// The state is added and saved before super.onClear runs.
    	gm.gameState2.add(GameManager.GameState2.clearTenkey);
    	gm.savePreferences();

        super.onClear();
    }
}
