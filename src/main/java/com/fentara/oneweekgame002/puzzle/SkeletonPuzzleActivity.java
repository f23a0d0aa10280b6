/*
 * Sets up the day-4 skeleton puzzle screen: onCreate loads the shared puzzle layout and keeps its
 * container, onStartView shows the board and then lays a full-screen SkeletonPuzzleView over it,
 * and that view calls onClear once every piece sits on its cell.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

/**
 * Day-4 skeleton picture-matching puzzle, played in SkeletonPuzzleView. Records clearSkelton in the
 * game state and saves it before the base clear handling runs.
 */
public class SkeletonPuzzleActivity extends PuzzleActivity {

	@Override
	public int getPuzzleID() {
		return GameManager.PUZZLE_4_SKELETON;
	}

	@Override
	public boolean isHintEnable() {
		return true;
	}

	@Override
	public void onHint() {
		showHint(4010);
	}

	SkeletonPuzzleView m_puzzleView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.puzzle);

		mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
	}

	@Override
	public void onStartView() {
		// The board goes first because SkeletonPuzzleView reads getBoardPos in its constructor to
		// place its grid.
		showBoard("skeleton_board.png", -1, (int)(40.0f * mBackScale));

		m_puzzleView = new SkeletonPuzzleView(this);

		// The view fills the parent so the row of pieces below the board and drags across the
		// screen stay inside it.
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		m_puzzleView.setLayoutParams(prm1);
		mainLayout.addView(m_puzzleView);
	}

	@Override
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState4.add(GameManager.GameState4.clearSkelton);
		gm.savePreferences();

		super.onClear();
	}
}
