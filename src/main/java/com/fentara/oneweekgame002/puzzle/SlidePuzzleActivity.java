package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

/**
 * Sliding-block puzzle around SlidePuzzleView. Stage 0 is the day-4 key puzzle and stage 1 the
 * day-6 secret room, which adds a 1x1 blocker.
 */
public class SlidePuzzleActivity extends PuzzleActivity {
	private SlidePuzzleView m_puzzleView = null;

	/**
	 * Set from the "stage" extra in onCreate. SlidePuzzleView reads it in its constructor.
	 */
	public int m_nStage = 0;

	public int getPuzzleID() {
		// Stage 0 maps to 4003 and stage 1 to 6002; any other stage gets 0.
		return m_nStage == 0 ? GameManager.PUZZLE_4_SLIDE : (m_nStage == 1 ? GameManager.PUZZLE_6_SLIDE : 0);
	}

	public boolean isHintEnable() {
		return true;
	}

	public void onHint() {
		if (m_nStage == 0) {
			showHint(4020);
		} else if (m_nStage == 1) {
			showHint(6030);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// A missing extra falls back to stage 0.
		m_nStage = getIntent().getIntExtra("stage", 0);

		setContentView(R.layout.puzzle);

		mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
	}

	@Override
	public void onStartView() {
		// The view takes its grid position from the board, so the board is shown first.
		showBoard("slide_board.png", -1, -1);

		m_puzzleView = new SlidePuzzleView(this);

		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		m_puzzleView.setLayoutParams(prm1);
		mainLayout.addView(m_puzzleView);
	}

	/**
	 * Records the stage's flag and saves it before the base class handles the clear.
	 */
	@Override
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		if (m_nStage == 0) {
			gm.gameState4.add(GameManager.GameState4.clearKeyPuzzle);
		} else if (m_nStage == 1) {
			gm.gameState6.add(GameManager.GameState6.clearSecretRoom);
		}
		gm.savePreferences();

		super.onClear();
	}
}
