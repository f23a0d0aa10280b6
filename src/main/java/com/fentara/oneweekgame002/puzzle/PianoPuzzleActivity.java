/*
 * Shows the piano puzzle. onStartView first fits the piano image into the layout, aligned to the
 * right, and records its place in m_boardPos and m_boardSize. It then lays a full-screen
 * PianoPuzzleView over the image to take touches. A hint is always offered, and a clear adds
 * clearPiano to the saved game state before the base class handles it.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

import java.io.IOException;
import java.io.InputStream;

public class PianoPuzzleActivity extends PuzzleActivity {
	
	PianoPuzzleView m_puzzleView;
	
	@Override
	public int getPuzzleID() {
		return GameManager.PUZZLE_4_PIANO;
	}
	
	@Override
	public boolean isHintEnable() {
		return true;
	}
	
	@Override
	public void onHint() {
		showHint(4050);
	}
	
	/** 起動時に呼び出される */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 画面をセット
        setContentView(R.layout.puzzle);
        mainLayout = (RelativeLayout) findViewById(R.id.puzzle_view);
   }

    public void showPiano() {
        try {
            // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888.
            bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
            // try-with-resources closes the asset stream once decoding is done.
            try (InputStream is = getAssets().open("gamedata/image/puzzle/piano.png")) {
                m_boardTexture = BitmapFactory.decodeStream(is, null, bmpopt);
            }
        }
        catch(OutOfMemoryError err) {
            // Running out of memory abandons the board display, and nothing is added to the
            // layout.
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        int nWidth = m_boardTexture.getWidth();
        int nHeight = m_boardTexture.getHeight();

        m_boardView = new ImageView(this);
        m_boardView.setImageBitmap(m_boardTexture);
        m_boardView.setScaleType(ImageView.ScaleType.FIT_START);

        // レイアウトに追加
        float textureAspect = (float)nWidth / nHeight;
        // Fits the image to the layout height first and then to the width if it is too wide. An
        // 800x600 image in a 1280x720 layout gets 960x720; in an 800x720 layout the width caps at
        // 800 and the height becomes 600.
        float fHeight = mainLayout.getHeight();
        float fWidth = fHeight * textureAspect;
        if(fWidth > mainLayout.getWidth()) {
            fWidth = mainLayout.getWidth();
            fHeight = fWidth / textureAspect;
        }
        // Pushes the image to the right edge; in the 1280x720 example the left margin is 320.
        int margin_left = (int)(mainLayout.getWidth() - fWidth);
        int margin_top = 0;
        RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams((int)fWidth, (int)fHeight);
        prm.addRule(RelativeLayout.ALIGN_TOP,RelativeLayout.TRUE);
        prm.setMargins(margin_left, margin_top, 0, 0);
        m_boardView.setLayoutParams(prm);
        mainLayout.addView(m_boardView);

        // Board position and size in layout pixels.
        m_boardPos = new Point(margin_left,margin_top);
        m_boardSize = new Point((int)fWidth, (int)fHeight);
    }
	
	@Override
	public void onStartView() {
		// パズルを表示
		showPiano();
		
		// タッチビューをセット
		m_puzzleView = new PianoPuzzleView(this);
    	// The touch view covers the whole layout and is added after the board image, so it sits
    	// above it.
    	RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	layoutParam.addRule(RelativeLayout.ALIGN_TOP,RelativeLayout.TRUE);
    	m_puzzleView.setLayoutParams(layoutParam);
    	mainLayout.addView(m_puzzleView);
	}
	
	@Override
	public void onClear() {
		// クリアを保存
    	GameManager gm = GameManager.getInstance();
    	// Records the clear and saves it before the base class handles the clear.
    	gm.gameState4.add(GameManager.GameState4.clearPiano);
    	gm.savePreferences();
    	
    	super.onClear();
	}
}
