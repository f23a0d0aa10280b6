/*
 * Hosts the puzzle identified by PUZZLE_4_DONTOPEN: it shows its board image, fills the layout
 * with a DonotOpenBoxView when the view starts, and on clear records clearBox and saves
 * preferences before the base class handles the clear.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class DonotOpenBoxActivity extends PuzzleActivity {

	DonotOpenBoxView m_puzzleView;
	
	@Override
	public int getPuzzleID() {
		return GameManager.PUZZLE_4_DONTOPEN;
	}
	
	@Override
	public boolean isHintEnable() {
		return true;
	}
	
	@Override
	public void onHint() {
		showHint(4060);
	}
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		setContentView(R.layout.puzzle);
		// onStartView adds the puzzle view to mainLayout, so it relies on this lookup.
		mainLayout = (RelativeLayout) findViewById(R.id.puzzle_view);
	}
	
	@Override
	public void onStartView() {
		showBoard("dontbox.png", -1, -1);

		m_puzzleView = new DonotOpenBoxView(this);
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		prm1.addRule(RelativeLayout.ALIGN_TOP,RelativeLayout.TRUE);
		m_puzzleView.setLayoutParams(prm1);
        mainLayout.addView(m_puzzleView);
	}

	@Override
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState4.add(GameManager.GameState4.clearBox);
		gm.savePreferences();
		super.onClear();
	}
}
