/*
 * Runs a sequence puzzle with three box buttons and a switch. Each release of a box button is
 * checked against the next entry of g_clearbtn, and releasing the switch clears the puzzle only
 * after exactly six presses that all matched. Any other switch release reports a miss and starts
 * the sequence over.
 */
package com.fentara.oneweekgame002.puzzle;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

/**
 * onDraw allocates a Matrix on every draw, and this annotation keeps lint from flagging it.
 */
@SuppressLint("DrawAllocation")
public class DonotOpenBoxView extends PuzzleView {

	final static int BOARD_WIDTH = 3;
	final static int PIECE_NUM = BOARD_WIDTH;
	
	/**
	 * Expected tag for each of the six presses; every entry is 1, so the answer is the first box
	 * six times.
	 */
	static int[] g_clearbtn = {1, 1, 1, 1, 1, 1};
	private SwitchButton mButton = null;
	/**
	 * m_nIndex counts presses since the last reset, and m_fClear stays true only while every press
	 * has matched.
	 */
	int m_nIndex = 0;
	boolean m_fClear = true;
	private ArrayList<ButtonPiece> m_pieces = new ArrayList<ButtonPiece>();
	public Point m_boardPos;
	public Point m_boardSize;
	float m_cellWidth;
	
	public DonotOpenBoxView(PuzzleActivity parent) {
		super(parent);
		
		Point boardPos = parent.getBoardPos();
		m_boardPos = new Point(boardPos.x + DEVPOS(41), boardPos.y + DEVPOS(62));
		m_boardSize = new Point(DEVPOS(605), DEVPOS(177));
		// Each piece gets a third of the board width minus DEVPOS(26), which leaves a gap before
		// the next piece; the casts truncate to whole pixels.
		m_cellWidth = m_boardSize.x / 3.0f; 
		
		mButton = new SwitchButton();
		mButton.m_pt = new Point(boardPos.x + DEVPOS(207), boardPos.y + DEVPOS(289));
		mButton.m_size = new Point(DEVPOS(256), DEVPOS(94));
		mButton.m_bitmap = loadBitmap("dontbtn.png", mButton.m_size.x, mButton.m_size.y);
		mButton.mParent = this;
		
		ButtonPiece piece;
		
		piece = new ButtonPiece(this);
		piece.tag = 1;
		piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * 0), m_boardPos.y);
		piece.m_size = new Point((int)m_cellWidth - DEVPOS(26), m_boardSize.y);
		piece.m_bitmap = loadBitmap("boxbtn01.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		
		piece = new ButtonPiece(this);
		piece.tag = 2;
		piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * 1), m_boardPos.y);
		piece.m_size = new Point((int)m_cellWidth - DEVPOS(26), m_boardSize.y);
		piece.m_bitmap = loadBitmap("boxbtn02.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);

		piece = new ButtonPiece(this);
		piece.tag = 3;
		piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * 2), m_boardPos.y);
		piece.m_size = new Point((int)m_cellWidth - DEVPOS(26), m_boardSize.y);
		piece.m_bitmap = loadBitmap("boxbtn03.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
	}

	@Override
	public void onDestroy() {
		if(mButton != null) {
			mButton.cleanup();
		}
		for(int i = 0;i < m_pieces.size();i++) {
			ButtonPiece piece = m_pieces.get(i);
			piece.cleanup();
		}
	}
	
	@Override
	public void onDraw(Canvas c) {
		
		if(mButton != null) {
			Matrix matrix = new Matrix();
			matrix.postTranslate(mButton.m_pt.x, mButton.m_pt.y);
			c.drawBitmap(mButton.m_bitmap, matrix, null);
		}
		
		for(int i = 0;i < m_pieces.size();i++) {
			ButtonPiece piece = m_pieces.get(i);
			drawBitmap(c, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y);
		}
	}

	int getFormIndex(int tag) {
		
		int nReturn = -1;
		for(int i = 0;i < m_pieces.size();i++) {
			ButtonPiece piece = m_pieces.get(i);
			if(piece.tag == tag) {
				nReturn = i;
				break;
			}
		}
		return nReturn;
	}
	
	/**
	 * Returns the first piece in list order whose hit area contains the point, or null.
	 */
	private ButtonPiece getHitPiece(int x, int y) {
		
		ButtonPiece piece = null;
		
		for(int i = 0;i < m_pieces.size();i++) {
			piece = m_pieces.get(i);
			if(piece.hitTest(x, y)) {
				return piece;
			}
		}
		return null;
	}
	
	@Override
	public void onTouchDown(int nID, int x, int y) {
		super.onTouchDown(nID, x, y);
		
		ButtonPiece piece = getHitPiece(x, y);
		if(piece != null) {
			addTouch(piece, nID, x, y);
		}
		if(mButton != null && mButton.hitTest(x, y)) {
			addTouch(mButton, nID, x, y);
		}
	}
	
	void onTouchPiece(ButtonPiece piece) {
		GameManager gm = GameManager.getInstance();
		gm.playSound(mParent, 19);

    	// Presses beyond the sixth spoil the run even when they match, since g_clearbtn has only
    	// six entries. Example: presses 1, 1, 2 set m_fClear false at index 2, and the switch then
    	// reports a miss.
    	if(m_nIndex >= 6) {
    		m_fClear = false;
    	} else if(g_clearbtn[m_nIndex] != piece.tag) {
    		m_fClear = false;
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
		
    	// Example: six presses of box 1 give m_nIndex 6 with m_fClear true, which clears the
    	// puzzle; five or seven presses do not.
    	if(m_nIndex == 6 && m_fClear) {
    		mParent.onClear();
    	} else {
    		mParent.onMiss();
    		onReset();
    	}
	}
	
	public class SwitchButton extends BitmapView {
		
		DonotOpenBoxView mParent = null;
		@Override
		public void onTouchUp(int x, int y) {
			if(mParent != null) {
				mParent.onSwitch();
			}
		}
	}

	public class ButtonPiece extends BitmapView {
		
		DonotOpenBoxView mParent;
		ButtonPiece(DonotOpenBoxView parent) {
			mParent = parent;
		}
		
		@Override
		public void onTouchUp(int x, int y) {
			super.onTouchUp(x, y);
			// A press is counted on release, after the base handling.
			mParent.onTouchPiece(this);
		}
	}
}
