/*
 * Hosts the rotation puzzle: after the board image is shown, a full-size RotationPuzzleView is
 * laid over it. When solved, the activity marks its clear state, removes the lock memo item and
 * saves before the base clear handling runs.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class RotationPuzzleActivity extends PuzzleActivity {
	RotationPuzzleView m_puzzleView;
	
	public int getPuzzleID() { return GameManager.PUZZLE_6_ROTATE; }
	
	public boolean isHintEnable() { return true; }
	public void onHint() {
		showHint(6040);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.puzzle);
		
		mainLayout = (RelativeLayout) findViewById(R.id.puzzle_view);
	}
	
	public void onStartView() {
		// add views
		showBoard("rotate_base.png", -1, -1);
		
		m_puzzleView = new RotationPuzzleView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
	    params.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		m_puzzleView.setLayoutParams(params);
		mainLayout.addView(m_puzzleView);
	}
	
	/**
	 * Forwards the end of an animation so the view can run its clear check.
	 */
	public void onEndAnimation() {
		m_puzzleView.onEndAnimation();
	}

	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState6.add(GameManager.GameState6.clearAngela);
		gm.itemState.remove(GameManager.ItemState.angelaLockMemo);
		gm.savePreferences();
		
		super.onClear();
	}
}
