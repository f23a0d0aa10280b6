/*
 * Shows the cylinder board image and places a full-screen CylinderPuzzleView over it when the view
 * starts. On a clear, the clearCylinder progress flag is added and preferences are saved before
 * the base class's clear handling runs.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class CylinderPuzzleActivity extends PuzzleActivity {
	private CylinderPuzzleView m_puzzleView = null;
	
	public int getPuzzleID() {
		return GameManager.PUZZLE_2_CYLINDER;
	}
	public boolean isHintEnable() {
		return true;
	}
	@Override
	public void onHint() {
		showHint(2010);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        
        setContentView(R.layout.puzzle);
        mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
	}
    public void onStartView() {
    	showBoard("cylinder.png", -1, -1);
    	m_puzzleView = new CylinderPuzzleView(this);
    	RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    	prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
    	m_puzzleView.setLayoutParams(prm1);
    	mainLayout.addView(m_puzzleView);
    }
	/**
	 * Left empty, so the end of an animation triggers nothing extra here.
	 */
	public void onEndAnimation() {
	}
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState2.add(GameManager.GameState2.clearCylinder);
		gm.savePreferences();

		super.onClear();
	}

}
