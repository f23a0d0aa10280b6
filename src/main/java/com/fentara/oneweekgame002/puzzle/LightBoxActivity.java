/*
 * Hosts the light-box puzzle. onStartView draws the board image, then adds a full-screen
 * LightBoxView that runs the play and calls onClear when solved. onClear stores the clear flag in
 * gameState2 and saves it before super.onClear.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class LightBoxActivity extends PuzzleActivity {

		@Override
	public int getPuzzleID() {
		return GameManager.PUZZLE_2_LIGHTBOX;
	}

	@Override
	public boolean isHintEnable() {	
		return true;
	}

	@Override
	public void onHint() {
		showHint(2030);
	}
	
	LightBoxView m_lightboxView;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// 퍼즐 레이아웃
		setContentView(R.layout.puzzle);
		mainLayout = (RelativeLayout) findViewById( R.id.puzzle_view );
	}
	
	@Override
	public void onStartView() {
		showBoard("lightbox.png", -1, -1);
	
		// The view is built after showBoard and appended last, so it is drawn over the board
		// image.
		m_lightboxView = new LightBoxView(this);
		
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams( 
				RelativeLayout.LayoutParams.MATCH_PARENT,  
				RelativeLayout.LayoutParams.MATCH_PARENT );
		prm1.addRule( RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE );
		m_lightboxView.setLayoutParams(prm1);
		mainLayout.addView(m_lightboxView);

	}
	
	@Override
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState2.add(GameManager.GameState2.clearLightbox);
		gm.savePreferences();
		super.onClear();
	}
}
