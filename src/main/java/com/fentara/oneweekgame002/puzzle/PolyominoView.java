/*
 * Runs a drag-and-drop tiling puzzle: bitmap pieces are dragged over a 9 by 6 grid, and each
 * placement is checked against text masks where '#' marks a filled cell. A touch picks the topmost
 * opaque piece and raises it, and the piece then follows the finger. On release, onMovePiece
 * either takes the piece off the board, snaps it to a cell, or refuses it so it returns to where
 * the drag began. Occupancy is not kept between moves; createBoard rebuilds it from each piece's
 * m_posX/m_posY and mask whenever a move is checked or a clear is tested. The puzzle is solved
 * when all 54 cells are filled, which calls the activity's onClear.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Canvas;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

public class PolyominoView extends PuzzleView
{
	static final int BOARD_WIDTH = 9;
	static final int BOARD_HEIGHT = 6;
	/**
	 * Pixel rectangle of the grid on screen. It is set only in the constructor, for stage 0 or 1.
	 */
	public Point m_boardPos = null;
	public Point m_boardSize = null;
	/**
	 * Scratch occupancy grid of BOARD_HEIGHT strings, each BOARD_WIDTH chars long, with '#' for
	 * filled and '-' for empty. Each createBoard call replaces it.
	 */
	private ArrayList<String> m_board;
	/**
	 * m_pieces and m_pieceForm are parallel lists: the mask at index i belongs to the piece at
	 * index i, and getHitPiece reorders both together.
	 */
	private ArrayList<PolyominoPiece> m_pieces = new ArrayList<PolyominoPiece>();
	private ArrayList<ArrayList<String>> m_pieceForm = new ArrayList<ArrayList<String>>();
	float m_cellWidth, m_cellHeight;

	public class PolyominoPiece extends BitmapView
	{
		public PolyominoView mParent;
		public Point startLocation = null;
		public Point orgLocation = null;
		/**
		 * Grid cell of the piece's top-left corner, or -1 while the piece is off the board. Only
		 * pieces with a cell count toward occupancy.
		 */
		public int m_posX, m_posY;
		
		public PolyominoPiece()
		{
			m_posX = -1;
			m_posY = -1;
		}
		
		public boolean hitTest(int x, int y)
		{
			boolean ret = super.hitTest(x, y);
			// Only pixels with a nonzero value count as a hit, so fully transparent areas of a
			// non-rectangular piece let the touch reach pieces beneath it.
			ret = ret && (m_bitmap.getPixel(x - m_pt.x, y - m_pt.y) != 0);
			return ret;
		}
		public void onTouchDown(int x, int y)
		{
			super.onTouchDown(x, y);
			orgLocation = new Point(m_pt.x, m_pt.y);
			startLocation = new Point(x, y);
		}
		public boolean onTouchMove(int x, int y)
		{
			if(super.onTouchMove(x, y))
			{
				// Moves by the offset since the previous event and then resets startLocation, so
				// each event adds only its own delta.
				m_pt.x += x - startLocation.x;
				m_pt.y += y - startLocation.y;
				PolyominoView.this.invalidate();
				startLocation.x = x;
				startLocation.y = y;
				return true;
			}
			return false;
		}
		public void onTouchUp(int x, int y)
		{
			super.onTouchUp(x, y);
			// A refused drop puts the piece back where the drag began.
			if(!mParent.onMovePiece(this)) moveToStart();
		}
		public void moveToStart()
		{
			// Restores the position saved at touch down, which undoes both the drag and any snap
			// that onMovePiece applied.
			m_pt.x = orgLocation.x;
			m_pt.y = orgLocation.y;
			PolyominoView.this.invalidate();
		}
	}
	
	public PolyominoView(PolyominoActivity parent)
	{
		super(parent);
		
		Point boardPos = parent.getBoardPos();
		// Each stage fixes the grid rectangle and builds its pieces. A piece's pixel size is its
		// mask's widest row and its row count times the cell size. The masks' '#' cells sum to the
		// 54 grid cells: stage 0 has 16+10+10+2+16 and stage 1 has 10+9+10+4+7+14.
		if(parent.m_nStage == 0)
		{
			m_boardPos = new Point(boardPos.x + DEVPOS(12), boardPos.y + DEVPOS(12));
			m_boardSize = new Point(DEVPOS(538), DEVPOS(360));

			// Float cell sizes keep column i at boardPos + cellWidth * i. An integer quotient
			// would drift by almost a pixel per column.
			m_cellWidth = m_boardSize.x / (float)BOARD_WIDTH;
			m_cellHeight = m_boardSize.y / (float)BOARD_HEIGHT;
			
			PolyominoPiece piece = new PolyominoPiece();
			piece.tag = 1;
			piece.m_pt = new Point(iOSPOS(137), iOSPOS(320));
			piece.m_size = new Point((int)(m_cellWidth * 7), (int)(m_cellHeight * 3));
			piece.m_bitmap = loadBitmap("polyomino_piece7.png", piece.m_size.x, piece.m_size.y);
			piece.mParent = this;
			m_pieces.add(piece);
			ArrayList<String> array = new ArrayList<String>();
			array.add("#######");
			array.add("#######");
			array.add("     ##");
			m_pieceForm.add(array);
			
			PolyominoPiece piece2 = new PolyominoPiece();
			piece2.tag = 2;
			piece2.m_pt = new Point(iOSPOS(20), iOSPOS(200));
			piece2.m_size = new Point((int)(m_cellWidth * 4), (int)(m_cellHeight * 4));
			piece2.m_bitmap = loadBitmap("polyomino_piece8.png", piece2.m_size.x, piece2.m_size.y);
			piece2.mParent = this;
			m_pieces.add(piece2);
			ArrayList<String> array2 = new ArrayList<String>();
			array2.add("  ##");
			array2.add("  ##");
			array2.add("  ##");
			array2.add("####");
			m_pieceForm.add(array2);
			
			PolyominoPiece piece3 = new PolyominoPiece();
			piece3.tag = 3;
			piece3.m_pt = new Point(iOSPOS(20), iOSPOS(308));
			piece3.m_size = new Point((int)(m_cellWidth * 4), (int)(m_cellHeight * 4));
			piece3.m_bitmap = loadBitmap("polyomino_piece9.png", piece3.m_size.x, piece3.m_size.y);
			piece3.mParent = this;
			m_pieces.add(piece3);
			ArrayList<String> array3 = new ArrayList<String>();
			array3.add("####");
			// Spaces and rows shorter than the widest row both count as empty, since only '#' is
			// tested anywhere.
			array3.add("##");
			array3.add("##");
			array3.add("##");
			m_pieceForm.add(array3);
			
			PolyominoPiece piece4 = new PolyominoPiece();
			piece4.tag = 4;
			piece4.m_pt = new Point(iOSPOS(30), iOSPOS(193));
			piece4.m_size = new Point((int)(m_cellWidth * 1), (int)(m_cellHeight * 2));
			piece4.m_bitmap = loadBitmap("polyomino_piece10.png", piece4.m_size.x, piece4.m_size.y);
			piece4.mParent = this;
			m_pieces.add(piece4);
			ArrayList<String> array4 = new ArrayList<String>();
			array4.add("#");
			array4.add("#");
			m_pieceForm.add(array4);
			
			PolyominoPiece piece5 = new PolyominoPiece();
			piece5.tag = 5;
			piece5.m_pt = new Point(iOSPOS(137), iOSPOS(212));
			piece5.m_size = new Point((int)(m_cellWidth * 7), (int)(m_cellHeight * 3));
			piece5.m_bitmap = loadBitmap("polyomino_piece11.png", piece5.m_size.x, piece5.m_size.y);
			piece5.mParent = this;
			m_pieces.add(piece5);
			ArrayList<String> array5 = new ArrayList<String>();
			array5.add("##");
			array5.add("#######");
			array5.add("#######");
			m_pieceForm.add(array5);
		}
		else if(parent.m_nStage == 1)
		{
			m_boardPos = new Point(boardPos.x + DEVPOS(129), boardPos.y + DEVPOS(47));
			m_boardSize = new Point(DEVPOS(513), DEVPOS(345));

			m_cellWidth = m_boardSize.x / (float)BOARD_WIDTH;
			m_cellHeight = m_boardSize.y / (float)BOARD_HEIGHT;
			
			PolyominoPiece piece = new PolyominoPiece();
			piece.tag = 1;
			piece.m_pt = new Point(iOSPOS(88), iOSPOS(232));
			piece.m_size = new Point((int)(m_cellWidth * 4), (int)(m_cellHeight * 3));
			piece.m_bitmap = loadBitmap("polyomino_piece1.png", piece.m_size.x, piece.m_size.y);
			piece.mParent = this;
			m_pieces.add(piece);
			ArrayList<String> array = new ArrayList<String>();
			array.add("####");
			array.add("####");
			array.add("  ##");
			m_pieceForm.add(array);
			
			PolyominoPiece piece2 = new PolyominoPiece();
			piece2.tag = 2;
			piece2.m_pt = new Point(iOSPOS(13), iOSPOS(321));
			piece2.m_size = new Point((int)(m_cellWidth * 5), (int)(m_cellHeight * 3));
			piece2.m_bitmap = loadBitmap("polyomino_piece2.png", piece2.m_size.x, piece2.m_size.y);
			piece2.mParent = this;
			m_pieces.add(piece2);
			ArrayList<String> array2 = new ArrayList<String>();
			array2.add("#####");
			array2.add("##  ");
			array2.add("##  ");
			m_pieceForm.add(array2);
			
			PolyominoPiece piece3 = new PolyominoPiece();
			piece3.tag = 3;
			piece3.m_pt = new Point(iOSPOS(211), iOSPOS(187));
			piece3.m_size = new Point((int)(m_cellWidth * 4), (int)(m_cellHeight * 3));
			piece3.m_bitmap = loadBitmap("polyomino_piece3.png", piece3.m_size.x, piece3.m_size.y);
			piece3.mParent = this;
			m_pieces.add(piece3);
			ArrayList<String> array3 = new ArrayList<String>();
			array3.add(" ###");
			array3.add(" ###");
			array3.add("####");
			m_pieceForm.add(array3);
			
			PolyominoPiece piece4 = new PolyominoPiece();
			piece4.tag = 4;
			piece4.m_pt = new Point(iOSPOS(30), iOSPOS(203));
			piece4.m_size = new Point((int)(m_cellWidth * 2), (int)(m_cellHeight * 3));
			piece4.m_bitmap = loadBitmap("polyomino_piece4.png", piece4.m_size.x, piece4.m_size.y);
			piece4.mParent = this;
			m_pieces.add(piece4);
			ArrayList<String> array4 = new ArrayList<String>();
			array4.add("##");
			array4.add("# ");
			array4.add("# ");
			m_pieceForm.add(array4);
			
			PolyominoPiece piece5 = new PolyominoPiece();
			piece5.tag = 5;
			piece5.m_pt = new Point(iOSPOS(236), iOSPOS(270));
			piece5.m_size = new Point((int)(m_cellWidth * 3), (int)(m_cellHeight * 3));
			piece5.m_bitmap = loadBitmap("polyomino_piece5.png", piece5.m_size.x, piece5.m_size.y);
			piece5.mParent = this;
			m_pieces.add(piece5);
			ArrayList<String> array5 = new ArrayList<String>();
			array5.add(" ##");
			array5.add(" ##");
			array5.add("###");
			m_pieceForm.add(array5);
			
			PolyominoPiece piece6 = new PolyominoPiece();
			piece6.tag = 6;
			piece6.m_pt = new Point(iOSPOS(152), iOSPOS(329));
			piece6.m_size = new Point((int)(m_cellWidth * 6), (int)(m_cellHeight * 3));
			piece6.m_bitmap = loadBitmap("polyomino_piece6.png", piece6.m_size.x, piece6.m_size.y);
			piece6.mParent = this;
			m_pieces.add(piece6);
			ArrayList<String> array6 = new ArrayList<String>();
			array6.add("##   ");
			array6.add("######");
			array6.add("######");
			m_pieceForm.add(array6);
		}
	}

	public void onDestroy()
	{
		super.onDestroy();

		for(int i = 0;i < m_pieces.size();i ++)
		{
			PolyominoPiece piece = m_pieces.get(i);
			piece.cleanup();
		}
	}
	
	/**
	 * Returns the current list index of the piece with this tag, or -1 if there is none. The index
	 * also addresses its mask because the two lists are kept paired.
	 */
	int getFormIndex(int nTag)
	{
		int result = -1;
		for(int i = 0;i < m_pieces.size();i ++)
		{
			PolyominoPiece obj = m_pieces.get(i);
			if(obj.tag == nTag)
			{
				result = i;
				break;
			}
		}
		return result;
	}
	
	boolean isPieceMovable(PolyominoPiece piece, int posX, int posY)
	{
		// An out-of-range cell also arrives here when the snap loops in onMovePiece found no match
		// and ran on to BOARD_WIDTH or BOARD_HEIGHT.
		if(posX >= BOARD_WIDTH || posY >= BOARD_HEIGHT) return false;
		
		// The board is rebuilt without this piece, so a piece may be dropped over cells it covered
		// itself before.
		createBoard(piece.tag);
		
		ArrayList<String> pieceArray = m_pieceForm.get(getFormIndex(piece.tag));
		// Masks that would run past the bottom row are refused; for example, a 4-row mask fits
		// only at posY 0 to 2.
		if(pieceArray.size() + posY <= BOARD_HEIGHT)
		{
			int j, k;
			for(j = 0;j < pieceArray.size();j ++)
			{
				// Each mask row is shifted right by posX dashes, and a row whose end passes column
				// 9 is refused. For example, a 7-wide row at posX 3 gives length 10.
				String line = new String();
				for(k = 0;k < posX;k ++)
				{
					line += "-";
				}
				line += pieceArray.get(j);
				if(line.length() > BOARD_WIDTH) return false;
				
				String boardLine = m_board.get(posY + j);
				for(k = 0;k < BOARD_WIDTH && k < line.length();k ++)
				{
					// A clash is a '#' in both the shifted row and the board row; spaces and
					// dashes never clash.
					if(line.charAt(k) == '#' && boardLine.charAt(k) == '#') return false;
				}
			}
			return true;
		}
		else
			return false;
	}

	void createBoard(int nTag)
	{
		// Builds occupancy from every placed piece except the one tagged nTag. Passing -1, which
		// no piece uses as a tag, includes all placed pieces.
		m_board = new ArrayList<String>();
		int j, k, l;
		for(j = 0;j < BOARD_HEIGHT;j ++)
		{
			String line = new String("---------");
			m_board.add(line);
		}
		
		for(j = 0;j < m_pieces.size();j ++)
		{
			PolyominoPiece piece = m_pieces.get(j);
			if(piece.tag == nTag || piece.m_posX == -1 || piece.m_posY == -1) continue;
			ArrayList<String> pieceArray = m_pieceForm.get(j);
			
			for(k = 0;k < pieceArray.size();k ++)
			{
				String line = new String();
				for(l = 0;l < piece.m_posX;l ++)
				{
					line += "-";
				}
				line += pieceArray.get(k);
				// Rows are padded to exactly 9 chars. They neither exceed that nor run past the
				// last row, because isPieceMovable accepted their position.
				for(l = line.length();l < BOARD_WIDTH;l ++)
				{
					line += "-";
				}
				
				String boardLine = m_board.get(piece.m_posY + k);
				String nemBoardLine = new String();
				for(l = 0;l < BOARD_WIDTH;l ++)
				{
					// Rows are merged with OR, so a cell covered twice still reads as a single
					// '#'.
					if(line.charAt(l) == '#' || boardLine.charAt(l) == '#')
						nemBoardLine += "#";
					else
						nemBoardLine += "-";
				}
				
				m_board.set(piece.m_posY + k, nemBoardLine);
			}
		}
	}
	
	/**
	 * Solved only when every cell of the full rebuilt board is '#'. In both stages the masks total
	 * exactly 54 cells and overlaps are refused, so this means every piece is on the board.
	 */
	boolean clearCheck()
	{
		createBoard(-1);
		for(int j = 0;j < m_board.size();j ++)
		{
			String boardLine = m_board.get(j);
			for(int k = 0;k < BOARD_WIDTH;k ++)
			{
				if(boardLine.charAt(k) != '#') return false;
			}
		}
		return true;
	}
	
	/**
	 * Called on release with the piece at its dropped pixel position. Returning false makes the
	 * piece go back to its drag start.
	 */
	boolean onMovePiece(PolyominoPiece piece)
	{
		// A piece whose rectangle lies wholly outside the grid is taken off the board where it was
		// dropped, and the drop is accepted.
		if(	(piece.m_pt.x > m_boardPos.x + m_boardSize.x) ||
				(piece.m_pt.y > m_boardPos.y + m_boardSize.y) ||
				(piece.m_pt.x + piece.m_size.x < m_boardPos.x) ||
				(piece.m_pt.y + piece.m_size.y < m_boardPos.y))
		{
			piece.m_posX = -1;
			piece.m_posY = -1;
			return true;
		}
		else if(	(piece.m_pt.x < m_boardPos.x - (m_cellWidth / 2)) ||
						(piece.m_pt.y < m_boardPos.y - (m_cellHeight / 2)) ||
						(piece.m_pt.x + piece.m_size.x >= m_boardPos.x + m_boardSize.x + (m_cellWidth / 2)) ||
						(piece.m_pt.y + piece.m_size.y >= m_boardPos.y + m_boardSize.y + (m_cellHeight / 2)))
			return false;
		
		// snap the piece to the nearest cell; i/j end up as the cell index
		int i;
		// Column i wins when the piece's x is greater than that column's left edge minus half a
		// cell and at most the edge plus half a cell. With boardPos.x 100 and cellWidth 60, x 125
		// snaps to 100 (column 0), and x 131 snaps to 160 (column 1). If no column matches, i ends
		// at BOARD_WIDTH and the drop is refused.
		for(i = 0;i < BOARD_WIDTH;i ++)
		{
			int pixelPos = (int)(m_boardPos.x + m_cellWidth * i);
			if(	piece.m_pt.x > pixelPos - (m_cellWidth / 2) &&
					piece.m_pt.x <= pixelPos + (m_cellWidth / 2))
			{
				piece.m_pt.x = pixelPos;
				break;
			}
		}
		int j;
		for(j = 0;j < BOARD_HEIGHT;j ++)
		{
			int pixelPos = (int)(m_boardPos.y + m_cellHeight * j);
			if(	piece.m_pt.y > pixelPos - (m_cellHeight / 2) &&
					piece.m_pt.y <= pixelPos + (m_cellHeight / 2))
			{
				piece.m_pt.y = pixelPos;
				break;
			}
		}
		// m_pt is already snapped at this point; on a refusal, the piece's moveToStart restores it
		// from orgLocation.
		if(isPieceMovable(piece, i, j))
		{
			piece.m_posX = i;
			piece.m_posY = j;
			postInvalidate();
			
			GameManager gm = GameManager.getInstance();
			gm.playSound(mParent, 13);
			// The clear test runs after every accepted placement on the grid.
			if(clearCheck()) mParent.onClear();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void onDraw(Canvas c)
	{
		// Pieces are drawn in list order, so the last one, which is the most recently touched,
		// appears on top.
		for(int i = 0;i < m_pieces.size();i ++)
		{
			PolyominoPiece piece = m_pieces.get(i);
			drawBitmap(c, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y);
		}
	}

	private PolyominoPiece getHitPiece(int x, int y)
	{
		PolyominoPiece obj = null;
		for(int i = m_pieces.size() - 1;i >= 0;i --)
		{
			obj = m_pieces.get(i);
			if(obj.hitTest(x, y))
			{
				// The hit piece moves to the end so it is drawn on top. Its form moves with it to
				// keep the index pairing that createBoard and getFormIndex rely on. The scan
				// starts at the end, so the piece drawn on top wins.
				m_pieces.remove(i);
				m_pieces.add(obj);
				
				ArrayList<String> form = m_pieceForm.get(i);
				m_pieceForm.remove(i);
				m_pieceForm.add(form);
				break;
			}
			// Reset here so that a miss on every piece returns null.
			obj = null;
		}
		return obj;
	}
	
	public void onTouchDown(int nID, int x, int y)
	{
		super.onTouchDown(nID, x, y);
		
		// By the time the piece is registered for this pointer ID, getHitPiece has already moved
		// it to the top.
		PolyominoPiece obj = getHitPiece(x, y);
		if(obj != null)
		{
			GameManager gm = GameManager.getInstance();
			gm.playSound(mParent, 10);
			addTouch(obj, nID, x, y);
		}
	}
}
