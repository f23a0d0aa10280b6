/*
 * Draws and runs a puzzle of four rotating boards, each carrying three colour segments. Releasing
 * a touch on a board starts a 120-degree turn and advances its rotation index at once. onRotate
 * then copies colours from that board to its neighbours by a fixed tag table, with board 2 as the
 * hub linked to boards 1, 3 and 4, and reloads every segment bitmap. When the activity reports an
 * animation's end, clearCheck looks for board 1 all red, board 3 all yellow and board 4 all blue.
 * The order of m_pieces is the draw order and changes whenever a board is touched.
 */
package com.fentara.oneweekgame002.puzzle;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class RotationPuzzleView extends PuzzleView {
	/**
	 * Colour values also pick bitmaps: value c loads the image numbered c+1.
	 */
	static final int COLOR_RED = 0;
	static final int COLOR_YELLOW = 1;
	static final int COLOR_BLUE = 2;
	
	/**
	 * A segment's type decides its size, place and bitmap suffix in loadColor.
	 */
	static final int POS_CENTER = 0;
	static final int POS_LEFT = 1;
	static final int POS_RIGHT = 2;
	
	/**
	 * Drawn first to last, and hit-tested last to first.
	 */
	private ArrayList<RotationPiece> m_pieces = new ArrayList<RotationPiece>();
	
	/**
	 * Each board's tag must be set before createColorPiece, which derives segment tags from it.
	 * Boards 1, 3 and 4 hold left, centre, right in slots 0–2, while board 2 holds centre, right,
	 * left; changeColor positions index these slots.
	 */
	public RotationPuzzleView(RotationPuzzleActivity parent) {
		super(parent);
		
		Point boardPos = parent.getBoardPos();
		// init
		RotationPiece upper, middle, lowerLeft, lowerRight;
		
		upper = new RotationPiece(this);
		upper.tag = 1;
		upper.m_pt = new Point(boardPos.x+DEVPOS(181), boardPos.y+DEVPOS(-4));
		upper.m_size = new Point(DEVPOS(300), DEVPOS(300));
		upper.m_bitmap = loadBitmap("rotate_board.png", upper.m_size.x, upper.m_size.y);
		upper.createColorPiece();
		upper.m_color[0].color = COLOR_BLUE;
		upper.m_color[0].type = POS_LEFT;
		upper.m_color[1].color = COLOR_RED;
		upper.m_color[1].type = POS_CENTER;
		upper.m_color[2].color = COLOR_YELLOW;
		upper.m_color[2].type = POS_RIGHT;
		m_pieces.add(upper);
		
		middle = new RotationPiece(this);
		middle.tag = 2;
		middle.m_pt = new Point(boardPos.x+DEVPOS(180), boardPos.y+DEVPOS(217));
		middle.m_size = new Point(DEVPOS(300), DEVPOS(300));
		middle.m_bitmap = loadBitmap("rotate_board.png", middle.m_size.x, middle.m_size.y);
		middle.createColorPiece();
		middle.m_color[0].color = COLOR_RED;
		middle.m_color[0].type = POS_CENTER;
		middle.m_color[1].color = COLOR_YELLOW;
		middle.m_color[1].type = POS_RIGHT;
		middle.m_color[2].color = COLOR_BLUE;
		middle.m_color[2].type = POS_LEFT;
		m_pieces.add(middle);
		
		lowerLeft = new RotationPiece(this);
		lowerLeft.tag = 3;
		lowerLeft.m_pt = new Point(boardPos.x+DEVPOS(-11), boardPos.y+DEVPOS(327));
		lowerLeft.m_size = new Point(DEVPOS(300), DEVPOS(300));
		lowerLeft.m_bitmap = loadBitmap("rotate_board.png", lowerLeft.m_size.x, lowerLeft.m_size.y);
		lowerLeft.createColorPiece();
		lowerLeft.m_color[0].color = COLOR_BLUE;
		lowerLeft.m_color[0].type = POS_LEFT;
		lowerLeft.m_color[1].color = COLOR_RED;
		lowerLeft.m_color[1].type = POS_CENTER;
		lowerLeft.m_color[2].color = COLOR_YELLOW;
		lowerLeft.m_color[2].type = POS_RIGHT;
		m_pieces.add(lowerLeft);
		
		lowerRight = new RotationPiece(this);
		lowerRight.tag = 4;
		lowerRight.m_pt = new Point(boardPos.x+DEVPOS(373), boardPos.y+DEVPOS(327));
		lowerRight.m_size = new Point(DEVPOS(300), DEVPOS(300));
		lowerRight.m_bitmap = loadBitmap("rotate_board.png", lowerRight.m_size.x, lowerRight.m_size.y);
		lowerRight.createColorPiece();
		lowerRight.m_color[0].color = COLOR_BLUE;
		lowerRight.m_color[0].type = POS_LEFT;
		lowerRight.m_color[1].color = COLOR_RED;
		lowerRight.m_color[1].type = POS_CENTER;
		lowerRight.m_color[2].color = COLOR_YELLOW;
		lowerRight.m_color[2].type = POS_RIGHT;
		m_pieces.add(lowerRight);
		// Segment positions and bitmaps can only be built once colours, types and board positions
		// are all set.
		reloadColors();
	}
	
	public void onDestroy() {
		super.onDestroy();
		for (int i=0; i<m_pieces.size(); i++) {
			RotationPiece piece = m_pieces.get(i);
			piece.cleanup();
			for (int j=0; j<3; j++) {
				piece.m_color[j].cleanup();
			}
		}
	}
	
	void reloadColors() {
		for (int i=0; i<m_pieces.size(); i++) {
			RotationPiece piece = m_pieces.get(i);
			for (int j=0; j<3; j++) {
				piece.m_color[j].loadColor();
			}
		}
	}
	
	/**
	 * Each board turns about its own centre: move the centre to the origin, rotate by m_deg, move
	 * back, then shift to m_pt.
	 */
	public void onDraw(Canvas canvas) {
		for (int i=0; i<m_pieces.size(); i++) {
			RotationPiece piece = m_pieces.get(i);
			
			// bitmap
			Matrix matrix = new Matrix();
			matrix.postTranslate(-piece.m_size.x/2, -piece.m_size.y/2);
			matrix.postRotate(piece.m_deg);
			matrix.postTranslate(piece.m_size.x/2, piece.m_size.y/2);
			matrix.postTranslate(piece.m_pt.x, piece.m_pt.y);
			canvas.drawBitmap(piece.m_bitmap, matrix, null);
			
			// color
			for (int j=0; j<3; j++)
			{
				Matrix mxColor = new Matrix();
				// With d as the segment's offset from the board and c as its position, the -d and
				// +c steps sum to the board's m_pt. The segment therefore rotates about the board
				// centre and stays fixed on the turning board.
				mxColor.postTranslate(piece.m_color[j].m_pt.x-piece.m_pt.x, piece.m_color[j].m_pt.y-piece.m_pt.y);
				mxColor.postTranslate(-piece.m_size.x/2, -piece.m_size.y/2);
				mxColor.postRotate(piece.m_deg);
				mxColor.postTranslate(piece.m_size.x/2, piece.m_size.y/2);
				mxColor.postTranslate(-(piece.m_color[j].m_pt.x-piece.m_pt.x), -(piece.m_color[j].m_pt.y-piece.m_pt.y));
				mxColor.postTranslate(piece.m_color[j].m_pt.x, piece.m_color[j].m_pt.y);
				canvas.drawBitmap(piece.m_color[j].m_bitmap, mxColor, null);
			}
		}
	}
	
	/**
	 * Searches by tag rather than by index, because getHitPiece reorders the list; returns null
	 * for an unknown tag, but tags 1–4 are all created by the constructor.
	 */
	RotationPiece getFromTag(int tag) {
		for (int i=0; i<m_pieces.size(); i++) {
			RotationPiece piece = m_pieces.get(i);
			if (piece.tag == tag)
				return piece;
		}
		return null;
	}
	
	/**
	 * Board 2 is not checked; only boards 1, 3 and 4 must each be one colour.
	 */
	boolean clearCheck() {
		RotationPiece piece;
		piece = getFromTag(1);
		for (int i=0; i<3; i++)
			if (piece.m_color[i].color != COLOR_RED) return false;
		piece = getFromTag(3);
		for (int i=0; i<3; i++)
			if (piece.m_color[i].color != COLOR_YELLOW) return false;
		piece = getFromTag(4);
		for (int i=0; i<3; i++)
			if (piece.m_color[i].color != COLOR_BLUE) return false;
		return true;
	}
	
	/**
	 * A position maps to a slot as (pos + m_index) mod 3; both terms are 0–2, so one subtraction
	 * suffices, e.g. pos 2 with m_index 2 gives slot 4-3 = 1. The source colour is written to the
	 * destination and the source keeps its own, so colours are copied, not swapped.
	 */
	void changeColor(RotationPiece pieceOrg, int dstTag, int posOrg, int posDst) {
		int nColorPos = posOrg + pieceOrg.m_index;
		if (nColorPos > 2) nColorPos -= 3;
		
		int nNewColor = pieceOrg.m_color[nColorPos].color;
		RotationPiece pieceDst = getFromTag(dstTag);
		
		int nDstColorPos = posDst + pieceDst.m_index;
		if (nDstColorPos > 2) nDstColorPos -= 3;
		
		if (pieceDst.m_color[nDstColorPos].color != nNewColor)
			pieceDst.m_color[nDstColorPos].color = nNewColor;
	}
	
	////////////////////////////////////
	// MOUSE EVENT
	private RotationPiece getHitPiece(int x, int y) {
		// Scanned from the end, so the piece drawn on top wins.
		for (int i=m_pieces.size()-1; i>=0; i--) {
			// The hit board moves to the list end so it is drawn last, on top of the others.
			RotationPiece piece = m_pieces.get(i);
			if (piece.hitTest(x, y)) {
				// move to top
				m_pieces.remove(i);
				m_pieces.add(piece);
				return piece;
			}
		}
		return null;
	}
	
	/**
	 * Touches that miss every board are not tracked.
	 */
	public void onTouchDown(int nID, int x, int y) {
		super.onTouchDown(nID, x, y);
		
		RotationPiece piece;
		if ((piece = getHitPiece(x, y)) != null) {
			addTouch(piece, nID, x, y);
		}
	}
	
	/**
	 * m_index cycles 0, 1, 2, 0, one step per 120-degree turn. It advances before the copies, so
	 * they read the post-turn slots: turning board 1 to m_index 1 copies its slot 2 onto board 2's
	 * slot at position 0.
	 */
	void onRotate(RotationPiece piece) {
		piece.m_index++;
		if (piece.m_index > 2) piece.m_index -= 3;
		
		// copy the rotated piece's colors onto the neighbouring pieces
		switch (piece.tag) {
			case 1: {
				changeColor(piece, 2, 1, 0);
			}
			break;
			
			case 2: {
				changeColor(piece, 1, 0, 1);
				changeColor(piece, 3, 1, 2);
				changeColor(piece, 4, 2, 0);
			}
			break;
			
			case 3: {
				changeColor(piece, 2, 2, 1);
			}
			break;
			
			case 4: {
				changeColor(piece, 2, 0, 2);
				
			}
			break;
		}
		
		reloadColors();
		postInvalidate();
	}
	
	/**
	 * One coloured segment. color and type are set at construction and color is later changed by
	 * changeColor; loadColor rebuilds position and bitmap from them.
	 */
	private class colorPiece extends BitmapView {
		RotationPiece mParent;
		int color;	// 0 : R, 1 : Y, 2 : B
		int type;	// 0 : center, 1 : left, 2 : right
		
		colorPiece(RotationPiece parent) {
			mParent = parent;
		}
		
		/**
		 * Board 2 is laid out flipped: its centre segment sits at the top and its side segments at
		 * the bottom, with the sides exchanged. On the other boards the 79-high centre segment
		 * gets y = board y + 300 - 79 in DEVPOS units.
		 */
		void loadColor() {
			switch (type) {
				case POS_CENTER:
				{
					m_size = new Point(DEVPOS(203), DEVPOS(79));
					if (mParent.tag != 2) {
						m_pt = new Point(mParent.m_pt.x+DEVPOS(50), mParent.m_pt.y+mParent.m_size.y-m_size.y);
					} else {
						m_pt = new Point(mParent.m_pt.x+DEVPOS(50), mParent.m_pt.y+DEVPOS(0));
					}
					m_bitmap = loadBitmap(String.format("rotate_color%d.png", color+1), m_size.x, m_size.y);
				}
				break;
				
				case POS_LEFT:
				{
					m_size = new Point(DEVPOS(109), DEVPOS(176));
					if (mParent.tag == 2) {
						m_pt = new Point(mParent.m_pt.x+mParent.m_size.x-m_size.x, mParent.m_pt.y+mParent.m_size.y-m_size.y-DEVPOS(7));
					} else {
						m_pt = new Point(mParent.m_pt.x+DEVPOS(0), mParent.m_pt.y+DEVPOS(7));
					}
					m_bitmap = loadBitmap(String.format("rotate_color%d_l.png", color+1), m_size.x, m_size.y);
				}
				break;
				
				case POS_RIGHT:
				{
					m_size = new Point(DEVPOS(109), DEVPOS(176));
					if (mParent.tag == 2) {
						m_pt = new Point(mParent.m_pt.x+DEVPOS(0), mParent.m_pt.y+mParent.m_size.y-m_size.y-DEVPOS(7));
					} else {
						m_pt = new Point(mParent.m_pt.x+mParent.m_size.x-m_size.x, mParent.m_pt.y+DEVPOS(7));
					}
					m_bitmap = loadBitmap(String.format("rotate_color%d_r.png", color+1), m_size.x, m_size.y);
				}
				break;
			}
		}
	}
	
	/**
	 * m_index is the board's turn count mod 3, which changeColor uses to map positions to slots.
	 */
	private class RotationPiece extends BitmapView {
		RotationPuzzleView mParent;
		colorPiece[] m_color;
		int m_index;
		
		RotationPiece(RotationPuzzleView parent) {
			mParent = parent;
			m_index = 0;
		}
		
		void createColorPiece() {
			m_color = new colorPiece[3];
			for (int i=0; i<3; i++) {
				m_color[i] = new colorPiece(this);
				// Segment tags are board tag*10 + slot, e.g. 30, 31, 32 for board 3.
				m_color[i].tag = tag*10+i;
			}
		}
		
		/**
		 * A turn starts on release, not on press.
		 */
		public void onTouchUp(int x, int y) {
			super.onTouchUp(x, y);
			mParent.onTouchPiece(this);
		}
	}
	
	/**
	 * Taps during a turn are ignored. The target angle is 120 degrees past the current one, and
	 * the colour copy runs at once, not when the animation ends.
	 */
	public void onTouchPiece(RotationPiece piece) {
		if (!piece.m_fAnimating) {
			GameManager gm = GameManager.getInstance();
			gm.playSound(mParent, 10);
			piece.m_degNew = piece.m_deg+120;
			startAnimation(piece, 30);
			onRotate(piece);
		}
	}
	
	////////////////////////////////////
	// ANIMATION
	public boolean updateAnimation() {
		// Returns true while any board is still moving; a redraw is posted on every call
		// regardless.
		boolean fMove = false;
		for (int i=0; i<m_pieces.size(); i++) {
			RotationPiece piece = m_pieces.get(i);
			if (piece.doAnimation(5)) fMove = true;
		}
		
		postInvalidate();
		return fMove;
	}
	
	/**
	 * Called through the activity's onEndAnimation; on success the activity records the clear.
	 */
	public void onEndAnimation() {
		if (clearCheck()) {
			// clear
			mParent.onClear();
		}
	}
}
