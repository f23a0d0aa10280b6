/*
 * Runs a sliding-block puzzle on a 4-by-7 grid whose bottom row is wall except for one gap. Each
 * piece keeps a cell position (m_posX, m_posY) and a pixel corner m_pt. A parallel list of string
 * forms marks which cells of each piece's bounding box it fills. On touch-down the view finds the
 * hit piece and uses createBoard and isPieceMovable to work out the pixel range it may slide in;
 * the piece then drags along one locked axis inside that range. On release onMovePiece snaps it to
 * a cell, recomputes its cell position and calls onClear when piece 6 reaches column 2, row 5.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

public class SlidePuzzleView extends PuzzleView {
	/**
	 * A draggable piece that moves along one axis at a time, clamped to m_movableRect, which the
	 * enclosing view sets on each touch-down before the drag starts.
	 */
	public class SlidePiece extends BitmapView {
		public SlidePuzzleView mParent = null;
		
		/**
		 * Pointer position at the previous event; onTouchMove adds only the difference since then
		 * and then overwrites it, so the same movement is never applied twice.
		 */
		public Point startLocation = null;
	    public Point orgLocation = null;
	    /**
	     * The axis is chosen on the first move after touch-down and kept for the rest of that
	     * drag.
	     */
	    public boolean m_moveHorz = false;
	    private boolean m_touchStart = false;
	    
	    /**
	     * Allowed range for the top-left corner m_pt, in pixels: left/top are the furthest free
	     * cells back, right/bottom the furthest free cells forward.
	     */
	    public Rect m_movableRect = null;
	    
	    /**
	     * Cell column and row of the top-left of the form; createBoard skips pieces still at -1.
	     */
	    public int m_posX = -1;
		public int m_posY = -1;
		
		public boolean hitTest(int x, int y) {
			boolean result = false;
			
			if (super.hitTest(x, y)) {
				// Tags 1 to 5 are L-shaped, so their bounding box has an empty corner; a touch
				// there counts only if the bitmap pixel is not 0, otherwise getHitPiece moves on
				// to the next piece. Tags 6 and 7 fill their whole box.
				if (tag < 6) {
					int bmpX = x - m_pt.x;
					int bmpY = y - m_pt.y;
					
					if (m_bitmap.getPixel(bmpX, bmpY) != 0) {
						result = true;
					}
				} else {
					result = true;
				}
			}
					
			return result;
		}
		
		public void onTouchDown(int x, int y) {
			super.onTouchDown(x, y);
			orgLocation = new Point(m_pt.x, m_pt.y);
        	startLocation = new Point(x, y);
        	m_touchStart = true;
		}

		public boolean onTouchMove(int x, int y) {
			boolean result = true;
        	
			if (super.onTouchMove(x, y)) {
				if (m_touchStart) {
					// Whichever of horizontal or vertical travel since touch-down is larger picks
					// the axis; a tie picks vertical.
					if (Math.abs(x - startLocation.x) > Math.abs(y - startLocation.y)) {
						m_moveHorz = true;
					} else {
						m_moveHorz = false;
					}
					
					m_touchStart = false;
				}

				if (m_moveHorz) {
					m_pt.x += (x - startLocation.x);
					// Clamping to the movable range stops the piece from passing through
					// neighbours, the wall or the board edge; the other coordinate stays
					// untouched.
					m_pt.x = Math.min(m_movableRect.right, Math.max(m_movableRect.left, m_pt.x));
				} else {
					m_pt.y += (y - startLocation.y);
					m_pt.y = Math.min(m_movableRect.bottom, Math.max(m_movableRect.top, m_pt.y));
				}

				SlidePuzzleView.this.invalidate();
				
				startLocation.x = x;
				startLocation.y = y;
			} else {
				result = false;
			}
			
			return result;
		}

        public void onTouchUp(int x, int y) {
        	super.onTouchUp(x, y);
        	// The view snaps the released piece to the grid and checks for a clear.
        	mParent.onMovePiece(this);
        }
	}

    static final int BOARD_WIDTH = 4;
	static final int BOARD_HEIGHT = 7;
	
	private ArrayList<String> m_board;
	private ArrayList<SlidePiece> m_pieces = new ArrayList<SlidePiece>();
	/**
	 * One form per piece, in the same order as m_pieces: each string is a row, '#' a filled cell
	 * and a space an empty one. createBoard and getFormIndex index it by list position, so both
	 * lists must always be appended together.
	 */
	private ArrayList<ArrayList<String>> m_pieceForm = new ArrayList<ArrayList<String>>();
	
    public Point m_boardPos;
    public Point m_boardSize;
    public Point m_cellSize;
    
    float m_cellWidth;
	float m_cellHeight;
	
    public SlidePuzzleView(SlidePuzzleActivity parent) {
    	super(parent);
    	
    	Point boardPos = parent.getBoardPos();
    	// The grid origin sits at a fixed device-scaled offset inside the activity's board; cell
    	// sizes are the board split into 4 columns and 7 rows, kept as floats so truncation
    	// happens only when converting to pixels.
    	m_boardPos = new Point(boardPos.x + DEVPOS(39), boardPos.y + DEVPOS(45));
        m_boardSize = new Point(DEVPOS(418), DEVPOS(741));
        m_cellWidth = (float)m_boardSize.x / BOARD_WIDTH;
    	m_cellHeight = (float)m_boardSize.y / BOARD_HEIGHT;
    	
    	SlidePiece piece;
    	ArrayList<String> form;
    	
    	piece = new SlidePiece();
    	piece.tag = 1;
    	piece.m_posX = 1; piece.m_posY = 0;
    	piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * piece.m_posX), 
    			(int)(m_boardPos.y + m_cellHeight * piece.m_posY));
    	// The pixel corner is the cell position times the cell size from the origin; the bitmap
    	// uses the cell width for both axes.
    	piece.m_size = new Point((int)(m_cellWidth * 2), (int)(m_cellWidth * 2));
    	piece.m_bitmap = loadBitmap("slide_piece1.png", piece.m_size.x, piece.m_size.y);
    	piece.mParent = this;
    	m_pieces.add(piece);
    	
    	form = new ArrayList<String>();
    	form.add("##");
    	form.add(" #");
    	m_pieceForm.add(form);

    	piece = new SlidePiece();
    	piece.tag = 2;
    	piece.m_posX = 2; piece.m_posY = 2;
    	piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * piece.m_posX), 
    			(int)(m_boardPos.y + m_cellHeight * piece.m_posY));
    	piece.m_size = new Point((int)(m_cellWidth * 2), (int)(m_cellWidth * 2));
    	piece.m_bitmap = loadBitmap("slide_piece2.png", piece.m_size.x, piece.m_size.y);
    	piece.mParent = this;
    	m_pieces.add(piece);
    	
    	form = new ArrayList<String>();
    	form.add("#");
    	form.add("##");
    	m_pieceForm.add(form);

    	piece = new SlidePiece();
    	piece.tag = 3;
    	piece.m_posX = 1; piece.m_posY = 4;
    	piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * piece.m_posX), 
    			(int)(m_boardPos.y + m_cellHeight * piece.m_posY));
    	piece.m_size = new Point((int)(m_cellWidth * 2), (int)(m_cellWidth * 2));
    	piece.m_bitmap = loadBitmap("slide_piece3.png", piece.m_size.x, piece.m_size.y);
    	piece.mParent = this;
    	m_pieces.add(piece);
    	
    	form = new ArrayList<String>();
    	form.add("##");
    	form.add(" #");
    	m_pieceForm.add(form);

    	piece = new SlidePiece();
    	piece.tag = 4;
    	piece.m_posX = 0; piece.m_posY = 1;
    	piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * piece.m_posX), 
    			(int)(m_boardPos.y + m_cellHeight * piece.m_posY));
    	piece.m_size = new Point((int)(m_cellWidth * 2), (int)(m_cellWidth * 2));
    	piece.m_bitmap = loadBitmap("slide_piece4.png", piece.m_size.x, piece.m_size.y);
    	piece.mParent = this;
    	m_pieces.add(piece);
    	
    	form = new ArrayList<String>();
    	form.add(" #");
    	form.add("##");
    	m_pieceForm.add(form);

    	piece = new SlidePiece();
    	piece.tag = 5;
    	piece.m_posX = 0; piece.m_posY = 3;
    	piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * piece.m_posX), 
    			(int)(m_boardPos.y + m_cellHeight * piece.m_posY));
    	piece.m_size = new Point((int)(m_cellWidth * 2), (int)(m_cellWidth * 2));
    	piece.m_bitmap = loadBitmap("slide_piece5.png", piece.m_size.x, piece.m_size.y);
    	piece.mParent = this;
    	m_pieces.add(piece);
    	
    	form = new ArrayList<String>();
    	form.add("##");
    	form.add("#");
    	m_pieceForm.add(form);

    	piece = new SlidePiece();
    	piece.tag = 6;
    	piece.m_posX = 0; piece.m_posY = 0;
    	piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * piece.m_posX), 
    			(int)(m_boardPos.y + m_cellHeight * piece.m_posY));
    	piece.m_size = new Point((int)m_cellWidth, (int)(m_cellWidth * 2));
    	piece.m_bitmap = loadBitmap("slide_piece6.png", piece.m_size.x, piece.m_size.y);
    	piece.mParent = this;
    	m_pieces.add(piece);
    	
    	form = new ArrayList<String>();
    	form.add("#");
    	form.add("#");
    	m_pieceForm.add(form);
    	
    	// Stage 1 adds a single-cell piece in the top-right corner.
    	if (parent.m_nStage == 1) {
    		piece = new SlidePiece();
    		piece.tag = 7;
    		piece.m_posX = 3; piece.m_posY = 0;
    		piece.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * piece.m_posX), 
    				(int)(m_boardPos.y + m_cellHeight * piece.m_posY));
    		piece.m_size = new Point((int)m_cellWidth, (int)m_cellWidth);
    		piece.m_bitmap = loadBitmap("slide_piece7.png", piece.m_size.x, piece.m_size.y);
    		piece.mParent = this;
    		m_pieces.add(piece);
        	
        	form = new ArrayList<String>();
        	form.add("#");
        	m_pieceForm.add(form);
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each piece releases its own resources after the base teardown.
        for (int i = 0; i < m_pieces.size(); i++) {
        	SlidePiece piece = m_pieces.get(i);
        	piece.cleanup();
        }
    }
    
    /**
     * Returns the list index of the first piece with this tag, or -1 if none has it; because forms
     * share that order, the index also picks the piece's form.
     */
    int getFormIndex(int tag) {
    	int	i;
    	for (i = 0; i < m_pieces.size(); i++) {
    		SlidePiece piece = m_pieces.get(i);
    		if (piece.tag == tag) {
    			break;
    		}
    	}
    	
    	if (i < m_pieces.size()) {
    		return i;
    	}
    	
    	return -1;
    }
    
    /**
     * Tests whether the piece's form fits with its top-left at (posX, posY) without leaving the
     * board or overlapping another piece or the wall. The board is rebuilt without this piece
     * first, so a piece never collides with itself.
     */
    boolean isPieceMovable(SlidePiece piece, int posX, int posY) {
    	if ((posX >= BOARD_WIDTH) || (posY >= BOARD_HEIGHT)) {
    		return false;
    	}

		createBoard(piece.tag);
		
    	ArrayList<String> form = m_pieceForm.get(getFormIndex(piece.tag));
    	
    	// Rejects forms that would run past the bottom row, e.g. a 2-row form at posY 6 gives 2 +
    	// 6 = 8 > 7.
    	if (form.size() + posY > BOARD_HEIGHT) {
    		return false;
    	}
    	
    	for (int j = 0; j < form.size(); j++) {
    		String line = new String();
    		// Prefixing posX dashes shifts the form row to its column; a line longer than 4 means
    		// the form sticks out on the right.
    		for (int k = 0; k < posX; k++) {
    			line += "-";
    		}
    		
    		line += form.get(j);
    		
    		if (line.length() > BOARD_WIDTH) {
    			return false;
    		}
    		
    		String boardLine = m_board.get(posY + j);
    		
    		for (int k = 0; (k < BOARD_WIDTH) && (k < line.length()); k++) {
    			// Spaces in the form never collide, so the empty corner of an L-shape may lie over
    			// a filled board cell.
    			if ((line.charAt(k) == '#') && (boardLine.charAt(k) == '#')) {
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Scans outward from the current cell along each axis, stopping at the first position where
     * isPieceMovable fails, so the range never jumps over an obstacle. The free cell range is then
     * turned into pixels for the top-left corner.
     */
    Rect getMovableRect(SlidePiece piece) {
    	int minX = 0, minY = 0, maxX = BOARD_WIDTH - 1, maxY = BOARD_HEIGHT - 1;
    	
    	for (int i = piece.m_posX; i >= 0; i--) {
    		if (!isPieceMovable(piece, i, piece.m_posY)) {
    			break;
    		}
    		minX = i;
    	}
    	
    	for (int i = piece.m_posX; i < BOARD_WIDTH; i++) {
    		if (!isPieceMovable(piece, i, piece.m_posY)) {
    			break;
    		}
    		maxX = i;
    	}
    	
    	for (int j = piece.m_posY; j >= 0; j--) {
    		if (!isPieceMovable(piece, piece.m_posX, j)) {
    			break;
    		}
    		minY = j;
    	}
    	
    	for (int j = piece.m_posY; j < BOARD_HEIGHT; j++) {
    		if (!isPieceMovable(piece, piece.m_posX, j)) {
    			break;
    		}
    		maxY = j;
    	}
    	
    	Rect rc = new Rect((int)(m_boardPos.x + m_cellWidth * minX), (int)(m_boardPos.y + m_cellHeight * minY), 0, 0);
    	// The width is the extra travel in cells: with a cell width of 104.5, minX 0 and maxX 2
    	// give right = left + 209.
    	rc.right = rc.left + (int)((maxX - minX) * m_cellWidth);
    	rc.bottom = rc.top + (int)((maxY - minY) * m_cellHeight);
    	return rc;
    }
    
    // Builds the occupancy map of all pieces except the given one; the bottom row is fixed wall with a gap in column 2.
    void createBoard(int pieceTag) {
    	m_board = new ArrayList<String>();
    	m_board.add("----");
    	m_board.add("----");
    	m_board.add("----");
    	m_board.add("----");
    	m_board.add("----");
    	m_board.add("----");
    	m_board.add("##-#");

    	for (int i = 0; i < m_pieces.size(); i++) {
    		SlidePiece piece = m_pieces.get(i);

    		// Each other placed piece's form row is shifted by posX, padded to 4 characters and
    		// ORed into board row posY + j.
    		if (piece.tag != pieceTag && piece.m_posX != -1 && piece.m_posY != -1) {
	    		ArrayList<String> form = m_pieceForm.get(i);

	    		for (int j = 0; j < form.size(); j++) {
	        		String line = new String();
	        		for (int k = 0; k < piece.m_posX; k++) {
	        			line += "-";
	        		}
	        		
	        		line += form.get(j);
	        		
	        		for (int k = line.length(); k < BOARD_WIDTH; k++) {
	        			line += "-";
	        		}
	        		
	        		String boardLine = m_board.get(piece.m_posY + j);
	        		String newLine = new String();
	        		
	        		for (int k = 0; k < BOARD_WIDTH; k++) {
	        			if ((line.charAt(k) == '#') || (boardLine.charAt(k) == '#')) {
	        				newLine += "#";
	        			} else {
	        				newLine += "-";
	        			}
	        		}
	        		
	        		m_board.set(piece.m_posY + j, newLine);
	        	}
	    	}
    	}
    }
    
	/**
	 * Returns the first column whose centre lies right of the corner, which after snapping is the
	 * column the corner sits in. With a cell width of 104.5 and the corner at origin + 209,
	 * centres 52 and 156 are passed and the loop stops at column 2 (centre 261). A corner past
	 * every centre gives 4.
	 */
	int getPiecePosX(SlidePiece piece) {
    	int i;
   		
    	for (i = 0; i < BOARD_WIDTH; i++) {
    		int cellX = (int)(i * m_cellWidth + m_boardPos.x + m_cellWidth / 2);

    		if (piece.m_pt.x < cellX) {
    			break;
    		}
    	}
    	
    	return i;
	}
	
	/**
	 * The same search as getPiecePosX, using row centres; a corner past every centre gives 7.
	 */
	int getPiecePosY(SlidePiece piece) {
    	int i;
   		
    	for (i = 0; i < BOARD_HEIGHT; i++) {
    		int cellY = (int)(i * m_cellHeight + m_boardPos.y + m_cellHeight / 2);

    		if (piece.m_pt.y < cellY) {
    			break;
    		}
    	}
    	
    	return i;
	}
	
    /**
     * Snaps each coordinate to the cell edge within half a cell of it, then derives the cell
     * indices from the snapped pixels; a coordinate outside every window stays where it was.
     */
    void onMovePiece(SlidePiece piece) {
    	for (int i = 0; i < BOARD_WIDTH; i++) {
    		int cellX = (int)(i * m_cellWidth + m_boardPos.x);
    		if (piece.m_pt.x > cellX - m_cellWidth / 2 && 
    			piece.m_pt.x <= cellX + m_cellWidth / 2) {
    			piece.m_pt.x = cellX;
    			break;
    		}
    	}

    	for (int i = 0; i < BOARD_HEIGHT; i++) {
    		int cellY = (int)(i * m_cellHeight + m_boardPos.y);
    		if (piece.m_pt.y > cellY - m_cellHeight / 2 && 
    			piece.m_pt.y <= cellY + m_cellHeight / 2) {
    			piece.m_pt.y = cellY;
    			break;
    		}
    	}

		piece.m_posX = getPiecePosX(piece);
		piece.m_posY = getPiecePosY(piece);

    	GameManager gm = GameManager.getInstance();
    	gm.playSound(mParent, 10);
    	
    	// The two-cell vertical piece in column 2 covering rows 5 and 6 sits in the gap of the
    	// wall row "##-#".
    	if (piece.tag == 6 && piece.m_posX == 2 && piece.m_posY == 5) {
    		mParent.onClear();
    	}
    }
    
    @Override
    public void onDraw(Canvas c) {
        // Pieces are drawn in list order, so later pieces paint over earlier ones.
        for (int i = 0; i < m_pieces.size(); i++) {
        	SlidePiece piece = m_pieces.get(i);
        	drawBitmap(c, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y);
        }
    }
    
    /**
     * Returns the first piece in list order whose hitTest passes, or null.
     */
    private SlidePiece getHitPiece(int x, int y) {
        for (int i = 0; i < m_pieces.size(); i++) {
        	SlidePiece piece = m_pieces.get(i);

        	if (piece.hitTest(x, y)) {
        		return piece;
        	}
        }

        return null;
    }
      
    @Override
    public void onTouchDown(int nID, int x, int y) {
      	super.onTouchDown(nID, x, y);
    	
        SlidePiece piece = getHitPiece(x, y);
        
        if (piece != null) {
    	
        	GameManager gm = GameManager.getInstance();
        	gm.playSound(mParent, 10);
    	
        	// The movable range is computed once per drag, from the other pieces' cell positions
        	// at touch-down.
        	piece.m_movableRect = getMovableRect(piece);
        	
        	// Only a hit piece is passed to addTouch under this pointer id.
        	addTouch(piece, nID, x, y);
    	}
    }
}
