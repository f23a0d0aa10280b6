/*
 * Hosts the polyomino board puzzle in one of two stages, read from the launching intent's "stage"
 * extra. The stage picks the puzzle ID, the hint, the board image and which progress flag is
 * stored on clear. onCreate must run before onStartView, because onStartView adds a PolyominoView
 * to mainLayout and that view reads m_nStage in its constructor.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class PolyominoActivity extends PuzzleActivity
{
	private PolyominoView m_polyominoView = null;
	/**
	 * Stage index, 0 or 1. Any other value gives puzzle ID 0, no hint, no board image and a view
	 * with no pieces.
	 */
	public int m_nStage = 0;

	@Override
	public int getPuzzleID()
	{
		if(m_nStage == 0) return GameManager.PUZZLE_2_POLYOMINO;
		else if(m_nStage == 1) return GameManager.PUZZLE_7_POLYOMINO;
		return 0;
	}
	
	@Override
	public boolean isHintEnable()
	{
		return true;
	}
	
	@Override
	public void onHint()
	{
		if(m_nStage == 0) showHint(2020);
		else if(m_nStage == 1) showHint(7020);
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		m_nStage = getIntent().getIntExtra("stage", 0);
		setContentView(R.layout.puzzle);
		mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
	}

	@Override
	public void onStartView()
	{
		if(m_nStage == 0) showBoard("polyomino_board.png", -1, (int)(mBackScale * 42));
		else if(m_nStage == 1) showBoard("polyomino_board2.jpg", -1, 0);
		
		m_polyominoView = new PolyominoView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		m_polyominoView.setLayoutParams(layoutParams);
		mainLayout.addView(m_polyominoView);
	}

	@Override
	public void onClear()
	{
		GameManager gm = GameManager.getInstance();
		if(m_nStage == 0)
		{
			gm.gameState2.add(GameManager.GameState2.clearPolyomio);
		}
		else if(m_nStage == 1)
		{
			gm.gameState7.add(GameManager.GameState7.clearSecretDoor);
		}
		// The flag is saved before super.onClear runs, so the cleared stage is already persisted
		// by then.
		gm.savePreferences();
		super.onClear();
	}
}
