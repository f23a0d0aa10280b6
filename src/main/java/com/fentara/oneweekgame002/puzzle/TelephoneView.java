/*
 * Shows a 3-by-4 keypad of twelve keys plus a switch button, and checks a five-press sequence.
 * Releasing a key calls onTouchPiece, which compares the key's tag with the code for the parent's
 * stage at position m_nIndex and clears m_fClear on a mismatch or an extra press. Releasing the
 * switch calls onSwitch, which clears the puzzle only after exactly five presses that all matched;
 * otherwise it reports a miss and resets the count and flag.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

public class TelephoneView extends PuzzleView {
	public class TelephonePiece extends BitmapView {
		TelephoneView mParent;
		
		TelephonePiece(TelephoneView parent) {
			mParent = parent;
		}
		
        public void onTouchUp(int x, int y) {
        	super.onTouchUp(x, y);
        	mParent.onTouchPiece(this);
        }
	}
	
	public class SwitchButton extends BitmapView {
		TelephoneView mParent = null;
		
        public void onTouchUp(int x, int y) {
        	if (mParent != null) {
        		mParent.onSwitch();
        	}
        }
	}
	
	private SwitchButton mButton = null;
	
    static final int BOARD_WIDTH = 3;
	static final int BOARD_HEIGHT = 4;
	static final int PIECE_NUM = 12;
	
	/**
	 * Expected key tags in press order for stage 0 and stage 1; tags count row by row from 1 at
	 * the top-left key.
	 */
	static int[] g_clearbtn1 = { 2, 8, 5, 4, 9 };
	static int[] g_clearbtn2 = { 7, 2, 8, 4, 4 };
	
	int m_nIndex = 0;
	/**
	 * Starts true and is set true again only by onReset, so one wrong press spoils the whole
	 * entry.
	 */
	boolean m_fClear = true;
	
	private ArrayList<TelephonePiece> m_pieces = new ArrayList<TelephonePiece>();
    public Point m_boardPos;
    public Point m_boardSize;
    
    float m_cellWidth;
    float m_cellHeight;

    public TelephoneView(PuzzleActivity parent) {
    	super(parent);
    	
    	Point boardPos = parent.getBoardPos();
    	m_boardPos = new Point(boardPos.x + DEVPOS(99), boardPos.y + DEVPOS(75));
        m_boardSize = new Point(DEVPOS(587), DEVPOS(683));
        
        m_cellWidth = (float)m_boardSize.x / BOARD_WIDTH;
        m_cellHeight = (float)m_boardSize.y / BOARD_HEIGHT;
        
        mButton = new SwitchButton();
        mButton.m_pt = new Point(boardPos.x + DEVPOS(264), boardPos.y + DEVPOS(779));
        mButton.m_size = new Point(DEVPOS(249), DEVPOS(92));
        mButton.m_bitmap = loadBitmap("phonebtn13.png", mButton.m_size.x, mButton.m_size.y);
        mButton.mParent = this;
        
    	int nTag = 1;
    	
        // Keys are laid out row by row, so tag = row * 3 + column + 1, and each is inset by
        // DEVPOS(16) from its cell size. The bitmap name comes from the tag, e.g. tag 7 loads
        // phonebtn07.png.
        for (int i = 0; i < BOARD_HEIGHT; i++) {
        	for (int j = 0; j < BOARD_WIDTH; j++) {
        		TelephonePiece piece = new TelephonePiece(this);
        		piece.tag = nTag;
        		piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * j), 
        				(int)(m_boardPos.y + m_cellHeight * i));
        		piece.m_size = new Point((int)m_cellWidth - DEVPOS(16), (int)m_cellHeight - DEVPOS(16));
        		String strBtn = String.format("phonebtn%02d.png", nTag);
        		piece.m_bitmap = loadBitmap(strBtn, piece.m_size.x, piece.m_size.y);
        		m_pieces.add(piece);
        		nTag++;
        	}
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (mButton != null) {
        	mButton.cleanup();
        }
    	
        for (int i = 0; i < m_pieces.size(); i++) {
        	TelephonePiece piece = m_pieces.get(i);
        	piece.cleanup();
        }
    }
    
    @Override
    public void onDraw(Canvas c) {
    	if (mButton != null) {
        	// The switch is drawn at its corner with a translation matrix, before the keys.
        	Matrix matrix = new Matrix();
        	matrix.postTranslate(mButton.m_pt.x, mButton.m_pt.y);
        	c.drawBitmap(mButton.m_bitmap, matrix, null);
    	}

        for (int i = 0; i < m_pieces.size(); i++) {
        	TelephonePiece piece = m_pieces.get(i);
        	drawBitmap(c, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y);
        }
    }
    
    int getFormIndex(int tag) {
    	int	i;
    	for (i = 0; i < m_pieces.size(); i++) {
    		TelephonePiece piece = m_pieces.get(i);
    		if (piece.tag == tag) {
    			break;
    		}
    	}
    	
    	if (i < m_pieces.size()) {
    		return i;
    	}
    	
    	return -1;
    }
    
    private TelephonePiece getHitPiece(int x, int y) {
        for (int i = 0; i < m_pieces.size(); i++) {
        	TelephonePiece piece = m_pieces.get(i);

        	if (piece.hitTest(x, y)) {
        		return piece;
        	}
        }
        
        return null;
    }

    @Override
    public void onTouchDown(int nID, int x, int y) {
      	super.onTouchDown(nID, x, y);
    	
        TelephonePiece piece = getHitPiece(x, y);
        if (piece != null) {
        	addTouch(piece, nID, x, y);
    	}
        
        // The switch is tested separately from the keys, so a touch inside both registers both.
        if (mButton != null && mButton.hitTest(x, y)) {
        	addTouch(mButton, nID, x, y);
        }
    }
    
    void onTouchPiece(TelephonePiece piece) {
    	GameManager gm = GameManager.getInstance();
    	gm.playSound(mParent, 8);
    	
    	// A sixth or later press always fails. The cast requires the view to be hosted by a
    	// TelephoneActivity.
    	if (m_nIndex >= 5) {
    		m_fClear = false;
    	} else if (((TelephoneActivity)mParent).m_nStage == 0) {
    		if (g_clearbtn1[m_nIndex] != piece.tag) {
    			m_fClear = false;
    		}
    	} else if (((TelephoneActivity)mParent).m_nStage == 1) {
    		if (g_clearbtn2[m_nIndex] != piece.tag) {
    			m_fClear = false;
    		}
    	}
    	
    	m_nIndex++;
    	postInvalidate();
    }
    
    public void onReset() {
    	m_nIndex = 0;
    	m_fClear = true;
    	postInvalidate();
    }
    
    public void onSwitch() {
    	// Exactly five presses are required, so a correct but shorter entry still counts as a
    	// miss.
    	if (m_nIndex == 5 && m_fClear) {
    		mParent.onClear();
    	} else {
    		mParent.onMiss();
    		onReset();
    	}
    }
}
