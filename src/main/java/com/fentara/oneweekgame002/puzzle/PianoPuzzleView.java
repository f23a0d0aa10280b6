/*
 * Draws a vertical stack of ten piano keys, plays a note for each key pressed and judges the order
 * of the presses. A touch down that lands on a key registers the touch with addTouch, plays the
 * note for the key's tag and appends that tag to m_push. PianoKey sets m_on on its own touch down
 * and clears it on touch up, which decides the image onDraw paints, and its touch up calls
 * onReleaseKey to judge the attempt through the activity's onClear or onMiss. A single MediaPlayer
 * is shared, so each new note replaces the one before it.
 */
package com.fentara.oneweekgame002.puzzle;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;

import com.fentara.oneweekgame002.GameManager;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("UseValueOf")
public class PianoPuzzleView extends PuzzleView {
	/**
	 * Number of rows the board height is divided into; the constructor builds its keys with a
	 * literal 10, so the two values have to agree.
	 */
	static final int BOARD_HEIGHT = 10;

	/**
	 * Pixel size of the key artwork; only the ratio of the two is used, to derive a key's width
	 * from its height.
	 */
	float pianoKeyWidthOrg = 372.0f;
	float pianoKeyHeightOrg = 85.0f;
	
	/**
	 * One key, with m_bitmap as its released image and m_bitmapOn as its pressed image.
	 */
	public class PianoKey extends BitmapView {
		public Bitmap m_bitmapOn = null;
		public boolean m_on = false;
		PianoPuzzleView mParent;
		PianoKey(PianoPuzzleView parent)
		{
			mParent = parent;
		}
		@Override
		public void onTouchDown(int x, int y)
		{
			super.onTouchDown(x, y);
			m_on = true;
			mParent.postInvalidate();
		}
		@Override
		public void onTouchUp(int x, int y)
		{
			super.onTouchUp(x, y);
			m_on = false;
			mParent.postInvalidate();
			mParent.onReleaseKey(this);
		}
		@Override
		public void cleanup() {
			super.cleanup();
			// The pressed image is a field of this class, so it is recycled here after the base
			// cleanup has run.
			if(m_bitmapOn != null) {
				m_bitmapOn.recycle();
				m_bitmapOn = null;
			}
		}
	}

	public Point m_boardSize;
	public Point m_boardPos;
	private ArrayList<PianoKey> m_pieces;
	float m_keyHeight;
	float m_keyWidth;
	private MediaPlayer m_soundPlayer;

	public PianoPuzzleView(PuzzleActivity parent) {
		super(parent);

		Point boardPos = parent.getBoardPos();
		Point boardSize = parent.getBoardSize();

		mBackScale = boardSize.y / 912.0f;

		m_boardPos = new Point(boardPos.x + DEVPOS(9), boardPos.y + DEVPOS(6));
		m_boardSize = new Point(boardSize.x-DEVPOS(9), boardSize.y-DEVPOS(5));
		m_pieces = new ArrayList<PianoKey>();

		// Each row gets a tenth of the board height minus a gap of DEVPOS(6), and the placement
		// below adds that gap back as spacing; with a board 1000 high and a gap of 6, keys are 94
		// high at offsets 0, 100, ... 900, and the last key ends at 994.
		m_keyHeight = m_boardSize.y/(float)BOARD_HEIGHT - DEVPOS(6);
		// The width keeps the artwork's aspect ratio: a key 94 high is about 94 × 372 / 85 ≈ 411
		// wide.
		m_keyWidth = m_keyHeight * (pianoKeyWidthOrg/pianoKeyHeightOrg);
		for(int i=0; i<10; i++) {
			PianoKey piece = new PianoKey(this);
			piece.tag = i+1;

			piece.m_pt = new Point(m_boardPos.x, (int)(m_boardPos.y + (m_keyHeight+DEVPOS(6))*i));
			piece.m_size = new Point((int)m_keyWidth, (int)m_keyHeight);
			String strOff = null;
			String strOn = null;
			// Keys of the same shape share one off/pushed image pair, and every tag from 1 to 10
			// has a case here.
			switch(i+1) {
			case 1:
			case 4:
			case 8:
				strOff = new String("pianooff1.png");
				strOn = new String("pianopush1.png");
				break;
			case 2:
			case 9:
				strOff = new String("pianooff2.png");
				strOn = new String("pianopush2.png");
				break;
			case 3:
			case 7:
			case 10:
				strOff = new String("pianooff3.png");
				strOn = new String("pianopush3.png");
				break;
			case 5:
				strOff = new String("pianooff4.png");
				strOn = new String("pianopush4.png");
				break;
			case 6:
				strOff = new String("pianooff5.png");
				strOn = new String("pianopush5.png");
				break;
			}
			piece.m_bitmap =  loadBitmap(strOff, piece.m_size.x, piece.m_size.y);
			piece.m_bitmapOn =  loadBitmap(strOn, piece.m_size.x, piece.m_size.y);
			m_pieces.add(piece);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each key recycles both of its bitmaps, then the shared player is released and cleared.
		for(int i=0; i<m_pieces.size(); i++) {
			PianoKey piece = m_pieces.get(i);
			piece.cleanup();
		}
		if(m_soundPlayer != null) {
			m_soundPlayer.release();
			m_soundPlayer = null;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		for(int i=0; i<m_pieces.size(); i++) {
			PianoKey piece = m_pieces.get(i);
			// m_on is set and cleared by the key's own touch handlers, which decides whether the
			// pressed or released image is drawn.
			if(piece.m_on) {
				drawBitmap(canvas, piece.m_bitmapOn, piece.m_pt.x, piece.m_pt.y);
			}
			else {
				drawBitmap(canvas, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y);
			}
		}
	}

	/**
	 * Returns the list index of the key with the given tag, or -1 if there is none; tags are
	 * assigned as index + 1, so tag 3 gives 2.
	 */
	int getFormIndex(int tag)
	{
		for(int i=0; i<m_pieces.size(); i++) {
			PianoKey piece = m_pieces.get(i);
			if(piece.tag == tag) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first key in list order whose hitTest accepts the point, or null.
	 */
	private PianoKey getHitPiece(int x, int y)
	{
		for(int i=0; i<m_pieces.size(); i++) {
			PianoKey piece = m_pieces.get(i);
			if(piece.hitTest(x, y)) {
				return piece;
			}
		}
		return null;
	}

	/**
	 * Maps tags 1 to 10 to the note files c2 up to e3; any other tag, or sound turned off in
	 * GameManager, plays nothing.
	 */
	void playSound(int tag) {
		GameManager gm = GameManager.getInstance();
		if(gm.disableSound) {
			return;
		}
		String strSound;
		switch(tag) {
		case 1:
			strSound = new String("c2");
			break;
		case 2:
			strSound = new String("d2");
			break;
		case 3:
			strSound = new String("e2");
			break;
		case 4:
			strSound = new String("f2");
			break;
		case 5:
			strSound = new String("g2");
			break;
		case 6:
			strSound = new String("a2");
			break;
		case 7:
			strSound = new String("b2");
			break;
		case 8:
			strSound = new String("c3");
			break;
		case 9:
			strSound = new String("d3");
			break;
		case 10:
			strSound = new String("e3");
			break;
		default:
			return;
		}
		// Only one note sounds at a time: the previous player is stopped and released before a new
		// one is created.
		if(m_soundPlayer != null) {
			m_soundPlayer.stop();
			m_soundPlayer.release();
			m_soundPlayer = null;
		}
		try {
			AssetFileDescriptor afd = mParent.getAssets().openFd("gamedata/sound/piano/" + strSound + ".m4a");
			m_soundPlayer = new MediaPlayer();

			m_soundPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			m_soundPlayer.prepare();
			// mSoundLevel is treated as a percentage: a level of 50 gives a volume of 0.5 on both
			// channels.
			m_soundPlayer.setVolume((float) gm.mSoundLevel / 100.0f, (float) gm.mSoundLevel / 100.0f);
			m_soundPlayer.setLooping(false);
			m_soundPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tags pressed during the current attempt, in press order.
	 */
	private ArrayList<Integer> m_push;
	@Override
	public void onTouchDown(int nID, int x, int y)
	{
		super.onTouchDown(nID, x, y);
		PianoKey piece = getHitPiece(x, y);
		// Touches outside every key are ignored and don't count toward the attempt.
		if(piece != null) {
			addTouch(piece, nID, x, y);
			playSound(piece.tag);
			// Created lazily and set back to null once an attempt is judged, so each attempt
			// starts from an empty list.
			if(m_push == null) {
				m_push = new ArrayList<Integer>();
			}
			Integer push = new Integer(piece.tag);
			m_push.add(push);
		}
	}
	void onReleaseKey(PianoKey piece)
	{
		// m_push is null when a key held through a judged attempt is released. Three or more
		// presses are judged; only exactly f2, b2, d2 clears.
		if(m_push != null && m_push.size() >= 3) {
			// Example: presses 4, 7, 2 clear the puzzle; presses 4, 7, 3 count as a miss on the
			// first release after the third press, and the list is dropped so the next press
			// starts a new attempt.
			if(m_push.size() == 3 && m_push.get(0) == 4 && m_push.get(1) == 7 && m_push.get(2) == 2) {
				mParent.onClear();
				m_push = null;
			}
			else {
				mParent.onMiss();
				m_push.clear();
				m_push = null;
			}
		}
	}
}
