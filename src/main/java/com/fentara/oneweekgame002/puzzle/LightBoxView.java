/*
 * A 3-by-5 lights puzzle. m_board holds five three-character rows, '#' lit and '-' unlit, and the
 * 15 pieces mirror it in row-major order. A touch that starts on a piece is registered in
 * onTouchDown, and when that piece gets its touch-up it calls onTouchPiece. onTouchPiece flips the
 * cells of the piece's form in m_pieceForm, copies the board into the pieces through doOnOff, and
 * calls the parent's onClear once every cell is lit. onDestroy recycles the pieces' bitmaps.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

public class LightBoxView extends PuzzleView {

	private ArrayList<LightPiece> m_pieces =  new ArrayList<LightPiece>();
	/**
	 * Holds one five-row form per piece, added in the same row-major order as m_pieces. A '#'
	 * marks a cell that touching the piece flips.
	 */
	private ArrayList<ArrayList<String>> m_pieceForm =  new ArrayList<ArrayList<String>>();
	private ArrayList<String> m_board;
	

    public Point m_boardPos;
    public Point m_boardSize;

	float m_cellWidth;
	float m_cellHeight;
	
	static final int PIECE_NUM = 15;
	static final int BOARD_WIDTH = 3;
	static final int BOARD_HEIGHT = 5;
	
	public LightBoxView(PuzzleActivity parent) {
		super(parent);
		
        Point boardPos = parent.getBoardPos();
        m_boardPos = new Point(boardPos.x+DEVPOS(36), boardPos.y+DEVPOS(30));
        m_boardSize = new Point(DEVPOS(433), DEVPOS(731));
		
		m_cellWidth = (float)m_boardSize.x/(float)BOARD_WIDTH;
		m_cellHeight = (float)m_boardSize.y/(float)BOARD_HEIGHT;
		
		
		// Tags run 1 to 15 in row-major order, so tag = row * 3 + column + 1.
		int nTag = 1;
		for(int i=0; i<BOARD_HEIGHT; i++) {
			for(int j=0; j<BOARD_WIDTH; j++) {
				LightPiece piece  = new LightPiece(this);
				piece.tag = nTag;
				// Each piece starts DEVPOS(20) above its cell and is DEVPOS(20) taller. Its bottom
				// edge therefore stays on the cell bottom, and it overlaps the row above.
				piece.m_pt = new Point( (int)( m_boardPos.x+m_cellWidth*j), (int) (m_boardPos.y+(m_cellHeight*i))-DEVPOS(20));
				piece.m_size = new Point((int)m_cellWidth, (int) m_cellHeight+DEVPOS(20) );
				piece.m_bitmap = loadBitmap("lightoff.png", piece.m_size.x, piece.m_size.y);
				piece.m_bitmapOn = loadBitmap("lightball.png", piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
				nTag++;
			}
		}

		// Most forms flip the touched cell and its orthogonal neighbours, clipped to the board.
		// For example, form 0 flips row 0 columns 0 and 1 and row 1 column 0. Forms 6 and 8
		// instead flip their whole edge column plus the middle row.
		ArrayList<String> array;
		// 0
		array = new ArrayList<String>();
		array.add("## ");
		array.add("#  ");
		array.add("   ");
		array.add("   ");
		array.add("   ");
		m_pieceForm.add(array);
		// 1
		array = new ArrayList<String>();
		array.add("###");
		array.add(" # ");
		array.add("   ");
		array.add("   ");
		array.add("   ");
		m_pieceForm.add(array);
		// 2
		array = new ArrayList<String>();
		array.add(" ##");
		array.add("  #");
		array.add("   ");
		array.add("   ");
		array.add("   ");
		m_pieceForm.add(array);
		// 3
		array = new ArrayList<String>();
		array.add("#  ");
		array.add("## ");
		array.add("#  ");
		array.add("   ");
		array.add("   ");
		m_pieceForm.add(array);
		// 4
		array = new ArrayList<String>();
		array.add(" # ");
		array.add("###");
		array.add(" # ");
		array.add("   ");
		array.add("   ");
		m_pieceForm.add(array);
		// 5
		array = new ArrayList<String>();
		array.add("  #");
		array.add(" ##");
		array.add("  #");
		array.add("   ");
		array.add("   ");
		m_pieceForm.add(array);
		// 6
		array = new ArrayList<String>();
		array.add("#  ");
		array.add("#  ");
		array.add("###");
		array.add("#  ");
		array.add("#  ");
		m_pieceForm.add(array);
		// 7
		array = new ArrayList<String>();
		array.add("   ");
		array.add(" # ");
		array.add("###");
		array.add(" # ");
		array.add("   ");
		m_pieceForm.add(array);
		// 8
		array = new ArrayList<String>();
		array.add("  #");
		array.add("  #");
		array.add("###");
		array.add("  #");
		array.add("  #");
		m_pieceForm.add(array);
		// 9
		array = new ArrayList<String>();
		array.add("   ");
		array.add("   ");
		array.add("#  ");
		array.add("## ");
		array.add("#  ");
		m_pieceForm.add(array);
		// 10
		array = new ArrayList<String>();
		array.add("   ");
		array.add("   ");
		array.add(" # ");
		array.add("###");
		array.add(" # ");
		m_pieceForm.add(array);
		// 11
		array = new ArrayList<String>();
		array.add("   ");
		array.add("   ");

		array.add("  #");
		array.add(" ##");
		array.add("  #");
		m_pieceForm.add(array);
		// 12
		array = new ArrayList<String>();
		array.add("   ");
		array.add("   ");
		array.add("   ");
		array.add("#  ");
		array.add("## ");
		m_pieceForm.add(array);
		// 13
		array = new ArrayList<String>();
		array.add("   ");
		array.add("   ");
		array.add("   ");
		array.add(" # ");
		array.add("###");
		m_pieceForm.add(array);
		// 14
		array = new ArrayList<String>();
		array.add("   ");
		array.add("   ");
		array.add("   ");
		array.add("  #");
		array.add(" ##");
		m_pieceForm.add(array);
		
		
		// Every cell starts unlit, so the doOnOff call turns every piece off.
		m_board = new ArrayList<String>();
		for(int i=0; i<BOARD_HEIGHT; i++) {
			m_board.add("---");
		}

		doOnOff();
	}
	
	public class LightPiece extends BitmapView {
	  	public Bitmap m_bitmapOn = null;
	  	public boolean	m_on = false;
	  	
	  	LightBoxView mParent;
	  	
	  	LightPiece(LightBoxView parent)  {
	  		mParent = parent;
	  	}
	  	
	  	@Override
		public void onTouchUp( int x, int y ) {
	  		super.onTouchUp(x, y);
	  		mParent.onTouchPiece(this);
	  	}
	  	
	  	@Override
	  	public void cleanup() {
	  		super.cleanup();
	  		
			// Nulling after the recycle lets a second cleanup call skip this bitmap.
			if( m_bitmapOn != null ) {
				m_bitmapOn.recycle();
				m_bitmapOn = null;
			}
	  	}


	  	
	}
	    
	@Override
	public void onDestroy() {
		for( int i=0; i<m_pieces.size(); i++ ) {
			LightPiece piece = m_pieces.get(i);
			piece.cleanup();
        }
	}
	

	
	// 그리기
	@Override
	public void onDraw( Canvas c ) {
		// Pieces draw in list order, so each row covers the strip of the row above that it
		// overlaps.
		for( int i=0; i<m_pieces.size(); i++ ) {
			LightPiece piece = m_pieces.get(i);
			if( piece.m_on == true )
				drawBitmap( c, piece.m_bitmapOn, piece.m_pt.x, piece.m_pt.y );
			else 
				drawBitmap( c, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y );
        }
	}

	// 보드의 각 Cell이 모두 불이 켜졌는지 검사	
	boolean clearCheck() {
		// Returns false at the first cell that is not '#'.
		for(int i=0; i<BOARD_HEIGHT; i++ ) {
			String boardItem = m_board.get(i);
			for(int k=0; k<BOARD_WIDTH; k++ ) {
				if( boardItem.charAt(k) !='#') return false;
			}
		}
		return true;
	}
	
	// 각 Cell별로 보드 상태에 따라 Light를 On/Off 시킨다.
	void doOnOff() {
		// nIndex walks m_pieces in the board's row-major order, and invalidate asks for a redraw
		// with the new states.
		int nIndex = 0;
		for(int i=0; i<BOARD_HEIGHT; i++ ) {
			String boardItem = m_board.get(i);
			for(int k=0; k<BOARD_WIDTH; k++ ) {
				LightPiece piece  = m_pieces.get(nIndex);
				if( boardItem.charAt(k) =='#') piece.m_on = true;
				else piece.m_on = false;
				nIndex++;
			}
		}
		invalidate();			
	}
	
	// 퍼즐 아이템의 tag값으로 테이블 인덱스를 구한다.
	int getFormIndex(int tag) {
		// Tags were assigned in list order, so this returns tag - 1 (tag 5 gives 4), which also
		// indexes m_pieceForm. It returns -1 when no piece has the tag.
		for( int i=0; i<m_pieces.size(); i++ ) {
			LightPiece piece = m_pieces.get(i);			
			if( piece.tag == tag ) return i;
		}
		return -1;
	}
	
	// 특정 화면 좌표에 위치한 Piece 얻기
	private LightPiece getHitPiece(int x, int y) {
		// Returns the first piece in list order whose hitTest passes, or null.
		for( int i=0; i<m_pieces.size(); i++ ) {
			LightPiece piece = m_pieces.get(i); 
			if( piece.hitTest(x, y) ) return piece;
		}
		return null;
	}
	
	// 터치 이벤트 처리 오버로드. 터치된 위치의 Piece를 얻는다.
	@Override
	public void onTouchDown(int nID, int x, int y) {
		super.onTouchDown(nID, x, y);
		LightPiece piece = getHitPiece( x, y );
		// 여기서 터치된 부분이랑 객체를 추가 시킨다.
		if( piece != null ) {
			// addTouch pairs pointer nID with the piece. Touches that start off every piece are
			// not registered.
			addTouch(piece, nID, x, y);
		}
		
	}
	
	// 터치시 호출되는 이벤트
	void onTouchPiece(LightPiece piece) {
		GameManager gm = GameManager.getInstance();
		gm.playSound(mParent, 19);
		
		// 토글할 형태 가져오기
		ArrayList<String> form = m_pieceForm.get( getFormIndex(piece.tag));
		// 토글할 형태를 현재 보드에 반영
		for( int j=0; j<form.size(); j++ ) {
			String itemForm = form.get(j);
			// Each form has BOARD_HEIGHT rows, so row j of the form lines up with row j of the
			// board.
			String boardItem = m_board.get(j);
			String newItem = new String();
			// Each cell is an exclusive-or: a '#' in the form flips the board cell, and a blank
			// keeps it. So board row "---" with form row "## " becomes "##-", and the same touch
			// again gives "---".
			for(int k=0; k<BOARD_WIDTH; k++ ) {
				// 빈공간이 아니면
				if( itemForm.charAt(k) =='#' ) {
					// 보드에 불이 켜져 있으면 끄고
					if( boardItem.charAt(k) =='#') newItem = newItem + "-";
					// 아니면 켠다
					else newItem = newItem + "#";
				}
				else {
					if( boardItem.charAt(k) =='#' ) newItem = newItem + "#";
					else newItem = newItem + "-";
				}
			}
			m_board.set(j, newItem);
		}
		// Pieces are updated and redrawn before the clear check, so the all-lit state is already
		// set when onClear runs.
		doOnOff();
		if( clearCheck() ) {
			//clear
			mParent.onClear();
		}
	}
}
