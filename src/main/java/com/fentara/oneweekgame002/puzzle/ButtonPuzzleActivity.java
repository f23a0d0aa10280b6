/*
 * Hosts the sixteen-key button puzzle: onStartView draws the key board image and fills the layout
 * with a ButtonPuzzleView that tracks the presses. A clear stores the clearWaterPlant progress
 * flag and saves it before the base handling, and reset requests are forwarded to the view.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class ButtonPuzzleActivity extends PuzzleActivity {
    ButtonPuzzleView m_puzzleView;

	public int getPuzzleID() {
		return GameManager.PUZZLE_5_BUTTON;
	}
	public boolean isHintEnable() {
		return true;
	}
	@Override
	public void onHint() {
		showHint(5020);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        
        setContentView(R.layout.puzzle);
        mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);

        m_fEnableReset = true;
	}

    public void onStartView() {
    	showBoard("keybtn_board.png", -1, -1);
    	m_puzzleView = new ButtonPuzzleView(this);
    	RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    	prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
    	m_puzzleView.setLayoutParams(prm1);
    	mainLayout.addView(m_puzzleView);
    	
    }
	
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState5.add(GameManager.GameState5.clearWaterPlant);
		gm.savePreferences();

		super.onClear();
	}
	/**
	 * m_puzzleView is only assigned in onStartView, so a reset relies on the view having been
	 * started first.
	 */
	public void onReset() {
		m_puzzleView.onReset();
	}
	
	
}
