/*
 * Hosts the plaster statue puzzle: onCreate loads the layout and finds its container, and
 * onStartView shows the board image and adds a PlasterPuzzleView that fills the container. The end
 * of each animation is passed on to that view, which calls back onClear when the puzzle is solved.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class PlasterPuzzleActivity extends PuzzleActivity {

	@Override
	public int getPuzzleID() {
		return GameManager.PUZZLE_4_PLASTER;
	}

	@Override
	public boolean isHintEnable() {
		return true;
	}

	@Override
	public void onHint() {
		showHint(4040);
	}
	
	/**
	 * Set only in onStartView, so onEndAnimation requires onStartView to have run first.
	 */
	PlasterPuzzleView m_puzzleView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.puzzle_plaster);
	      
		mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
	}

	@Override
	public void onStartView() {
		showBoard("plaster_board.png", -1, -1);
		
		m_puzzleView = new PlasterPuzzleView(this);

        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
        m_puzzleView.setLayoutParams(prm1);
        mainLayout.addView(m_puzzleView);

	}
	/**
	 * Forwarded so the view rebuilds its lines and checks for a clear only after a turn finishes.
	 */
	@Override
	public void onEndAnimation() {
		m_puzzleView.onEndAnimation();
	}

	@Override
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		// The solved state is added to gameState4 and saved before the base class handles the
		// clear.
		gm.gameState4.add(GameManager.GameState4.clearStatue);
		gm.savePreferences();

		super.onClear();
	}
}
