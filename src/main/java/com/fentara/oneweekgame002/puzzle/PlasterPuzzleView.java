/*
 * Shows ten statues on the intersections of an 8 by 8 grid and joins statues that face each other
 * with drawn lines. Touching a statue and lifting the finger turns it 45 degrees through an
 * animation that updateAnimation steps. When the turn ends, the activity's onEndAnimation forwards
 * to this view's onEndAnimation, which rebuilds all lines with makeLines and reports a clear when
 * there are exactly five. m_statuePos is the grid lookup that the direction searches walk, and
 * m_statue holds the same statues in list order for drawing, hit testing and animation.
 */
package com.fentara.oneweekgame002.puzzle;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class PlasterPuzzleView extends PuzzleView {
	/**
	 * Cells per side; statues sit on intersections, so each axis has one more position than it has
	 * cells, numbered 0 to 8.
	 */
	static final int m_boardXNum = 8;
	static final int m_boardYNum = 8;

	static final int STATUE_SIZE = 25;
	
	static final int STATUE_NUM = 10;

	public Point m_cellSize;
	public Point m_boardSize;
	public Point m_boardPos;

	private ArrayList<PlasterLine> m_lines;
	private ArrayList<PlasterStatue> m_statue;
	/**
	 * Indexed [x][y] by intersection, 9 × 9, with null for empty intersections; it is filled only
	 * in the constructor, because turning changes a statue's angle but never its place.
	 */
	private PlasterStatue m_statuePos[][] = new PlasterStatue[m_boardXNum + 1][m_boardYNum + 1];

	/**
	 * Returns the top-left corner that puts a statue's centre on intersection (x, y); with cells
	 * 74 wide, x = 1 gives m_boardPos.x + 74 minus half the statue width.
	 */
	Point plasterPos(int x, int y) {
		Point pt = new Point(m_boardPos.x + m_cellSize.x * x - iOSPOS(STATUE_SIZE) / 2, m_boardPos.y + m_cellSize.y * y
				- iOSPOS(STATUE_SIZE) / 2);
		return pt;
	}

	public PlasterPuzzleView(PuzzleActivity parent) {
		super(parent);

		m_statue = new ArrayList<PlasterStatue>();
		m_lines = new ArrayList<PlasterLine>();

		Point boardPos = parent.getBoardPos();
		m_boardPos = new Point(boardPos.x + DEVPOS(75), boardPos.y + DEVPOS(65));
		m_boardSize = new Point(DEVPOS(598), DEVPOS(597));
		// Integer division: a board 598 wide gives cells 74 wide, so the grid spans 592 and ends
		// slightly short of m_boardSize.
		m_cellSize = new Point(m_boardSize.x / m_boardXNum, m_boardSize.y / m_boardYNum);

		{
			// Each statue gets a fixed tag and intersection; the list entry and the grid entry
			// must refer to the same object, because drawing uses the list and line search uses
			// the grid.
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 1;

			piece.m_pt = plasterPos(1, 1);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[1][1] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 2;

			piece.m_pt = plasterPos(6, 1);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[6][1] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 3;

			piece.m_pt = plasterPos(4, 3);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[4][3] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 4;

			piece.m_pt = plasterPos(7, 3);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[7][3] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 5;

			piece.m_pt = plasterPos(4, 4);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[4][4] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 6;

			piece.m_pt = plasterPos(2, 5);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[2][5] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 7;

			piece.m_pt = plasterPos(3, 5);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[3][5] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 8;

			piece.m_pt = plasterPos(0, 6);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[0][6] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 9;

			piece.m_pt = plasterPos(7, 6);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[7][6] = piece;
		}
		{
			PlasterStatue piece = new PlasterStatue(this);
			piece.tag = 10;

			piece.m_pt = plasterPos(5, 8);
			piece.m_size = new Point(iOSPOS(STATUE_SIZE), iOSPOS(STATUE_SIZE));

			piece.m_bitmap = loadBitmap("plaster_statue.png", piece.m_size.x, piece.m_size.y);
			m_statue.add(piece);
			m_statuePos[5][8] = piece;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lines hold bitmaps loaded in makePeer, so they are cleaned up together with the statues.
		for(int i=0; i<m_lines.size(); i++) {
			PlasterLine line = m_lines.get(i);
			line.cleanup();
		}
		for(int i=0; i<m_statue.size(); i++) {
			PlasterStatue statue = m_statue.get(i);
			statue.cleanup();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Lines are drawn first so that the statues are painted over their ends.
		for(int i=0; i<m_lines.size(); i++) {
			PlasterLine line = m_lines.get(i);
			// The line is rotated about its own centre, then moved so that centre lands on
			// m_centerPt, the midpoint between the two statues.
			Matrix matrix = new Matrix();
			matrix.postTranslate(-line.m_size.x/2, -line.m_size.y/2);
			matrix.postRotate(line.m_deg);
			matrix.postTranslate(line.m_centerPt.x, line.m_centerPt.y);
			canvas.drawBitmap(line.m_bitmap, matrix, null);
		}
		for(int i=0; i<m_statue.size(); i++) {
			PlasterStatue statue = m_statue.get(i);
			// The statue is rotated about its own centre, then moved to m_pt, its top-left corner.
			Matrix matrix = new Matrix();
			matrix.postTranslate(-statue.m_size.x/2, -statue.m_size.y/2);
			matrix.postRotate(statue.m_deg);
			matrix.postTranslate(statue.m_size.x/2, statue.m_size.y/2);
			matrix.postTranslate(statue.m_pt.x, statue.m_pt.y);
			canvas.drawBitmap(statue.m_bitmap, matrix, null);
		}
	}
	
	/**
	 * Adds one line from the centre of statue to the centre of dst. The bitmap is iOSPOS(10) wide
	 * and as tall as the distance between the centres, then rotated by the source statue's angle,
	 * which points along the search direction. Example: centres (100, 200) and (100, 50) give a
	 * length of 150, a midpoint of (100, 125) and an angle of 0, which draws a vertical line.
	 */
	void makePeer(PlasterStatue statue, PlasterStatue dst)
	{
		// Only dst is marked, so if the scan in makeLines reaches it later, no search starts from
		// it.
		dst.m_peer = true;
		Point ptSrc = new Point(statue.m_pt.x, statue.m_pt.y);
		Point ptDst = new Point(dst.m_pt.x, dst.m_pt.y);
		
		Point ptCenter = new Point(ptSrc.x + iOSPOS(STATUE_SIZE)/2, ptSrc.y + iOSPOS(STATUE_SIZE)/2);
		Point ptCenter2 = new Point(ptDst.x + iOSPOS(STATUE_SIZE)/2, ptDst.y + iOSPOS(STATUE_SIZE)/2);

		double len = Math.sqrt(Math.pow(ptCenter2.x - ptCenter.x, 2) + Math.pow(ptCenter2.y - ptCenter.y, 2));

		PlasterLine line = new PlasterLine();
		line.m_pt = new Point(ptCenter.x, ptCenter.y);
		line.m_size = new Point(iOSPOS(10), (int)len);
		line.m_bitmap = loadBitmap("plaster_line.png", line.m_size.x, line.m_size.y);

		line.m_deg = statue.m_deg;
		line.m_centerPt = new Point(ptCenter.x + (ptCenter2.x - ptCenter.x)/2, ptCenter.y + (ptCenter2.y - ptCenter.y)/2);
		m_lines.add(line);

		postInvalidate();
	}

	/**
	 * Each search walks outward from (x, y) and links to the first statue in its direction that is
	 * turned 180 degrees the other way, also accepting the negative form of that angle; statues
	 * facing any other way are skipped and do not block the search.
	 */
	void searchTop(PlasterStatue statue, int x, int y)
	{
		for(int i=y-1; i >= 0; i--) {
			PlasterStatue dst = m_statuePos[x][i];
			if(dst != null) {
				if(dst.m_deg == 180 || dst.m_deg == -180) {
					makePeer(statue, dst);
					break;
				}
			}
		}
	}
	
	void searchTopRight(PlasterStatue statue, int x, int y)
	{
		int i, j;
		// Diagonal walks stop at whichever grid edge they reach first.
		for(i=y-1, j=x+1; i >= 0 && j < m_boardXNum+1; i--, j++) {
			PlasterStatue dst = m_statuePos[j][i];
			if(dst != null) {
				if(dst.m_deg == 225 || dst.m_deg == -135) {
					makePeer(statue, dst);
					break;
				}
			}
		}
	}

	void searchRight(PlasterStatue statue, int x, int y)
	{
		for(int i=x+1; i < m_boardXNum+1; i++) {
			PlasterStatue dst = m_statuePos[i][y];
			if(dst != null) {
				if(dst.m_deg == 270 || dst.m_deg == -90) {
					makePeer(statue, dst);
					break;
				}
			}
		}
	}
	
	void searchRightDown(PlasterStatue statue, int x, int y)
	{
		int i, j;
		for(i=y+1, j=x+1; i < m_boardYNum+1 && j < m_boardXNum+1; i++, j++) {
			PlasterStatue dst = m_statuePos[j][i];
			if(dst != null) {
				if(dst.m_deg == 315 || dst.m_deg == -45) {
					makePeer(statue, dst);
					break;
				}
			}
		}
	}
	
	void searchDown(PlasterStatue statue, int x, int y)
	{
		for(int i=y+1; i < m_boardYNum+1; i++) {
			PlasterStatue dst = m_statuePos[x][i];
			if(dst != null) {
				if(dst.m_deg == 0) {
					makePeer(statue, dst);
					break;
				}
			}
		}
	}
	
	void searchLeftDown(PlasterStatue statue, int x, int y)
	{
		int i, j;
		for(i=y+1, j=x-1; i < m_boardYNum+1 && j >= 0; i++, j--) {
			PlasterStatue dst = m_statuePos[j][i];
			if(dst != null) {
				if(dst.m_deg == 45) {
					makePeer(statue, dst);
					break;
				}
			}
		}
	}

	void searchLeft(PlasterStatue statue, int x, int y)
	{
		for(int i=x-1; i >= 0; i--) {
			PlasterStatue dst = m_statuePos[i][y];
			if(dst != null) {
				if(dst.m_deg == 90) {
					makePeer(statue, dst);
					break;
				}
			}
		}
	}
	
	void searchTopLeft(PlasterStatue statue, int x, int y)
	{
		int i, j;
		for(i=y-1, j=x-1; i >= 0 && j >= 0; i--, j--) {
			PlasterStatue dst = m_statuePos[j][i];
			if(dst != null) {
				if(dst.m_deg == 135) {
					makePeer(statue, dst);
					break;
				}
			}
		}
	}
	
	/**
	 * Rebuilds every line from the current angles: clears the lines and the marks, then scans the
	 * intersections column by column, x first and then y.
	 */
	void makeLines()
	{
		if(m_lines != null) {
			m_lines.clear();
		}
		// STATUE_NUM must equal the number of statues the constructor adds; a larger value makes
		// get throw, and a smaller one leaves some marks set.
		for(int i=0; i<STATUE_NUM; i++) {
			PlasterStatue statue = m_statue.get(i);
			statue.m_peer = false;
		}
		for(int x=0; x<m_boardXNum+1; x++) {
			for(int y=0; y<m_boardYNum+1; y++) {
				PlasterStatue statue = m_statuePos[x][y];
				// A statue already linked as the target of an earlier search starts no search of
				// its own.
				if(statue != null && statue.m_peer == false) {
					// The angle selects the search direction: 0 looks up, 90 right, 180 down, 270
					// left, and the odd multiples of 45 look along the diagonals between them; an
					// angle without a case starts no search. Example: statue 3 at (4, 3) turned to
					// 180 and statue 5 at (4, 4) at 0; scanning x = 4 reaches y = 3 first,
					// searchDown finds statue 5, one line is made, and statue 5 is then skipped.
					switch((int)statue.m_deg) {
					case 0:
						searchTop(statue, x, y);
						break;
					case 45:
						searchTopRight(statue, x, y);
						break;
					case 90:
						searchRight(statue, x, y);
						break;
					case 135:
						searchRightDown(statue, x, y);
						break;
					case 180:
					case -180:
						searchDown(statue, x, y);
						break;
					case 225:
					case -135:
						searchLeftDown(statue, x, y);
						break;
					case 270:
					case -90:
						searchLeft(statue, x, y);
						break;
					case 315:
					case -45:
						searchTopLeft(statue, x, y);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the first statue in list order whose hitTest accepts the point, or null.
	 */
	private PlasterStatue getHitPiece(int x, int y) {
		for (int i = 0; i < m_statue.size(); i++) {
			PlasterStatue statue = m_statue.get(i);
			if (statue.hitTest(x, y)) {
				return statue;
			}
		}
		return null;
	}

	@Override
	public void onTouchDown(int nID, int x, int y) {
		super.onTouchDown(nID, x, y);
		PlasterStatue piece = getHitPiece(x, y);
		// Touches that miss every statue are ignored; the turn itself is triggered by
		// PlasterStatue's touch up.
		if (piece != null) {
			addTouch(piece, nID, x, y);
		}
	}

	/**
	 * The drawn line between two statues; m_centerPt is the point its middle is drawn at.
	 */
	public class PlasterLine extends BitmapView {
		public Point m_centerPt;
	}

	/**
	 * Lifting a touch from a statue asks the view to turn it.
	 */
	public class PlasterStatue extends BitmapView {
		PlasterPuzzleView mParent = null;
		public boolean m_peer = false;

		PlasterStatue(PlasterPuzzleView parent) {
			mParent = parent;
		}

		@Override
		public void onTouchUp(int x, int y) {
			super.onTouchUp(x, y);
			mParent.onMoveStatue(this);
		}
	}
	
	@Override
	public boolean updateAnimation() {
		boolean fMove = false;
		for(int i=0; i<m_statue.size(); i++) {
			PlasterStatue piece = m_statue.get(i);
			if(piece.doAnimation(5)) {
				fMove = true;
			}
		}
		postInvalidate();
		return fMove;
	}

	public void onMoveStatue(PlasterStatue piece)
	{
		// Taps during a turn are ignored, so a turn is never restarted partway through.
		if(piece.m_fAnimating == false) {
			// The target angle is 45 degrees past the current angle.
			piece.m_degNew = piece.m_deg + 45.0f;
			startAnimation(piece, 1);

			GameManager gm = GameManager.getInstance();
			gm.playSound(mParent, 19);
		}
	}

	/**
	 * Called once a turn has ended, so the lines follow the statues' new angles.
	 */
	public void onEndAnimation()
	{
		makeLines();
		
		// Exactly five lines counts as solved; four or six do not.
		if(m_lines != null && m_lines.size() == 5) {
			mParent.onClear();
		}
	}
}
