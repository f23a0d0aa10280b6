package com.fentara.oneweekgame002.puzzle;

import android.graphics.Canvas;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

/**
 * Picture-matching puzzle: the skeleton picture is cut into a 2x2 grid of pieces that start in a
 * row below the board. A dragged piece snaps onto the cell nearest its top-left corner, and the
 * puzzle clears once every piece lies on the cell its part of the picture belongs to.
 */
public class SkeletonPuzzleView extends PuzzleView {
	static final int BOARD_WIDTH = 2;
	static final int BOARD_HEIGHT = 2;

	public Point m_boardPos;
	float m_cellWidth, m_cellHeight;

	private ArrayList<SkeletonPiece> m_pieces = new ArrayList<SkeletonPiece>();

	/**
	 * A draggable part of the picture. m_posX/m_posY hold its grid cell, or -1 while it is off the
	 * board; m_goalX/m_goalY is the cell it belongs on.
	 */
	public class SkeletonPiece extends BitmapView {
		public Point startLocation = null;
		public Point orgLocation = null;
		public int m_posX = -1;
		public int m_posY = -1;
		public int m_goalX, m_goalY;

		@Override
		public void onTouchDown(int x, int y) {
			super.onTouchDown(x, y);
			// orgLocation keeps the position from before the drag, for moveToStart.
			orgLocation = new Point(m_pt.x, m_pt.y);
			startLocation = new Point(x, y);
		}

		@Override
		public boolean onTouchMove(int x, int y) {
			if (super.onTouchMove(x, y)) {
				// Moves by the change since the last event, then resets the reference point.
				m_pt.x += x - startLocation.x;
				m_pt.y += y - startLocation.y;
				SkeletonPuzzleView.this.invalidate();
				startLocation.x = x;
				startLocation.y = y;
				return true;
			}
			return false;
		}

		@Override
		public void onTouchUp(int x, int y) {
			super.onTouchUp(x, y);
			onMovePiece(this);
		}

		public void moveToStart() {
			m_pt.x = orgLocation.x;
			m_pt.y = orgLocation.y;
			SkeletonPuzzleView.this.invalidate();
		}
	}

	public SkeletonPuzzleView(SkeletonPuzzleActivity parent) {
		super(parent);

		Point boardPos = parent.getBoardPos();
		m_boardPos = new Point(boardPos.x + DEVPOS(10), boardPos.y + DEVPOS(10));
		Point boardSize = new Point(DEVPOS(380), DEVPOS(380));
		m_cellWidth = boardSize.x / (float)BOARD_WIDTH;
		m_cellHeight = boardSize.y / (float)BOARD_HEIGHT;

		// Pieces start shuffled in one row below the board: skull, ribs, hips and legs belong to
		// the cells (0,0), (1,0), (0,1) and (1,1).
		addPiece(1, "skeleton_piece1.png", 0, 0, DEVPOS(388), DEVPOS(500));
		addPiece(2, "skeleton_piece2.png", 1, 0, DEVPOS(4), DEVPOS(500));
		addPiece(3, "skeleton_piece3.png", 0, 1, DEVPOS(580), DEVPOS(500));
		addPiece(4, "skeleton_piece4.png", 1, 1, DEVPOS(196), DEVPOS(500));
	}

	private void addPiece(int tag, String bmpName, int goalX, int goalY, int x, int y) {
		SkeletonPiece piece = new SkeletonPiece();
		piece.tag = tag;
		piece.m_goalX = goalX;
		piece.m_goalY = goalY;
		piece.m_pt = new Point(x, y);
		piece.m_size = new Point((int)m_cellWidth, (int)m_cellHeight);
		piece.m_bitmap = loadBitmap(bmpName, piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		for (int i = 0; i < m_pieces.size(); i++) {
			m_pieces.get(i).cleanup();
		}
	}

	private SkeletonPiece getPieceAt(int posX, int posY) {
		for (int i = 0; i < m_pieces.size(); i++) {
			SkeletonPiece piece = m_pieces.get(i);
			if (piece.m_posX == posX && piece.m_posY == posY) {
				return piece;
			}
		}
		return null;
	}

	boolean clearCheck() {
		for (int i = 0; i < m_pieces.size(); i++) {
			SkeletonPiece piece = m_pieces.get(i);
			if (piece.m_posX != piece.m_goalX || piece.m_posY != piece.m_goalY) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A top-left within half a cell of a cell snaps onto it. A drop away from every cell leaves
	 * the piece off the board where it lies; a drop onto a cell another piece holds sends it back.
	 */
	void onMovePiece(SkeletonPiece piece) {
		int i, j;
		for (i = 0; i < BOARD_WIDTH; i++) {
			int cellX = (int)(m_boardPos.x + m_cellWidth * i);
			if (piece.m_pt.x > cellX - m_cellWidth / 2 && piece.m_pt.x <= cellX + m_cellWidth / 2) {
				break;
			}
		}
		for (j = 0; j < BOARD_HEIGHT; j++) {
			int cellY = (int)(m_boardPos.y + m_cellHeight * j);
			if (piece.m_pt.y > cellY - m_cellHeight / 2 && piece.m_pt.y <= cellY + m_cellHeight / 2) {
				break;
			}
		}

		if (i == BOARD_WIDTH || j == BOARD_HEIGHT) {
			piece.m_posX = -1;
			piece.m_posY = -1;
			return;
		}

		SkeletonPiece other = getPieceAt(i, j);
		if (other != null && other != piece) {
			piece.moveToStart();
			return;
		}

		piece.m_pt.x = (int)(m_boardPos.x + m_cellWidth * i);
		piece.m_pt.y = (int)(m_boardPos.y + m_cellHeight * j);
		piece.m_posX = i;
		piece.m_posY = j;
		invalidate();

		GameManager gm = GameManager.getInstance();
		gm.playSound(mParent, 13);
		// Clear is checked after every placement.
		if (clearCheck()) {
			mParent.onClear();
		}
	}

	@Override
	public void onDraw(Canvas c) {
		// Drawn in list order, so the piece touched last is on top.
		for (int i = 0; i < m_pieces.size(); i++) {
			SkeletonPiece piece = m_pieces.get(i);
			drawBitmap(c, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y);
		}
	}

	private SkeletonPiece getHitPiece(int x, int y) {
		// The last piece in the list is drawn on top, so the scan runs from the end.
		for (int i = m_pieces.size() - 1; i >= 0; i--) {
			SkeletonPiece piece = m_pieces.get(i);
			if (piece.hitTest(x, y)) {
				m_pieces.remove(i);
				m_pieces.add(piece);
				return piece;
			}
		}
		return null;
	}

	@Override
	public void onTouchDown(int nID, int x, int y) {
		super.onTouchDown(nID, x, y);

		SkeletonPiece piece = getHitPiece(x, y);
		if (piece != null) {
			GameManager gm = GameManager.getInstance();
			gm.playSound(mParent, 10);
			addTouch(piece, nID, x, y);
		}
	}
}
