/*
 * Runs a tile-fitting puzzle in which two-cell pieces are dragged onto a grid, snapped to cells
 * and rotated by tapping. The constructor sets up the board and pieces for stage 0 (a 3x3 grid) or
 * stage 1 (4x3). Touch events go from MatchingPiece back to onTouchPiece, which rotates a tapped
 * piece and then calls onMovePiece to snap and place it. Placement is tested against an occupancy
 * grid that createBoard rebuilds from the pieces' m_posX/m_posY and orientation, so those fields
 * must stay -1 for any piece that is off the board. clearCheck needs the grid full and every piece
 * at its set angle and cell.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

public class MatchingPuzzleView extends PuzzleView {
	/**
	 * Grid size in cells, set per stage in the constructor and used as the bounds for every
	 * placement test.
	 */
	int m_boardXNum = 0;
	int m_boardYNum = 0;
	private ArrayList<MatchingPiece> m_pieces = new ArrayList<MatchingPiece>();
	/**
	 * Occupancy grid, one string per row, with '-' for empty and '#' for filled; each createBoard
	 * call rebuilds it from scratch, so it is only valid right after one.
	 */
	private ArrayList<String> m_board;
	/**
	 * Index 0 holds the horizontal shape and index 1 the vertical one; getForm picks between them
	 * by m_fVert.
	 */
	private ArrayList<ArrayList<String>> m_pieceForm = new ArrayList<ArrayList<String>>();
	/**
	 * Cell size kept as a float so snapping does not drift; a board 369 units wide over 3 columns
	 * gives 123 per cell.
	 */
	float m_cellWidth;
	float m_cellHeight;
	public Point m_boardPos;
	public Point m_boardSize;
	public Point m_cellSize; 
	
	public MatchingPuzzleView(MatchingPuzzleActivity c) {
		super(c);
		
		Point boardRef = c.getBoardPos();
		
		// パズルを作成
		if(c.m_nStage == 0)
		{
			// Stage 0 is a 3x3 board with one cell pre-filled by createBoard, leaving 8 free cells
			// for the 4 two-cell pieces.
			m_boardXNum = 3;
			m_boardYNum = 3;
			m_boardPos = new Point(boardRef.x + DEVPOS(10), boardRef.y + DEVPOS(10));
			m_boardSize = new Point(DEVPOS(369),DEVPOS(369));
			m_cellWidth = (float)m_boardSize.x / m_boardXNum;
			m_cellHeight = (float)m_boardSize.y / m_boardYNum;
			
			// Each piece starts unplaced (m_posX/m_posY are -1) at its tray position; tags must be
			// unique because createBoard and clearCheck identify pieces by tag.
			MatchingPiece piece = new MatchingPiece(this);
			piece.tag = 1;
			piece.m_pt = new Point(iOSPOS(20), iOSPOS(234));
			// Pieces start horizontal, two cells wide and one high; the height also uses
			// m_cellWidth, so cells are treated as square.
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece1.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			
			piece = new MatchingPiece(this);
			piece.tag = 2;
			piece.m_pt = new Point(iOSPOS(180), iOSPOS(234));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece2.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			
			piece = new MatchingPiece(this);
			piece.tag = 3;
			piece.m_pt = new Point(iOSPOS(20), iOSPOS(331));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece3.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);

			piece = new MatchingPiece(this);
			piece.tag = 4;
			piece.m_pt = new Point(iOSPOS(180), iOSPOS(331));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece4.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
		}
		else if(c.m_nStage == 1)
		{
			// Stage 1 is an empty 4x3 board, whose 12 cells are filled exactly by the 6 two-cell
			// pieces.
			m_boardXNum = 4;
			m_boardYNum = 3;
			m_boardPos = new Point(boardRef.x + DEVPOS(138), boardRef.y + DEVPOS(33));
			m_boardSize = new Point(DEVPOS(492),DEVPOS(369));
			m_cellWidth = (float)m_boardSize.x / m_boardXNum;
			m_cellHeight = (float)m_boardSize.y / m_boardYNum;
			
			MatchingPiece piece = new MatchingPiece(this);
			piece.tag = 1;
			piece.m_pt = new Point(iOSPOS(20), iOSPOS(275));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece1.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			
			piece = new MatchingPiece(this);
			piece.tag = 2;
			piece.m_pt = new Point(iOSPOS(180), iOSPOS(275));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece2.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			
			piece = new MatchingPiece(this);
			piece.tag = 3;
			piece.m_pt = new Point(iOSPOS(20), iOSPOS(345));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece3.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			
			piece = new MatchingPiece(this);
			piece.tag = 4;
			piece.m_pt = new Point(iOSPOS(180), iOSPOS(345));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece4.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			
			piece = new MatchingPiece(this);
			piece.tag = 5;
			piece.m_pt = new Point(iOSPOS(20), iOSPOS(203));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece5.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			
			piece = new MatchingPiece(this);
			piece.tag = 6;
			piece.m_pt = new Point(iOSPOS(180), iOSPOS(203));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("matching_piece6.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
}
		
		// ピースの形状を作成
		ArrayList<String> form = new ArrayList<String>();
		// A horizontal piece covers two cells of one row; the vertical form below covers one cell
		// in each of two rows.
		form.add("##");
		m_pieceForm.add(form);
		
		form = new ArrayList<String>();
		form.add("#");
		form.add("#");
		m_pieceForm.add(form);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Calls cleanup on every piece after the base teardown.
		for(int i = 0; i < m_pieces.size(); i++)
		{
			MatchingPiece piece = m_pieces.get(i);
			piece.cleanup();
		}
	}

	ArrayList<String> getForm(MatchingPiece piece)
	{
		// m_fVert is updated when a rotation starts, so the form reflects the target angle even
		// while the turn is still animating.
		return piece.m_fVert ? m_pieceForm.get(1) : m_pieceForm.get(0);
	}
	
	/**
	 * Tests whether the piece's top-left could sit at cell (posX, posY) without leaving the grid
	 * or overlapping another placed piece or a pre-filled cell.
	 */
	boolean isPieceMovable(MatchingPiece piece, int posX, int posY)
	{
		// A posX or posY equal to the cell count is how onMovePiece reports that snapping found no
		// column or row.
		if(posX >= m_boardXNum || posY >= m_boardYNum)
			return false;
		
		// Builds the grid without this piece, so its own old position does not block it.
		createBoard(piece.tag);
		
		ArrayList<String> form = getForm(piece);
		// Rejects a vertical piece whose lower cell would fall below the last row; posY 2 on a
		// 3-row board gives 2 + 2 > 3.
		if(posY + form.size() > m_boardYNum)
			return false;
		
		for(int j = 0; j < form.size(); j++)
		{
			// Shifts the shape row right by posX dashes, so posX 1 and "##" give "-##".
			String str = new String();
			for(int l = 0; l < posX; l++)
				str = str + "-";
			
			str = str + form.get(j);
			
			// A row longer than the grid means the shape runs off the right edge; "--##" on a
			// 3-wide board is rejected.
			if(str.length() > m_boardXNum)
				return false;
			
			String str2 = m_board.get(posY + j);
            for (int k = 0; k < m_boardXNum && k < str.length(); k++) {
                // Only the piece's own '#' cells are compared, and any '#' beneath one is a clash;
                // in stage 0, "-##" on row 0 meets "--#" at column 2 and fails.
                if (str.charAt(k) == '#' && str2.charAt(k) != '-')
                    return false;
            }
		}
		
		return true;
	}
	
	/**
	 * Rebuilds m_board from the stage's starting grid plus every placed piece except the one with
	 * the given tag; -1 matches no tag, so all pieces are included.
	 */
	void createBoard(int tag)
	{
		m_board = new ArrayList<String>();
		if(((MatchingPuzzleActivity)mParent).m_nStage == 1)
		{
			m_board.add("----");
			m_board.add("----");
			m_board.add("----");
		}
		else
		{
			// The '#' at column 2 of row 0 is the stage 0 blocked cell.
			m_board.add("--#");
			m_board.add("---");
			m_board.add("---");
		}
		
		for(int i = 0; i < m_pieces.size(); i++)
        {
            MatchingPiece piece = m_pieces.get(i);
            if(piece.tag != tag)
            {
                // Pieces at -1 are off the board and add nothing.
                if(piece.m_posX != -1 && piece.m_posY != -1)
                {
                    // フォーム作成
                    ArrayList<String> form = getForm(piece);

                    for(int j = 0; j < form.size(); j++)
                    {
                        String str = new String();
                        for(int l = 0; l < piece.m_posX ; l++)
                            str += "-";

                        str += form.get(j);

                        // Pads the shape row to the full width, so posX 0 with "#" on a 3-wide
                        // board gives "#--".
                        for(int l = str.length(); l < m_boardXNum ; l++)
                            str += "-";

                        String str2 = new String();
                        String str3 = m_board.get(piece.m_posY + j);
                        for(int k = 0; k < m_boardXNum; k++)
                        {
                            // ORs the piece row into the grid row, so overlaps are not detected
                            // here; isPieceMovable keeps them out when a piece is placed.
                            if(str.charAt(k) == '#' || str3.charAt(k) == '#')
                                str2 += "#";
                            else
                                str2 += "-";
                        }

                        m_board.set(piece.m_posY + j, str2);
                    }
                }
            }
        }
	}
	
	/**
	 * Reports a win only when the grid has no empty cell and every piece matches its stage's
	 * expected angle and cell; filling the grid is necessary but not sufficient here.
	 */
	boolean clearCheck()
	{
		// フォーム作成
		createBoard(-1);
		
		// 判定
		for(int i = 0; i < m_board.size(); i++)
		{
			String str = m_board.get(i);
			for(int k = 0; k < m_boardXNum; k++)
			{
				// Any '-' ends the check early; an unplaced piece, for instance, leaves two empty
				// cells.
				if(str.charAt(k) != '#')
				{
					return false;
				}
			}
		}

        for(int i = 0; i < m_pieces.size(); i++)
		{
			MatchingPiece piece = m_pieces.get(i);
			
			if(((MatchingPuzzleActivity)mParent).m_nStage == 0)
			{
				// Angles are compared exactly, so m_deg must equal the listed value of 0, 90, 180
				// or 270 for a match.
				switch(piece.tag)
				{
				case 1:
					if(piece.m_deg != 270.0f || piece.m_posX != 0 || piece.m_posY != 1)
						return false;
					else
						break;
				case 2:
					if(piece.m_deg != 180.0f || piece.m_posX != 0 || piece.m_posY != 0)
						return false;
					else
						break;
				case 3:
					if(piece.m_deg != 270.0f || piece.m_posX != 2 || piece.m_posY != 1)
						return false;
					else
						break;
				case 4:
					if(piece.m_deg != 90.0f || piece.m_posX != 1 || piece.m_posY != 1)
						return false;
					else
						break;
				}
			}
			else
			{
				switch(piece.tag)
				{
				case 1:
					if(piece.m_deg != 180.0f || piece.m_posX != 1 || piece.m_posY != 2)
						return false;
					else
						break;
				case 2:
					if(piece.m_deg != 90.0f || piece.m_posX != 0 || piece.m_posY != 1)
						return false;
					else
						break;
				case 3:
					if(piece.m_deg != 270.0f || piece.m_posX != 3 || piece.m_posY != 1)
						return false;
					else
						break;
				case 4:
					if(piece.m_deg != 0.0f || piece.m_posX != 1 || piece.m_posY != 1)
						return false;
					else
						break;
				case 5:
					if(piece.m_deg != 180.0f || piece.m_posX != 2 || piece.m_posY != 0)
						return false;
					else
						break;
				case 6:
					if(piece.m_deg != 0.0f || piece.m_posX != 0 || piece.m_posY != 0)
						return false;
					else
						break;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Snaps a released piece to the grid and places it. Returns false when the piece overlaps the
	 * board but cannot be placed there, and true when it is placed or dropped entirely off the
	 * board.
	 */
	boolean onMovePiece(MatchingPiece piece)
	{
		Point pt = piece.getTopLeft();
		Point size = piece.getSize();
		
		// ボード外
		if(pt.x > m_boardPos.x + m_boardSize.x ||
		   pt.y > m_boardPos.y + m_boardSize.y ||
		   pt.x + size.x < m_boardPos.x ||
		   pt.y + size.y < m_boardPos.y)
		{
			// A piece lying wholly outside the board goes back to being unplaced, which counts as
			// a valid drop.
			piece.m_posX = -1;
			piece.m_posY = -1;
			return true;
		}
		// ボードからはみ出ている
		else if(pt.x < m_boardPos.x - m_cellWidth / 2 ||
				pt.y < m_boardPos.y - m_cellHeight / 2||
				pt.x + size.x >= m_boardPos.x + m_boardSize.x + m_cellWidth / 2||
				pt.y + size.y >= m_boardPos.y + m_boardSize.y + m_cellHeight / 2)
		{
			// More than half a cell of overhang on any side is rejected without snapping.
			return false;
		}
		
		// 吸着
		int i,j;
		// If no column matches, i ends equal to m_boardXNum and isPieceMovable rejects it; the row
		// loop below works the same way.
		for(i = 0; i < m_boardXNum; i++)
		{
			// A left edge within half a cell of column i's edge snaps there. With 123-pixel cells,
			// pt.x 100 past the board edge misses column 0's range (-61.5, 61.5] and lands in
			// column 1's (61.5, 184.5].
			int posX = (int)(i * m_cellWidth + m_boardPos.x);
			if(pt.x > posX - m_cellWidth / 2 && pt.x <= posX + m_cellWidth / 2)
			{
				// The on-screen position is snapped before the movability test, so a rejected
				// piece still stays aligned to the grid.
				piece.setX(posX);
				break;
			}
		}
		for(j = 0; j < m_boardYNum; j++)
		{
			int posY = (int)(j * m_cellHeight + m_boardPos.y);
			if(pt.y > posY - m_cellHeight / 2 && pt.y <= posY + m_cellHeight / 2)
			{
				piece.setY(posY);
				break;
			}
		}
		
		// その位置に移動できるか
		if(isPieceMovable(piece, i, j))
		{
			// Grid coordinates are stored only after a successful test, so createBoard never sees
			// two pieces on one cell.
			piece.m_posX = i;
			piece.m_posY = j;
			this.postInvalidate();

            GameManager gm = GameManager.getInstance();
            gm.playSound(mParent, 13);
		}
		else
		{
			return false;
		}
		
		// クリアチェック
		if(clearCheck())
		{
			mParent.onClear();
		}
			
		return true;
	}
	@Override
	public void onDraw(Canvas canvas) {
		// List order is draw order, so later pieces appear on top.
		for(int i = 0; i < m_pieces.size(); i++)
		{
			MatchingPiece piece = m_pieces.get(i);
			
			// Rotates about the bitmap's centre by moving the centre to the origin, turning by
			// m_deg and moving back, then shifts the result to m_pt.
			Matrix mat = new Matrix();
	        mat.postTranslate(-piece.m_size.x / 2, -piece.m_size.y / 2);
	        mat.postRotate(piece.m_deg);
	        mat.postTranslate(piece.m_size.x / 2, piece.m_size.y / 2);
	        mat.postTranslate(piece.m_pt.x, piece.m_pt.y);
	        
	        canvas.drawBitmap(piece.m_bitmap, mat, null);
		}
	}
	
	/**
	 * Takes the last hit in list order, the piece drawn on top. Moving it to the end makes onDraw
	 * paint it last, above the others.
	 */
	private MatchingPiece getHitPiece(int x, int y)
	{
		for(int i = m_pieces.size() - 1; i >= 0; i--)
		{
			MatchingPiece sprite = m_pieces.get(i);
			if(sprite.hitTest(x, y))
			{
				m_pieces.remove(i);
				m_pieces.add(sprite);
				return sprite;
			}
		}
		
		return null;
	}

	@Override
	public void onTouchDown(int nID,int x, int y) {
		super.onTouchDown(nID, x, y);
		
		MatchingPiece sprite = getHitPiece(x, y);
		if(sprite != null) {
			GameManager gm = GameManager.getInstance();
			gm.playSound(mParent, 10);
			// Only a hit piece is handed to addTouch with its pointer id and gets the sound; a
			// touch on empty space does nothing here.
			addTouch(sprite, nID, x, y);
		}
	}
	

	/**
	 * A draggable piece whose tap-versus-drag state decides whether its release rotates it; its
	 * mParent is the puzzle view, while the outer class's mParent is the activity.
	 */
	public class MatchingPiece extends BitmapView {
		public MatchingPuzzleView mParent = null;
		
		public Point startLocation = null;
		public Point orgLocation = null;
		/**
		 * Top-left grid cell, or -1 when off the board.
		 */
		public int m_posX = -1;
		public int m_posY = -1;
		/**
		 * True from touch-down until the first accepted move, so a release without a drag counts
		 * as a tap and rotates the piece.
		 */
		public boolean m_fRotate = false;
		
		MatchingPiece(MatchingPuzzleView parent)
		{
			mParent = parent;
		}
		
		@Override
		public void onTouchDown(int x, int y)
		{
			super.onTouchDown(x ,y);
			orgLocation = new Point(m_pt.x, m_pt.y);
			startLocation = new Point(x ,y);
			m_fRotate = true;
		}
		
		@Override
		public boolean onTouchMove(int x, int y)
		{
			if(super.onTouchMove(x, y))
			{
				// Moves by the change since the last event and then resets the reference point, so
				// each step adds only new motion.
				int dx = x - startLocation.x;
				int dy = y - startLocation.y;
				m_pt.x += dx;
				m_pt.y += dy;
				MatchingPuzzleView.this.invalidate();
				startLocation.x = x;
				startLocation.y = y;
				m_fRotate = false;
				return true;
			}
			else
			{
				return false;
			}
		}
		
		@Override
		public void onTouchUp(int x, int y)
		{
			super.onTouchUp(x ,y);
			// Hands the release to the view, which rotates the piece if it was a tap and then
			// tries to place it.
			mParent.onTouchPiece(this);
		}
	}

	/**
	 * Does nothing while the piece is still turning, so taps during an animation are dropped.
	 */
	public void onTouchPiece(MatchingPiece piece)
	{
		// 回転操作
		if(!piece.m_fAnimating)
		{
			if(piece.m_fRotate)
			{
				// Each tap adds 90 degrees and the result modulo 180 sets the orientation: 90 to
				// 180 gives 0, so horizontal, while 0 to 90 gives vertical.
				piece.m_degNew = piece.m_deg + 90;
				if(piece.m_degNew % 180 == 0)
					piece.m_fVert = false;
				else
					piece.m_fVert = true;
				
				// The turn runs as an animation, but the placement below already uses the new
				// orientation through m_fVert.
				startAnimation(piece, 1);
			}
			
			if(!onMovePiece(piece))
			{
				// A failed placement leaves the piece unplaced, so it no longer fills cells in
				// createBoard.
				piece.m_posX = -1;
				piece.m_posY = -1;
			}
		}
	}
	
	@Override
	public boolean updateAnimation() {
		boolean fMove = false;
		for(int i = 0; i < m_pieces.size(); i++)
		{
			MatchingPiece piece = m_pieces.get(i);
			// Steps every piece's animation; the result stays true while any piece is still
			// moving.
			if(piece.doAnimation(5))
				fMove = true;
		}
		// Redraws on every tick, even after all pieces have stopped.
		this.postInvalidate();
		return fMove;
	}

	/**
	 * Called once a turn has ended, so a board made right by its last turn clears.
	 */
	public void onEndAnimation()
	{
		if(clearCheck())
		{
			mParent.onClear();
		}
	}
}
