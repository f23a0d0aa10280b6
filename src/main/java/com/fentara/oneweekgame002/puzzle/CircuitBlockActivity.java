/*
 * Runs one of four circuit-board stages chosen by the "stage" intent extra, which defaults to 0.
 * The stage selects the puzzle ID, hint, music and help image, and on a clear it decides which
 * progress flag is set and which circuit items are removed from the inventory before preferences
 * are saved. The board view is built in onStartView and initialised after it is added to the
 * layout.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class CircuitBlockActivity extends PuzzleActivity {
	private CircuitBlockView m_puzzleView = null;
	
	public int m_nStage = 0;

	public int getPuzzleID() {
		// Stages 0 to 3 map to their puzzle IDs; any other value yields 0.
		return (m_nStage == 0 ? GameManager.PUZZLE_2_CIRCUIT : m_nStage == 1 ? GameManager.PUZZLE_3_CIRCUIT : m_nStage == 2 ? GameManager.PUZZLE_5_CIRCUIT : m_nStage == 3 ? GameManager.PUZZLE_7_CIRCUIT : 0);
	}
	public boolean isHintEnable() {
		return true;
	}
	/**
	 * Out-of-range stages show no hint.
	 */
	public void onHint() {
		if (m_nStage == 0) {
			showHint(2070);
		} else if (m_nStage == 1) {
			showHint(3040);
		} else if (m_nStage == 2) {
			showHint(5030);
		} else if (m_nStage == 3) {
			showHint(7050);
		}
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        
        m_nStage = getIntent().getIntExtra("stage", 0);
        
        setContentView(R.layout.puzzle);
        
        mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
	}
	
	public void myPlayBGM() {
		GameManager gm = GameManager.getInstance();
		// Stages 2 and above pass track 2, the same as the bomb puzzle; lower stages pass track 4.
		if (m_nStage >= 2) {
		    gm.playBGM(this, 2, false);
		} else {
		    gm.playBGM(this, 4, false);
		}
	}
		
	public String getHelpImageName() {
		// Only stages below 3 have a help image; stage 3 returns null.
		return (m_nStage < 3 ? "circuitblock_help" : null);
	}
	
    public void onStartView() {
		// Unlike the other boards, this one gets a y argument of 40 scaled by mBackScale; e.g. a
		// scale of 1.5 gives 60.
		showBoard("circuit_board.png", -1, (int)(40.0f*mBackScale));
		m_puzzleView = new CircuitBlockView(this);
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		m_puzzleView.setLayoutParams(prm1);
		mainLayout.addView(m_puzzleView);
		
		m_puzzleView.initView(this);
    }
	public void onEndAnimation() {
	}
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		if (m_nStage == 0) {
			gm.gameState2.add(GameManager.GameState2.clearBoard);
			gm.itemState.remove(GameManager.ItemState.circuitBlock1);
			gm.itemState.remove(GameManager.ItemState.circuitBlock2);
			gm.itemState.remove(GameManager.ItemState.circuitBlock3);
		} else if (m_nStage == 1) {
			gm.gameState3.add(GameManager.GameState3.circuitVoiceChanger);
			gm.itemState.remove(GameManager.ItemState.circuitBlock4);
		} else if (m_nStage == 2) {
			gm.gameState5.add(GameManager.GameState5.circuitSiren);
			gm.itemState.remove(GameManager.ItemState.circuitBlock5);
		} else if (m_nStage == 3) {
			gm.gameState7.add(GameManager.GameState7.clearStangun);
			gm.itemState.remove(GameManager.ItemState.circuitBoard);
			gm.itemState.remove(GameManager.ItemState.manual);
		}
		
		gm.savePreferences();

		super.onClear();
	}
}
