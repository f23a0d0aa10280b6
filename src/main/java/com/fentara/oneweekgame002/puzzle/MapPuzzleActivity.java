/*
 * Hosts the map puzzle on the puzzle_map layout. onStartView sets the board origin to (0, 0) and
 * the board size to the map image's current size, then builds a MapPuzzleView and inserts it just
 * above the map image. Reset is enabled and forwarded to that view, and onClear records the map
 * flag in gameState3 and saves it.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Point;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class MapPuzzleActivity extends PuzzleActivity {
	MapPuzzleView m_puzzleView;
	private ImageView m_mapImage; 
	
	@Override
	public int getPuzzleID() {
		return GameManager.PUZZLE_3_MAP;
	}

	@Override
	public boolean isHintEnable() {	
		return true;
	}

	@Override
	public void onHint() {
		showHint(3030);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.puzzle_map);
		mainLayout = (RelativeLayout) findViewById( R.id.puzzle_view );
		m_mapImage = (ImageView) findViewById(R.id.mapView);
		
		m_fEnableReset = true;
	}
	
	@Override
	public void onStartView() {
		// Both are assigned before MapPuzzleView is constructed with this activity.
		m_boardPos = new Point(0, 0);
		m_boardSize = new Point(m_mapImage.getWidth(), m_mapImage.getHeight());
		
		m_puzzleView = new MapPuzzleView(this);
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams( 
				RelativeLayout.LayoutParams.MATCH_PARENT,  
				RelativeLayout.LayoutParams.MATCH_PARENT );
		prm1.addRule( RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE );
		m_puzzleView.setLayoutParams(prm1);
		// The map image's index plus one places the view directly above the map in drawing order.
		mainLayout.addView(m_puzzleView, mainLayout.indexOfChild(m_mapImage) + 1);
	}

	@Override
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState3.add(GameManager.GameState3.clearMap);
		gm.savePreferences();
		super.onClear();
	}

	@Override
	public void onReset() {
		m_puzzleView.onReset();	
	}
}
