/*
 * Draws a 4x4 grid of lit and unlit keys plus an OK switch, and checks that the keys are pressed
 * in one fixed sequence. Each key touch lights the key and advances m_nIndex, clearing m_fClear on
 * any deviation; the switch then calls onClear only when exactly sixteen presses all matched, and
 * otherwise reports a miss and resets the grid.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

public class ButtonPuzzleView extends PuzzleView{
	static final int PIECE_NUM = 16;
	static final int BOARD_WIDTH = 4;
	static final int BOARD_HEIGHT = 4;

	/**
	 * Required tag for each press, indexed by press count; with the tags laid out as below, this
	 * runs down the right column, along the bottom, up the left side, back along the top and then
	 * spirals into the four centre keys.
	 */
	static int[] g_clearbtn = new int[] {
		1, 2, 3, 4,
		8, 12, 16, 15,
		14, 13, 9, 5,
		6, 7, 11, 10,
	};
	
	private SwitchButton mButton = null;
	private ArrayList<ButtonPiece> m_pieces = new ArrayList<ButtonPiece>();
    public Point m_boardPos;
    public Point m_boardSize;
    float m_cellWidth;
    float m_cellHeight;
    
    int m_nIndex = 0;
    /**
     * Stays true until a wrong or extra press; onReset is the only place that sets it true again.
     */
    boolean m_fClear = true;
    
	public class SwitchButton extends BitmapView {
		ButtonPuzzleView mParent = null;
		@Override
		public void onTouchUp(int x, int y) {
			if (mParent != null) mParent.onSwitch();
		}
	}
	
	public ButtonPuzzleView(PuzzleActivity parent) {
		super(parent);
		Point boardPos = parent.getBoardPos();
        m_boardPos = new Point(boardPos.x+DEVPOS(22), boardPos.y+DEVPOS(22));
        m_boardSize = new Point(DEVPOS(620), DEVPOS(620));
		m_cellWidth = m_boardSize.x / 4.0f;
		m_cellHeight = m_boardSize.y / 4.0f;
		mButton = new SwitchButton();
		mButton.m_pt = new Point(m_boardPos.x+iOSPOS(158),m_boardPos.y+iOSPOS(273));
		mButton.m_size = new Point(iOSPOS(104),iOSPOS(39));
		mButton.m_bitmap = loadBitmap("keybtn_ok.png",mButton.m_size.x,mButton.m_size.y);
		mButton.mParent = this;
		
		int nTag = 1;
		// Columns are filled right to left (j is the x step) and rows top to bottom, so tag = (3 -
		// j) * 4 + i + 1; e.g. j = 2, i = 3 gives tag 8, the bottom key of the second column from
		// the right.
		for (int j = 3; j >= 0; j--) {
			for (int i = 0; i < 4; i++) {
				ButtonPiece piece = new ButtonPiece(this);
				piece.tag = nTag;
				piece.m_pt = new Point((int)(m_boardPos.x+(m_cellWidth+DEVPOS(2.7f))*j),	(int)(m_boardPos.y+(m_cellHeight+DEVPOS(2.5f))*i));
				piece.m_size = new Point((int)m_cellWidth-DEVPOS(6), (int)m_cellHeight-DEVPOS(6));
				String strOff = String.format("keybtn%02d.png", nTag);
				String strOn = String.format("keybtnon%02d.png", nTag);
				piece.m_bitmap = loadBitmap(strOff,piece.m_size.x, piece.m_size.y);
				piece.m_bitmapOn = loadBitmap(strOn,piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
				nTag++;
			}
		}
	}
	public void onDraw(Canvas c) {
		if (mButton != null) {
			Matrix matrix = new Matrix();
			matrix.postTranslate(mButton.m_pt.x, mButton.m_pt.y);
			c.drawBitmap(mButton.m_bitmap, matrix, null);
		}
		for (int i = 0; i < m_pieces.size(); i++) {
			ButtonPiece piece = m_pieces.get(i);
			if ( piece.m_on ) {
				drawBitmap(c, piece.m_bitmapOn, piece.m_pt.x, piece.m_pt.y);
			} else {
				drawBitmap(c, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y);
			}
		}
	}

	/**
	 * Tags are added in order 1 to 16, so this returns tag - 1 for a valid tag and -1 otherwise.
	 */
	int getFormIndex(int tag) {
		for (int i = 0; i < m_pieces.size(); i++) {
			ButtonPiece form = m_pieces.get(i);
			if (form.tag == tag) {
				return i;
			}
		}
		return -1;
	}
	
	private ButtonPiece getHitPiece(int x, int y) {
		for (int i = 0; i < m_pieces.size(); i++) {
			ButtonPiece piece = m_pieces.get(i);
			if (piece.hitTest(x,y)) return piece;
		}
		return null;
	}
	
	public class ButtonPiece extends BitmapView {
		public Bitmap m_bitmapOn = null;
		public boolean m_on = false;
		ButtonPuzzleView mParent;
		ButtonPiece(ButtonPuzzleView parent) {
			mParent = parent;
		}
		@Override
		public void onTouchUp(int x, int y) {
			super.onTouchUp(x, y);
			mParent.onTouchPiece(this);
		}
		
	}
	
	@Override
	public void onTouchDown(int nID, int x, int y) {
		super.onTouchDown(nID, x, y);
		ButtonPiece piece = getHitPiece(x, y);
		if (piece != null) addTouch(piece, nID, x, y);
		if (mButton != null) {
			if (mButton.hitTest(x, y)) addTouch(mButton, nID, x, y);
		}
	}

	void onTouchPiece(ButtonPiece piece) {
		GameManager gm = GameManager.getInstance();
		gm.playSound(mParent, 19);
		piece.m_on = true;
		
		// A seventeenth press, or a repeat press on an already lit key (its tag cannot match the
		// next entry, since all entries differ), marks the attempt as failed.
		if (m_nIndex >= PIECE_NUM) {
			m_fClear = false;
		} else if (ButtonPuzzleView.g_clearbtn[m_nIndex] == piece.tag) {   
			//ok
		} else {
			m_fClear = false;
			//ng
		}
		m_nIndex++;
		postInvalidate();
	}
	
	public void onReset() {
		for (int i = 0; i < m_pieces.size(); i++) {
			ButtonPiece piece = m_pieces.get(i);
			if (piece != null) piece.m_on = false;
		}
		m_nIndex = 0;
		m_fClear = true;
		postInvalidate();
	}
	public void onSwitch() {
		if (m_nIndex == PIECE_NUM && m_fClear) {
			mParent.onClear();
		} else {
			mParent.onMiss();
			onReset();
		}
	}
	
}
