/*
 * Runs a grid puzzle on a 6 by 9 board. Pieces are dragged out of a sliding drawer, snapped to
 * cells and checked for collisions against a character map of the board. A switch then compares
 * each piece's cell and angle with fixed answers for the stage. onTouchDown picks a piece, the
 * drawer, the switch or a screw, and the inner view classes call back into this view through
 * onTouchPiece, openDrawner/closeDrawner, onSwitch and onTouchScrew. The lists are created only in
 * initView, so it must run before drawing or touch handling. When m_nStage is 3 there is no drawer
 * or piece, and the stage is cleared by pressing all four screws while each still counts as held.
 */
package com.fentara.oneweekgame002.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DrawAllocation")
public class CircuitBlockView extends PuzzleView {
	/**
	 * Board size in cells; every m_board row is 6 characters and there are 9 rows, so a valid cell
	 * has posX 0..5 and posY 0..8.
	 */
	static final int m_boardXNum = 6;
	static final int m_boardYNum = 9;
	public Point m_cellSize;
	public Point m_boardPos;
	public Point m_boardSize;
	/**
	 * Float cell sizes are the board size divided by the cell counts, so a 600-wide board gives
	 * 100 per column; snapping and piece sizes are derived from them.
	 */
	float m_cellWidth;
	float m_cellHeight;
	
	private CircuitDrawner mDrawner = null;
	private CircuitButton mButton = null;
	private ArrayList<CircuitScrew> m_screws;
	/**
	 * Fixed parts drawn on the board that cannot be moved; their cells are marked by the letters
	 * A, B and C in createBoard.
	 */
	private ArrayList<BitmapView> m_connectors;
	/**
	 * Order matters: getHitPiece moves a touched piece to the end, so it is drawn after the others
	 * in its drawing pass.
	 */
	private ArrayList<CircuitPiece> m_pieces;
	/**
	 * Shapes indexed by getForm: 0 is four cells across, 1 four cells down, 2 two cells across, 3
	 * two cells down.
	 */
	private ArrayList<ArrayList<String>> m_pieceForm;

	/////////////////////////////////////////////////////
	// ScrewView
	public class CircuitScrew extends BitmapView {
		CircuitBlockView mParent = null;
		/**
		 * True from a press until two seconds after release; onTouchScrew reads it for all four
		 * screws to decide a stage-3 clear.
		 */
		boolean mTouching = false;
		Timer mTimer = null;
		/**
		 * The timer task runs on the Timer's own thread, so the reset is posted through this
		 * handler to run on the thread that created the screw.
		 */
		Handler mHandler = new Handler();

		/**
		 * Cancelling first stops a pending reset from running after the screw has been released.
		 */
		public void cleanup() {
			// ScrewView specific
			cancelTimer();

			// super
			super.cleanup();
		}

		@Override
		public void onTouchDown(int x, int y) {
			// ScrewView specific
			cancelTimer();
			// Cancelling the pending reset before setting the flag lets a quick re-press keep the
			// screw held without a gap.
			mTouching = true;

			if (mParent != null) {
				mParent.onTouchScrew(this);
			}
		}
		
		@Override
		public void onTouchUp(int x, int y) {
			// A daemon Timer does not keep the process alive; after 2000 ms the reset clears
			// mTouching, which gives the player time to press the other screws.
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// interval task
							cancelTimer(); // when once called, it has to cancel the timer.

							mTouching = false;
						}
					});
				}
			}, 2000);
		}
		
		@Override
		public void onTouchCancel() {
			// A cancelled touch drops the hold at once, with no two-second grace period.
			mTouching = false;
		}
		
		public void cancelTimer() {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	/////////////////////////////////////////////////////
	// BottonView
	public class CircuitButton extends BitmapView {
		CircuitBlockView mParent = null;

		@Override
		public void onTouchUp(int x, int y) {
			// The switch acts on release, so the answer is judged only when the finger lifts over
			// it.
			if (mParent != null) {
				mParent.onSwitch();
			}
		}
	}

	/////////////////////////////////////////////////////
	// DrawnerView
	// 引き出し
	public class CircuitDrawner extends BitmapView {
		CircuitBlockView mParent = null;

		/**
		 * m_open is flipped by openDrawner/closeDrawner when the animation starts, not when it
		 * ends.
		 */
		public boolean m_open = false;
		/**
		 * Closed y position, recorded by openDrawner; closeDrawner returns to it and moveToDrawner
		 * measures piece offsets from it.
		 */
		public int m_topOrg = 0;

		@Override
		public void onTouchUp(int x, int y) {
			// A tap on the drawer toggles it open or closed.
			if (m_open)
				mParent.closeDrawner();
			else
				mParent.openDrawner();
		}
		
		@Override
		public void moveBelongs(int nStepX, int nStepY) {
			// Forwards each step of the drawer's movement so the pieces still inside it ride
			// along.
			mParent.moveDrawnerPieces(nStepX, nStepY);
		}
	}

	/////////////////////////////////////////////////////
	// PieceView
	// パーツ
	public class CircuitPiece extends BitmapView {
		CircuitBlockView mParent = null;

		/**
		 * Last touch point; each move adds only the distance since this point.
		 */
		public Point startLocation = null;
		/**
		 * Position set at init relative to the closed drawer; moveToDrawner uses it to put the
		 * piece back in its slot.
		 */
		public Point m_ptOrg = null;
		/**
		 * -1 in either coordinate means the piece holds no cell; createBoard skips it and
		 * clearCheck fails it.
		 */
		public int m_posX = -1;
		public int m_posY = -1;
		/**
		 * True from touch-down until the first real move, so a tap without dragging rotates the
		 * piece in onTouchPiece.
		 */
		public boolean m_fRotate = false;
		/**
		 * 0 for tags below 20 (four-cell shapes), 1 otherwise (two-cell shapes); getForm picks the
		 * shape from it.
		 */
		public int m_nType = 0;
		/**
		 * False while the piece sits in the drawer; onTouchUp sets it from whether the release
		 * point is over the drawer.
		 */
		public boolean m_fOnBoard = false;
		/**
		 * A moving piece is drawn in the second pass of onDraw, above the drawer.
		 */
		public boolean m_fMoving = false;
		
		/**
		 * Keeps the slot's offset from the closed drawer top: with m_ptOrg.y 700 and m_topOrg 650
		 * the offset is 50, so a drawer now at y 400 puts the piece at 450. The rotation is reset
		 * to upright.
		 */
		public void moveToDrawner() {
			int nTopFromDrawner = m_ptOrg.y - mParent.mDrawner.m_topOrg;
			m_pt.x = m_ptOrg.x;
			m_pt.y = mParent.mDrawner.m_pt.y + nTopFromDrawner;
			m_degNew = 0;
			m_deg = 0;
			m_fVert = false;
		}
		
		@Override
		public void onTouchDown(int x, int y) {
			super.onTouchDown(x, y);

			// PieceView specific
			startLocation = new Point(x, y);
			m_fRotate = true;
		}

		@Override
		public boolean onTouchMove(int x, int y) {
			if (super.onTouchMove(x, y)) {
				// Marks the piece as dragging so onDraw draws it above the drawer.
				m_fMoving = true;

				// PieceView specific
				if (m_fOnBoard == false) {
					// The first drag of a drawer piece counts it as on the board and closes the
					// drawer to uncover the board; later drags over the drawer open it again
					// unless it is still animating.
					m_fOnBoard = true;
					mParent.closeDrawner();
				} else if (mParent.mDrawner.m_fAnimating == false
						&& mParent.mDrawner.hitTest(x, y)) {
					mParent.openDrawner();
				}

				// ドラッグで移動
				m_pt.x += (x - startLocation.x);
				m_pt.y += (y - startLocation.y);
				CircuitBlockView.this.invalidate();

				// Resetting the reference point makes the next move add only its own delta.
				startLocation.x = x;
				startLocation.y = y;
				// Any real movement turns the gesture into a drag, so release will not rotate.
				m_fRotate = false;
			} else {
				// The base class reported no movement, so the piece stays put and the move is not
				// consumed.
				return false;
			}

			return true;
		}

		@Override
		public void onTouchUp(int x, int y) {
			super.onTouchUp(x, y);

			// Releasing over the drawer returns the piece to it; releasing anywhere else places it
			// on the board.
			if (mParent.mDrawner.hitTest(x, y) == false) {
				m_fOnBoard = true;
			} else {
				m_fOnBoard = false;
			}

			m_fMoving = false;
			// Snapping, rotation or the return to the drawer happen in onTouchPiece after these
			// flags are set.
			mParent.onTouchPiece(this);
		}

		@Override
		public void onTouchCancel() {
			super.onTouchCancel();
			
			// A cancelled drag moves the piece back to the placed-pieces drawing pass without
			// snapping it.
			m_fMoving = false;
		}
	}

	/**
	 * Rows of the board map: '-' free, '*' and letters blocked, '#' cells taken by placed pieces;
	 * createBoard rebuilds it before each use.
	 */
	private ArrayList<String> m_board;
	
	////////////////////////////////////////////////////////////////////
	//
	// constructor
	//
	public CircuitBlockView(CircuitBlockActivity parent) {
		super(parent);
	}

	/**
	 * Releases every screw, connector, the switch, the pieces and the drawer; the drawer and
	 * switch are null-checked because the drawer is skipped when m_nStage is 3.
	 */
	public void onDestroy() {
		// release screw
		for (int i = 0; i < m_screws.size(); i++) {
			CircuitScrew piece = m_screws.get(i);
			piece.cleanup();
		}
		// release connector
		for (int i = 0; i < m_connectors.size(); i++) {
			BitmapView piece = m_connectors.get(i);
			piece.cleanup();
		}
		// release button
		if (mButton != null)
			mButton.cleanup();
		// release piece
		for (int i = 0; i < m_pieces.size(); i++) {
			CircuitPiece piece = m_pieces.get(i);
			piece.cleanup();
		}
		// release drawner
		if (mDrawner != null)
			mDrawner.cleanup();
		// release pieces
		for (int i = 0; i < m_pieces.size(); i++) {
			CircuitPiece piece = m_pieces.get(i);
			piece.cleanup();
		}
	}

	/**
	 * Builds all views from the activity's board position; the stage number decides which
	 * connectors and pieces exist.
	 */
	void initView(CircuitBlockActivity parent) {
		// Piece
		m_pieces = new ArrayList<CircuitPiece>();
		// Piece Form
		m_pieceForm = new ArrayList<ArrayList<String>>();

		// Board
		Point boardPos = parent.getBoardPos();
		// The playable cell area is offset inside the board image; all cell math uses m_boardPos,
		// not boardPos.
		m_boardPos = new Point(boardPos.x + DEVPOS(63), boardPos.y + DEVPOS(61));
		m_boardSize = new Point(DEVPOS(434), DEVPOS(648));
		m_cellWidth = m_boardSize.x / (float)m_boardXNum;
		m_cellHeight = m_boardSize.y / (float)m_boardYNum;

		// 判定用のスイッチ
		mButton = new CircuitButton();
		// The switch is placed relative to the cell area.
		mButton.m_pt = new Point(m_boardPos.x + iOSPOS(194), m_boardPos.y + iOSPOS(25));
		mButton.m_size = new Point(iOSPOS(32), iOSPOS(32));
		mButton.m_bitmap = loadBitmap("circuit_button.png", mButton.m_size.x, mButton.m_size.y);
		mButton.mParent = this;

		// Screw
		m_screws = new ArrayList<CircuitScrew>();
		// Exactly four screws are created, tagged 31 to 34 and placed relative to the board image;
		// onTouchScrew reads indices 0 to 3.
		CircuitScrew screw = new CircuitScrew();
		screw.tag = 31;
		screw.m_pt = new Point(boardPos.x + iOSPOS(42), boardPos.y + iOSPOS(41));
		screw.m_size = new Point(iOSPOS(60), iOSPOS(60));
		screw.m_bitmap = loadBitmap("circuit_screw.png", screw.m_size.x, screw.m_size.y);
		screw.mParent = this;
		m_screws.add(screw);

		screw = new CircuitScrew();
		screw.tag = 32;
		screw.m_pt = new Point(boardPos.x + iOSPOS(102), boardPos.y + iOSPOS(70));
		screw.m_size = new Point(iOSPOS(60), iOSPOS(60));
		screw.m_bitmap = loadBitmap("circuit_screw.png", screw.m_size.x, screw.m_size.y);
		screw.mParent = this;
		m_screws.add(screw);

		screw = new CircuitScrew();
		screw.tag = 33;
		screw.m_pt = new Point(boardPos.x + iOSPOS(162), boardPos.y + iOSPOS(130));
		screw.m_size = new Point(iOSPOS(60), iOSPOS(60));
		screw.m_bitmap = loadBitmap("circuit_screw.png", screw.m_size.x, screw.m_size.y);
		screw.mParent = this;
		m_screws.add(screw);

		screw = new CircuitScrew();
		screw.tag = 34;
		screw.m_pt = new Point(boardPos.x + iOSPOS(12), boardPos.y + iOSPOS(250));
		screw.m_size = new Point(iOSPOS(60), iOSPOS(60));
		screw.m_bitmap = loadBitmap("circuit_screw.png", screw.m_size.x, screw.m_size.y);
		screw.mParent = this;
		m_screws.add(screw);

		// Connector
		m_connectors = new ArrayList<BitmapView>();
		// Cell (3,4), matching the 'A' that createBoard puts in row 4, column 3; the cast to int
		// happens before the multiply.
		BitmapView connector = new BitmapView();
		connector.tag = 1;
		connector.m_pt = new Point(m_boardPos.x + (int)m_cellWidth * 3, m_boardPos.y + (int)m_cellHeight * 4);
		connector.m_size = new Point((int)m_cellWidth, (int)m_cellHeight);
		connector.m_bitmap = loadBitmap("circuitblock_a.png", connector.m_size.x, connector.m_size.y);
		m_connectors.add(connector);
		// STAGE2以降
		if (((CircuitBlockActivity)mParent).m_nStage > 0) {
			// Cell (3,6), matching the 'B' in row 6, which createBoard adds for stage 1 and up.
			connector = new BitmapView();
			connector.tag = 2;
			connector.m_pt = new Point(m_boardPos.x + (int)m_cellWidth * 3, m_boardPos.y + (int)m_cellHeight * 6);
			connector.m_size = new Point((int)m_cellWidth, (int)m_cellHeight);
			connector.m_bitmap = loadBitmap("circuitblock_b.png", connector.m_size.x, connector.m_size.y);
			m_connectors.add(connector);
		}
		// STAGE3以降
		if (((CircuitBlockActivity)mParent).m_nStage > 1) {
			// Cell (3,5), matching the 'C' in row 5, which createBoard adds for stage 2 and up.
			connector = new BitmapView();
			connector.tag = 3;
			connector.m_pt = new Point(m_boardPos.x + (int)m_cellWidth * 3, m_boardPos.y + (int)m_cellHeight * 5);
			connector.m_size = new Point((int)m_cellWidth, (int)m_cellHeight);
			connector.m_bitmap = loadBitmap("circuitblock_c.png", connector.m_size.x, connector.m_size.y);
			m_connectors.add(connector);
		}

		// When m_nStage is 3 the drawer and pieces are not created, so mDrawner stays null and
		// m_pieces stays empty.
		if (((CircuitBlockActivity)mParent).m_nStage != 3) {
			// Drawer
			mDrawner = new CircuitDrawner();
			mDrawner.m_size = new Point(iOSPOS(320), iOSPOS(325));
			// Centred horizontally and placed so that only its top iOSPOS(52) shows above the
			// bottom of the layout while closed.
			mDrawner.m_pt = new Point((mParent.mainLayout.getWidth() - mDrawner.m_size.x) / 2, mParent.mainLayout.getHeight() - iOSPOS(52));
			mDrawner.m_bitmap = loadBitmap("hikidashi.png", mDrawner.m_size.x, mDrawner.m_size.y);
			mDrawner.mParent = this;
	
			// H series
			CircuitPiece piece = new CircuitPiece();
			piece.tag = 10;
			// Piece slots are given relative to the drawer's closed position; tags below 20 are
			// four cells long and one cell width high.
			piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(26), mDrawner.m_pt.y + iOSPOS(61));
			piece.m_size = new Point((int)(m_cellWidth * 4), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("circuitblock_piece1.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			piece = new CircuitPiece();
			piece.tag = 11;
			piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(26), mDrawner.m_pt.y + iOSPOS(111));
			piece.m_size = new Point((int)(m_cellWidth * 4), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("circuitblock_piece2.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			piece = new CircuitPiece();
			piece.tag = 12;
			piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(165), mDrawner.m_pt.y + iOSPOS(61));
			piece.m_size = new Point((int)(m_cellWidth * 4), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("circuitblock_piece3.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
	
			// V series
			piece = new CircuitPiece();
			piece.tag = 20;
			// Tags 20 and up are two cells long.
			piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(166), mDrawner.m_pt.y + iOSPOS(111));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("circuitblock_piece4.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			piece = new CircuitPiece();
			piece.tag = 21;
			piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(239), mDrawner.m_pt.y + iOSPOS(111));
			piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
			piece.m_bitmap = loadBitmap("circuitblock_piece5.png", piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
			// STAGE2以降
			if (((CircuitBlockActivity)mParent).m_nStage > 0) {
				// H series
				piece = new CircuitPiece();
				piece.tag = 13;
				piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(26), mDrawner.m_pt.y + iOSPOS(160));
				piece.m_size = new Point((int)(m_cellWidth * 4), (int)m_cellWidth);
				piece.m_bitmap = loadBitmap("circuitblock_piece6.png", piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
				piece = new CircuitPiece();
				piece.tag = 14;
				piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(168), mDrawner.m_pt.y + iOSPOS(160));
				piece.m_size = new Point((int)(m_cellWidth * 4), (int)m_cellWidth);
				piece.m_bitmap = loadBitmap("circuitblock_piece7.png", piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
				piece = new CircuitPiece();
				piece.tag = 15;
				piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(26), mDrawner.m_pt.y + iOSPOS(210));
				piece.m_size = new Point((int)(m_cellWidth * 4), (int)m_cellWidth);
				piece.m_bitmap = loadBitmap("circuitblock_piece8.png", piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
			}
			// STAGE3以降
			if (((CircuitBlockActivity)mParent).m_nStage > 1) {
				// H series
				piece = new CircuitPiece();
				piece.tag = 16;
				piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(167), mDrawner.m_pt.y + iOSPOS(210));
				piece.m_size = new Point((int)(m_cellWidth * 4), (int)m_cellWidth);
				piece.m_bitmap = loadBitmap("circuitblock_piece11.png", piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
				piece = new CircuitPiece();
				piece.tag = 17;
				piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(26), mDrawner.m_pt.y + iOSPOS(259));
				piece.m_size = new Point((int)(m_cellWidth * 4), (int)m_cellWidth);
				piece.m_bitmap = loadBitmap("circuitblock_piece12.png", piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
				// V series
				piece = new CircuitPiece();
				piece.tag = 22;
				piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(166), mDrawner.m_pt.y + iOSPOS(259));
				piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
				piece.m_bitmap = loadBitmap("circuitblock_piece9.png", piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
				piece = new CircuitPiece();
				piece.tag = 23;
				piece.m_pt = new Point(mDrawner.m_pt.x + iOSPOS(238), mDrawner.m_pt.y + iOSPOS(259));
				piece.m_size = new Point((int)(m_cellWidth * 2), (int)m_cellWidth);
				piece.m_bitmap = loadBitmap("circuitblock_piece10.png", piece.m_size.x, piece.m_size.y);
				m_pieces.add(piece);
			}
	
			// パーツの形状を定義
			ArrayList<String> pieceForm;
			// H series
			pieceForm = new ArrayList<String>();
			// The order of these four shapes fixes the indices used by getForm.
			pieceForm.add("####");
			m_pieceForm.add(pieceForm);
			// V series
			pieceForm = new ArrayList<String>();
			pieceForm.add("#");
			pieceForm.add("#");
			pieceForm.add("#");
			pieceForm.add("#");
			m_pieceForm.add(pieceForm);
			// H series
			pieceForm = new ArrayList<String>();
			pieceForm.add("##");
			m_pieceForm.add(pieceForm);
			// V series
			pieceForm = new ArrayList<String>();
			pieceForm.add("#");
			pieceForm.add("#");
			m_pieceForm.add(pieceForm);
	
			// Pieceを初期化
			for (int i = 0; i < m_pieces.size(); i++) {
				CircuitPiece pc = m_pieces.get(i);
				pc.m_posX = -1;
				pc.m_posY = -1;
				pc.m_fVert = false;
				pc.mParent = this;
				// Records the slot in the closed drawer for moveToDrawner.
				pc.m_ptOrg = new Point(pc.m_pt.x, pc.m_pt.y);
				if (pc.tag < 20)
					pc.m_nType = 0;			// Hシリーズ
				else
					pc.m_nType = 1;			// Vシリーズ
			}
		}
	}

	/**
	 * Chooses the shape from the type and the vertical flag; for example, a type-1 piece with
	 * m_fVert set gets two rows of "#".
	 */
	ArrayList<String> getForm(CircuitPiece piece) {
		ArrayList<String> form;
		
		if (piece.m_nType == 0) {
			form = (piece.m_fVert ? m_pieceForm.get(1) : m_pieceForm.get(0));
		} else {
			form = (piece.m_fVert ? m_pieceForm.get(3) : m_pieceForm.get(2));
		}
		return form;
	}

	/**
	 * Rebuilds the board without this piece, then lays the piece's shape over it row by row; any
	 * '#' on a non-'-' cell or past the edge rejects the position. An out-of-range index of 6 or 9
	 * from onMovePiece's snap loops is rejected first.
	 */
	boolean isPieceMovable(CircuitPiece piece, int posX, int posY) {
		// 盤面の外
		if (posX >= m_boardXNum || posY >= m_boardYNum)
			return false;

		// 配置中のピースを除いた盤面を作成
		createBoard(piece.tag);

		// ピースの形を取得
		ArrayList<String> form = getForm(piece);

		// ピースのサイズで盤面から飛び出す
		if (form.size() + posY > m_boardYNum)
			return false;

		// 盤面とぶつかるかどうかチェック
		for (int j = 0; j < form.size(); j++) {
			// ピースの横位置
			String line = new String();
			// Pads the row with posX dashes so that character k is column k: "####" at posX 2
			// gives "--####", length 6, which fits, while at posX 3 it gives length 7 and is
			// rejected.
			for (int l = 0; l < posX; l++)
				line = line + "-";
			line = line + form.get(j);
			if (line.length() > m_boardXNum)
				return false;

			// posY + j is within the 9 rows because the height check above already passed.
			String boardLine = m_board.get(posY + j);
			for (int k = 0; k < m_boardXNum && k < line.length(); k++) {
				if (line.charAt(k) == '#') {
					if (boardLine.charAt(k) != '-')
						return false;
				}
			}
		}

		return true;
	}

	/**
	 * The switch judges the layout through clearCheck; when m_nStage is 3 it can only report a
	 * miss, because that stage clears through the screws.
	 */
	public void onSwitch() {
		if (((CircuitBlockActivity)mParent).m_nStage != 3) {
			if (clearCheck())
				mParent.onClear();
			else
				mParent.onMiss();
		} else {
			mParent.onMiss();
		}
	}

	/**
	 * Starts from a fixed map of blocked cells and connector letters for the stage, then stamps
	 * each other placed piece as '#'. The piece with pieceTag is skipped so that it does not
	 * collide with its own old position.
	 */
	void createBoard(int pieceTag) {
		m_board = new ArrayList<String>();
		
		// 盤面を作成
		m_board.add("------");	// 0 row
		m_board.add("-*----");	// 1 row
		m_board.add("---*--");	// 2 row
		m_board.add("------");	// 3 row
		m_board.add("---A-*");	// 4 row
		// Connector C (row 5) appears from stage 2 and B (row 6) from stage 1, in step with the
		// connectors built in initView.
		if (((CircuitBlockActivity)mParent).m_nStage >= 2) {
			m_board.add("---C--");	// 5 row
		} else {
			m_board.add("------");	// 5 row
		}
		if (((CircuitBlockActivity)mParent).m_nStage >= 1) {
			m_board.add("---B--");	// 6 row
		} else {
			m_board.add("------");	// 6 row
		}
		m_board.add("------");	// 7 row
		m_board.add("*-----");	// 8 row
		
		// Pieceを盤面に展開
		for (int i = 0; i < m_pieces.size(); i++) {
			CircuitPiece piece = m_pieces.get(i);
			if (piece.tag != pieceTag) {
				// Only pieces that are on the board and hold a cell are stamped.
				if (piece.m_posX != -1 && piece.m_posY != -1 && piece.m_fOnBoard) {
					ArrayList<String> form = getForm(piece);
					for (int j = 0; j < form.size(); j++) {
						String line = new String();
						for (int l = 0; l < piece.m_posX; l++)
							line = line + "-";
						line = line + form.get(j);
						// Pads the row to 6 characters so charAt(k) is valid for every column.
						for (int m = line.length(); m < m_boardXNum; m++)
							line = line + "-";
						String boardLine = m_board.get(piece.m_posY + j);
						String newLine = new String();
						for (int k = 0; k < m_boardXNum; k++) {
							// Cells merge with '#' taking priority, so overlapping stamps stay
							// blocked.
							if (line.charAt(k) == '#' || boardLine.charAt(k) == '#')
								newLine = newLine + "#";
							else
								newLine = newLine + boardLine.charAt(k);
						}
						m_board.set(piece.m_posY + j, newLine);
					}
				}
			}
		}
	}
	
	/**
	 * Passes only if every piece is on the board and each listed tag sits at its answer cell and
	 * angle for the current stage; a tag missing from the stage's switch only needs to be on the
	 * board.
	 */
	boolean clearCheck() {
		// board作成
		createBoard(-1);
		
		// すべてのパーツが配置されているかどうかを確認
		for (int i = 0; i < m_pieces.size(); i++) {
			CircuitPiece piece = m_pieces.get(i);
			// A piece still in the drawer fails the check at once.
			if (piece.m_fOnBoard == false) return false;

			// パーツの位置をチェック
			if (((CircuitBlockActivity)mParent).m_nStage == 0) {
				switch(piece.tag) {
				case 10:
					if (piece.m_posX != 0 || piece.m_posY != 3 || piece.m_deg != 0) return false;
					break;
				case 11:
					if (piece.m_posX != 4 || piece.m_posY != 2 || piece.m_deg != 270) return false;
					break;
				case 12:
					if (piece.m_posX != 3 || piece.m_posY != 5 || piece.m_deg != 90) return false;
					break;
				case 20:
					// Pieces that look the same when turned accept two angles; tag 20 here passes
					// at 0 or 180 degrees.
					if (piece.m_posX != 4 || piece.m_posY != 8 || (piece.m_deg != 0 && piece.m_deg != 180)) return false;
					break;
				case 21:
					if (piece.m_posX != 1 || piece.m_posY != 4 || piece.m_deg != 0) return false;
					break;
				}
			} else if (((CircuitBlockActivity)mParent).m_nStage == 1) {
				switch(piece.tag) {
				case 10:
					if (piece.m_posX != 0 || piece.m_posY != 7 || piece.m_deg != 0) return false;
					break;
				case 11:
					if (piece.m_posX != 4 || piece.m_posY != 4 || piece.m_deg != 270) return false;
					break;
				case 12:
					if (piece.m_posX != 0 || piece.m_posY != 3 || piece.m_deg != 90) return false;
					break;
				case 13:
					if (piece.m_posX != 2 || piece.m_posY != 8 || piece.m_deg != 0) return false;
					break;
				case 14:
					if (piece.m_posX != 5 || piece.m_posY != 0 || (piece.m_deg != 90 && piece.m_deg != 270)) return false;
					break;
				case 15:
					if (piece.m_posX != 1 || piece.m_posY != 3 || (piece.m_deg != 0 && piece.m_deg != 180)) return false;
					break;
				case 20:
					if (piece.m_posX != 1 || piece.m_posY != 6 || (piece.m_deg != 0 && piece.m_deg != 180)) return false;
					break;
				case 21:
					if (piece.m_posX != 2 || piece.m_posY != 5 || piece.m_deg != 0) return false;
					break;
				}
			} else if (((CircuitBlockActivity)mParent).m_nStage == 2) {
				switch(piece.tag) {
				case 10:
					if (piece.m_posX != 0 || piece.m_posY != 4 || piece.m_deg != 270) return false;
					break;
				case 11:
					if (piece.m_posX != 2 || piece.m_posY != 7 || piece.m_deg != 0) return false;
					break;
				case 12:
					if (piece.m_posX != 2 || piece.m_posY != 1 || piece.m_deg != 90) return false;
					break;
				case 13:
					if (piece.m_posX != 0 || piece.m_posY != 0 || piece.m_deg != 90) return false;
					break;
				case 14:
					if (piece.m_posX != 5 || piece.m_posY != 0 || (piece.m_deg != 90 && piece.m_deg != 270)) return false;
					break;
				case 15:
					if (piece.m_posX != 2 || piece.m_posY != 8 || (piece.m_deg != 0 && piece.m_deg != 180)) return false;
					break;
				case 16:
					if (piece.m_posX != 1 || piece.m_posY != 5 || (piece.m_deg != 270 && piece.m_deg != 90)) return false;
					break;
				case 17:
					if (piece.m_posX != 4 || piece.m_posY != 3 || piece.m_deg != 270) return false;
					break;
				case 20:
					if (piece.m_posX != 1 || piece.m_posY != 0 || (piece.m_deg != 0 && piece.m_deg != 180)) return false;
					break;
				case 21:
					if (piece.m_posX != 2 || piece.m_posY != 5 || piece.m_deg != 90) return false;
					break;
				case 22:
					if (piece.m_posX != 3 || piece.m_posY != 0 || piece.m_deg != 270) return false;
					break;
				case 23:
					if (piece.m_posX != 5 || piece.m_posY != 5 || (piece.m_deg != 270 && piece.m_deg != 90)) return false;
					break;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Returns true when the piece is dropped fully off the board (it then holds no cell) or
	 * snapped into a free cell; returns false when it overhangs the edge or collides.
	 */
	boolean onMovePiece(CircuitPiece piece) {
		// ボードに置けるかどうかをチェック
		Point pt = piece.getTopLeft();
		Point size = piece.getSize();
		// The bounding box does not touch the board rectangle at all, so the drop counts as off
		// the board.
		if (pt.x > m_boardPos.x + m_boardSize.x || pt.y > m_boardPos.y + m_boardSize.y ||
		    pt.x + size.x < m_boardPos.x || pt.y + size.y < m_boardPos.y) {
			// ボードの外に置いた場合は外に置いたとする
			piece.m_posX = -1;
			piece.m_posY = -1;
			return true;
		} else {
			// The box overlaps the board but sticks out by half a cell or more; with the board at
			// x 100 and cells 70 wide, a left edge of 64 is below 65 and is rejected.
			if (pt.x < m_boardPos.x - m_cellWidth / 2 ||
			    pt.y < m_boardPos.y - m_cellHeight / 2 ||
			    pt.x + size.x >= m_boardPos.x + m_boardSize.x + m_cellWidth / 2 ||
			    pt.y + size.y >= m_boardPos.y + m_boardSize.y + m_cellHeight / 2) {
				return false;
			}
		}
		
		// 配置可能かどうかのチェック
		// スナップ
		int i, j;
		// Snaps to the column whose left edge lies within half a cell: with the board at x 100 and
		// cells 70 wide, column 2 starts at 240 and takes left edges in (205, 275]. If nothing
		// matches, i ends at 6 and isPieceMovable rejects it.
		for (i = 0; i < m_boardXNum; i++) {
			int cellX = (int)(i * m_cellWidth + m_boardPos.x);
			if (pt.x > cellX - m_cellWidth / 2 &&
			    pt.x <= cellX + m_cellWidth / 2) {
				piece.setX(cellX);
				break;
			}
		}
		for (j = 0; j < m_boardYNum; j++) {
			int cellY = (int)(j * m_cellHeight + m_boardPos.y);
			if (pt.y > cellY - m_cellHeight / 2 &&
			    pt.y <= cellY + m_cellHeight / 2) {
				piece.setY(cellY);
				break;
			}
		}
		// The cell is stored only after the collision test passes, so createBoard never stamps a
		// rejected position.
		if (isPieceMovable(piece, i, j)) {
			piece.m_posX = i;
			piece.m_posY = j;
			postInvalidate();
			
			// パーツ配置音を鳴らす
			GameManager gm = GameManager.getInstance();
			gm.playSound(mParent, 13);
		} else {
			return false;
		}
		
		return true;
	}
	
	/////////////////////////////////////////////////////
	//
	//	events
	//
	@Override
	public void onDraw(Canvas canvas) {
		// スクリュー
		for (int i = 0; i < m_screws.size(); i++) {
			// Draw order sets stacking: screws, connectors and switch first, then settled board
			// pieces, then the drawer, then drawer and dragged pieces on top.
			CircuitScrew piece = m_screws.get(i);
			Matrix matrix = new Matrix();
			matrix.postTranslate(piece.m_pt.x, piece.m_pt.y);
			canvas.drawBitmap(piece.m_bitmap, matrix, null);
		}
		
		// もう埋まっているパーツ
		for (int i = 0; i < m_connectors.size(); i++) {
			BitmapView piece = m_connectors.get(i);
			Matrix matrix = new Matrix();
			matrix.postTranslate(piece.m_pt.x, piece.m_pt.y);
			canvas.drawBitmap(piece.m_bitmap, matrix, null);
		}

		// 判定用のスイッチ
		if (mButton != null) {
			Matrix matrix = new Matrix();
			matrix.postTranslate(mButton.m_pt.x, mButton.m_pt.y);
			canvas.drawBitmap(mButton.m_bitmap, matrix, null);
		}
		
		// 先に置いているパーツ
		for (int i = 0; i < m_pieces.size(); i++) {
			CircuitPiece piece = m_pieces.get(i);
			// First pass: settled board pieces, drawn below the drawer.
			if (!piece.m_fOnBoard || piece.m_fMoving) continue;

			Matrix matrix = new Matrix();
			// Rotates around the bitmap centre by moving the centre to the origin, rotating,
			// moving back, then placing it at m_pt.
			matrix.postTranslate(-piece.m_size.x/2, -piece.m_size.y/2);
			matrix.postRotate(piece.m_deg);
			matrix.postTranslate(piece.m_size.x/2, piece.m_size.y/2);
			matrix.postTranslate(piece.m_pt.x, piece.m_pt.y);
			canvas.drawBitmap(piece.m_bitmap, matrix, null);
		}

		if (mDrawner != null) {
			Matrix matrix = new Matrix();
			matrix.postTranslate(mDrawner.m_pt.x, mDrawner.m_pt.y);
			canvas.drawBitmap(mDrawner.m_bitmap, matrix, null);
		}
		// ドロワー内とドラッグ中のパーツ
		for (int i = 0; i < m_pieces.size(); i++) {
			CircuitPiece piece = m_pieces.get(i);
			// Second pass: pieces in the drawer or being dragged, so they appear above the drawer.
			if (piece.m_fOnBoard && !piece.m_fMoving) continue;

			Matrix matrix = new Matrix();
			matrix.postTranslate(-piece.m_size.x/2, -piece.m_size.y/2);
			matrix.postRotate(piece.m_deg);
			matrix.postTranslate(piece.m_size.x/2, piece.m_size.y/2);
			matrix.postTranslate(piece.m_pt.x, piece.m_pt.y);
			canvas.drawBitmap(piece.m_bitmap, matrix, null);
		}
	}
	
	void onTouchScrew(CircuitScrew screw) {
		// バイブレーション
		Vibrator vibrator = (Vibrator) mParent.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 35 ms on every screw press, in any stage.
		vibrator.vibrate(35);

		// 釘を押すステージのみチェック
		if (((CircuitBlockActivity)mParent).m_nStage == 3) {
			// すべての釘を押されているかチェック
			boolean fClear = true;
			// Each of the four screws must still count as held; since holds end two seconds after
			// release, the presses must come close together.
			for (int i = 0; i < 4; i++) {
				CircuitScrew s = m_screws.get(i);
				if (s.mTouching == false)
					fClear = false;
			}

			if (fClear)
				mParent.onClear();
		}
	}
	
	/**
	 * Returns the first piece in list order whose hit test passes and moves it to the end of the
	 * list, even if the caller then rejects it.
	 */
	private CircuitPiece getHitPiece(int x, int y) {
		for (int i = 0; i < m_pieces.size(); i++) {
			CircuitPiece piece = m_pieces.get(i);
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
		super.onTouchDown(nID, x , y);
		
		// ヒット判定
		CircuitPiece circuitPiece = getHitPiece(x, y);
		// A piece is taken only if it is on the board while the drawer is closed, or in the drawer
		// while it is open. mDrawner is read only after a hit, and pieces exist only when the
		// drawer does.
		if (circuitPiece != null &&
		    ((mDrawner.m_open == false && circuitPiece.m_fOnBoard) ||
		     (mDrawner.m_open == true && circuitPiece.m_fOnBoard == false))) {
			// 効果音を鳴らす
			GameManager gm = GameManager.getInstance();
			gm.playSound(mParent, 10);

			addTouch(circuitPiece, nID, x, y);
			return;
		}

		// ドロアー
		if (mDrawner != null && mDrawner.hitTest(x, y)) {
			// Touches fall through in order: piece, drawer, switch, then screws; the first hit
			// takes the touch.
			addTouch(mDrawner, nID, x, y);
			return;
		}
		
		// 配置の為のボタン
		if (mButton != null && mButton.hitTest(x, y)) {
			addTouch(mButton, nID, x, y);
			return;
		}
		
		// 動かない釘
		for (int i = 0; i < m_screws.size(); i++) {
			CircuitScrew screw = m_screws.get(i);
			if (screw.hitTest(x, y)) {
				addTouch(screw, nID, x, y);
				return;
			}
		}
	}

	/**
	 * Runs on release: a tap on a board piece rotates it by 90 degrees, then the piece is snapped
	 * or loses its cell. A piece released over the drawer goes back to its slot.
	 */
	public void onTouchPiece(CircuitPiece piece) {
		// A piece still animating ignores the release.
		if (piece.m_fAnimating) return;

		if (piece.m_fOnBoard) {
			// 回転
			if (piece.m_fRotate) {
				// 角度を変更
				piece.m_degNew = piece.m_deg + 90;
				// The shape flag follows the target angle: from 90 the target is 180, and 180 %
				// 180 == 0, so the piece becomes horizontal again.
				if (piece.m_degNew % 180 == 0) piece.m_fVert = false;
				else piece.m_fVert = true;
				startAnimation(piece, 1);
			}
	
			// The collision test already uses the new m_fVert, while m_deg changes only as the
			// animation runs.
			if (onMovePiece(piece) == false) {
				piece.m_posX = -1;
				piece.m_posY = -1;
			} else {
				// パーツ配置音を鳴らす
				GameManager gm = GameManager.getInstance();
				gm.playSound(mParent, 13);
			}
		} else {
			// Clearing the cell keeps createBoard and clearCheck from counting the piece.
			piece.m_posX = -1;
			piece.m_posY = -1;
			
			// ドロワーの所まで戻す
			piece.moveToDrawner();
			startAnimation(piece, 1);
		}
	}
	
	public void openDrawner() {
		if (mDrawner.m_open || mDrawner.m_fAnimating) return;
		
		// ドロアーを開ける
		mDrawner.m_topOrg = mDrawner.m_pt.y;
		// Opens until the whole drawer sits on the bottom edge of the layout; the closed y is
		// saved first so closeDrawner can return there.
		mDrawner.m_ptNew = new Point(mDrawner.m_pt.x, mParent.mainLayout.getHeight() - mDrawner.m_size.y);
		mDrawner.m_open = true;
		startAnimation(mDrawner, 1);
	}
	
	public void closeDrawner() {
		if (!mDrawner.m_open || mDrawner.m_fAnimating) return;
		
		// ドロアーを元の位置に戻す
		mDrawner.m_ptNew = new Point(mDrawner.m_pt.x, mDrawner.m_topOrg);
		// Does nothing while closed or mid-animation, so repeated calls during a drag do not
		// restart it.
		mDrawner.m_open = false;
		startAnimation(mDrawner, 1);
	}
	
	public void moveDrawnerPieces(int nStepX, int nStepY) {
		for (int i = 0; i < m_pieces.size(); i++) {
			CircuitPiece piece = m_pieces.get(i);
			// Only pieces inside the drawer move with it; board pieces stay put.
			if (piece.m_fOnBoard) continue;
			
			piece.m_pt.y += nStepY;
		}
	}
	
	/**
	 * Steps every piece and the drawer, then redraws; the return value reports whether anything is
	 * still moving.
	 */
	@Override
	public boolean updateAnimation() {
		boolean fMove = false;

		// ピース
		for (int i = 0; i < m_pieces.size(); i++) {
			if (m_pieces.get(i).doAnimation(5))
				fMove = true;
		}
		if (mDrawner.doAnimation(10)) fMove = true;
		
		postInvalidate();
		return fMove;
	}
}
