/*
 * Hosts one of two matching-puzzle stages, chosen by the "stage" intent extra read in onCreate,
 * and picks the puzzle ID, hint, board image and clear results from that stage. onStartView shows
 * the board and adds a MatchingPuzzleView that fills the layout; onEndAnimation relies on that
 * view. On clear, the stage's game state is recorded and saved before the base handling runs.
 */
package com.fentara.oneweekgame002.puzzle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class MatchingPuzzleActivity extends PuzzleActivity
{
	private MatchingPuzzleView m_puzzleView = null;

	public int m_nStage = 0;

	public int getPuzzleID()
	{
		// Stages 0 and 1 map to their puzzle IDs; any other stage yields 0.
		return m_nStage == 0 ? GameManager.PUZZLE_6_MATCHING : (m_nStage == 1 ? GameManager.PUZZLE_7_MATCHING : 0);
	}
	public boolean isHintEnable()
	{
		return true;
	}
	public void onHint()
	{
		if(m_nStage == 0) {
			showHint(6010);
		}
		else if(m_nStage == 1) {
			showHint(7040);
		}
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		Intent intent = getIntent();
		// A missing extra selects stage 0.
		m_nStage = intent.getIntExtra("stage", 0);

		setContentView(R.layout.puzzle);

		mainLayout = (RelativeLayout) this.findViewById(R.id.puzzle_view);
	}

	public String getHelpImageName()
	{
		return "matching_help";
	}

	public void onStartView()
	{
		if(m_nStage == 0) {
			showBoard("matching_board1.png", -1, (int)(40.0f * mBackScale));
		}
		else if(m_nStage == 1) {
			showBoard("matching_board2.jpg", -1, 0);
		}

		m_puzzleView = new MatchingPuzzleView(this);

		RelativeLayout.LayoutParams prm1 =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		m_puzzleView.setLayoutParams(prm1);

		mainLayout.addView(m_puzzleView);
	}

	@Override
	public void onEndAnimation()
	{
		// Assumes onStartView has already created the view.
		m_puzzleView.onEndAnimation();
	}

	@Override
	public void onClear()
	{
		GameManager gm = GameManager.getInstance();
		if(m_nStage == 0) {
			gm.gameState6.add(GameManager.GameState6.clearBookshelf);
			gm.itemState.remove(GameManager.ItemState.angelaTelephoneMemo);
		}
		else if(m_nStage == 1) {
			gm.gameState7.add(GameManager.GameState7.clearUnderpathDoor);
		}

		// State changes are saved before super.onClear runs.
		gm.savePreferences();

		super.onClear();
	}
}
