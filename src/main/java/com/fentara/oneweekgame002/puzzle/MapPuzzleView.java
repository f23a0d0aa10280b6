/*
 * Draws a twelve-station map puzzle in which the player taps stations one after another to lay a
 * route that leaves the first station and returns to it. The constructor places the stations using
 * coordinates on a 768-unit design grid, scaled by MAPPOS, and builds an adjacency table indexed
 * by tag minus one. A touch that lands on a station is registered in onTouchDown. On release,
 * MapPoint.onTouchUp calls onTouchPoint, which plays a sound and hands the station to makePeer.
 * makePeer checks the step against the adjacency table, appends a rotated line sprite for onDraw
 * and, on returning to the start, reports clear or miss to the parent. m_piecePrev, the visited
 * flags and m_lines carry the route between taps, and onReset clears them.
 */
package com.fentara.oneweekgame002.puzzle;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

@SuppressLint({ "UseValueOf", "DrawAllocation" })
public class MapPuzzleView extends PuzzleView
{
	// A station on the map. m_bitmap is drawn while it is unvisited and m_bitmapOn once m_attended
	// is set; releasing a touch on it forwards the station to the owning view.
	public class MapPoint extends BitmapView
	{
		MapPuzzleView mParent = null;

		public Bitmap m_bitmapOn = null;
		public boolean m_attended = false;		// 経由したか否か
		MapPoint(MapPuzzleView parent)
		{
			mParent = parent;
		}
		@Override
		public void onTouchUp(int x, int y)
		{
			// Base release handling runs first, then the release is turned into a route step
			// through onTouchPoint.
			super.onTouchUp(x, y);

			mParent.onTouchPoint(this);
		}

		@Override
		public void cleanup()
		{
			super.cleanup();

			// This subclass recycles its extra on-state bitmap and nulls the field, so a second
			// cleanup skips it.
			if (m_bitmapOn != null) {
				m_bitmapOn.recycle();
				m_bitmapOn = null;
			}
		}
	}
	// A route segment sprite. m_centerPt is the midpoint between the two station centres, and
	// onDraw rotates the bitmap about that point.
	public class MapLine extends BitmapView
	{
		public Point m_centerPt;
	}


	// Number of stations. makePeer uses POINT_NUM - 1 as the segment count needed to finish, and
	// POINT_NUM / 2 to detect tag 10 being entered as the seventh segment.
	static final int POINT_NUM = 12;
	// Station sprite edge in design units, before MAPPOS scaling.
	static final int POINT_SIZE = 97;
	// Scales a value on a design grid where the board is 768 units wide into pixels, truncating
	// toward zero; for example, on a 1536-pixel-wide board MAPPOS(97) is 194. mParent.m_boardSize
	// must already be set when the constructor calls this.
	public int MAPPOS(float dp)
	{
		return (int)((mParent.m_boardSize.x / 768.0f) * dp);
	}


	private ArrayList<MapPoint> m_pieces = new ArrayList<MapPoint>();
	private ArrayList<MapLine> m_lines = new ArrayList<MapLine>();
	private MapPoint m_piecePrev;			// 直前に辿った駅
	// Set when station tag 10 is entered as the seventh segment; while it is true, a route that
	// otherwise ends correctly still counts as a miss.
	boolean m_jyosuiMiss = false;

	public MapPuzzleView(PuzzleActivity parent)
	{
		super(parent);

		m_jyosuiMiss = false;

		// ノードを配置する
		// 吉
		MapPoint piece = new MapPoint(this);
		piece.tag = 1;
		// m_pt is the top-left corner: the design centre (81, 470) minus half the scaled sprite
		// size.
		piece.m_pt = new Point(MAPPOS(81) - MAPPOS(POINT_SIZE)/2, MAPPOS(470) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		// The start station begins visited, clearLines never unmarks it, and it is the first
		// anchor of the route.
		piece.m_attended = true;
		m_pieces.add(piece);
		m_piecePrev = piece;
		// 駒込
		piece = new MapPoint(this);
		piece.tag = 2;
		piece.m_pt = new Point(MAPPOS(185) - MAPPOS(POINT_SIZE)/2, MAPPOS(266) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 市場
		piece = new MapPoint(this);
		piece.tag = 3;
		piece.m_pt = new Point(MAPPOS(340) - MAPPOS(POINT_SIZE)/2, MAPPOS(338) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 御徒町
		piece = new MapPoint(this);
		piece.tag = 4;
		piece.m_pt = new Point(MAPPOS(581) - MAPPOS(POINT_SIZE)/2, MAPPOS(456) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 岡地
		piece = new MapPoint(this);
		piece.tag = 5;
		piece.m_pt = new Point(MAPPOS(398) - MAPPOS(POINT_SIZE)/2, MAPPOS(562) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 代々木岡
		piece = new MapPoint(this);
		piece.tag = 6;
		piece.m_pt = new Point(MAPPOS(262) - MAPPOS(POINT_SIZE)/2, MAPPOS(671) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 木歌前
		piece = new MapPoint(this);
		piece.tag = 7;
		piece.m_pt = new Point(MAPPOS(687) - MAPPOS(POINT_SIZE)/2, MAPPOS(653) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 錦糸前
		piece = new MapPoint(this);
		piece.tag = 8;
		piece.m_pt = new Point(MAPPOS(673) - MAPPOS(POINT_SIZE)/2, MAPPOS(311) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// どんどん焼き横丁
		piece = new MapPoint(this);
		piece.tag = 9;
		piece.m_pt = new Point(MAPPOS(522) - MAPPOS(POINT_SIZE)/2, MAPPOS(93) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 上水
		piece = new MapPoint(this);
		piece.tag = 10;
		piece.m_pt = new Point(MAPPOS(521) - MAPPOS(POINT_SIZE)/2, MAPPOS(275) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 新田
		piece = new MapPoint(this);
		piece.tag = 11;
		piece.m_pt = new Point(MAPPOS(262) - MAPPOS(POINT_SIZE)/2, MAPPOS(62) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);
		// 亀戸
		piece = new MapPoint(this);
		piece.tag = 12;
		piece.m_pt = new Point(MAPPOS(68) - MAPPOS(POINT_SIZE)/2, MAPPOS(121) - MAPPOS(POINT_SIZE)/2);
		piece.m_size = new Point(MAPPOS(POINT_SIZE), MAPPOS(POINT_SIZE));
		piece.m_bitmap = loadBitmap("mappoint.png", piece.m_size.x, piece.m_size.y);
		piece.m_bitmapOn = loadBitmap("mappoint2.png", piece.m_size.x, piece.m_size.y);
		m_pieces.add(piece);

		// パスを作成
		m_availablePath = new ArrayList<ArrayList<Integer>>();
		ArrayList<Integer> path = new ArrayList<Integer>();
		// 吉
		path.add(new Integer(1));
		path.add(new Integer(2));
		path.add(new Integer(4));
		path.add(new Integer(11));
		m_availablePath.add(path);
		// 駒込
		path = new ArrayList<Integer>();
		path.add(new Integer(0));
		path.add(new Integer(2));
		path.add(new Integer(10));
		path.add(new Integer(11));
		m_availablePath.add(path);
		// 市場
		path = new ArrayList<Integer>();
		path.add(new Integer(0));
		path.add(new Integer(1));
		path.add(new Integer(3));
		path.add(new Integer(4));
		path.add(new Integer(9));
		m_availablePath.add(path);
		// 御徒町
		path = new ArrayList<Integer>();
		path.add(new Integer(2));
		path.add(new Integer(4));
		path.add(new Integer(6));
		path.add(new Integer(9));
		m_availablePath.add(path);
		// 岡地
		path = new ArrayList<Integer>();
		path.add(new Integer(0));
		path.add(new Integer(2));
		path.add(new Integer(3));
		path.add(new Integer(5));
		path.add(new Integer(6));
		m_availablePath.add(path);
		// 代々木岡
		path = new ArrayList<Integer>();
		path.add(new Integer(4));
		path.add(new Integer(6));
		m_availablePath.add(path);
		// 木歌前
		path = new ArrayList<Integer>();
		path.add(new Integer(3));
		path.add(new Integer(4));
		path.add(new Integer(5));
		path.add(new Integer(7));
		m_availablePath.add(path);
		// 錦糸前
		path = new ArrayList<Integer>();
		path.add(new Integer(6));
		path.add(new Integer(8));
		path.add(new Integer(9));
		m_availablePath.add(path);
		// どんどん焼き横丁
		path = new ArrayList<Integer>();
		path.add(new Integer(7));
		path.add(new Integer(9));
		path.add(new Integer(10));
		m_availablePath.add(path);
		// 上水
		path = new ArrayList<Integer>();
		path.add(new Integer(2));
		path.add(new Integer(3));
		path.add(new Integer(7));
		path.add(new Integer(8));
		path.add(new Integer(10));
		m_availablePath.add(path);
		// 新田
		path = new ArrayList<Integer>();
		path.add(new Integer(1));
		path.add(new Integer(8));
		path.add(new Integer(9));
		path.add(new Integer(11));
		m_availablePath.add(path);
		// 亀戸
		path = new ArrayList<Integer>();
		path.add(new Integer(0));
		path.add(new Integer(1));
		path.add(new Integer(10));
		m_availablePath.add(path);
	}

	// Adjacency table filled by the constructor and read by makePeer.
	private ArrayList<ArrayList<Integer>> m_availablePath;

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		int i;
		// Line and station bitmaps are released through each sprite's cleanup.
		for(i = 0; i < m_lines.size(); i++) {
			MapLine line = m_lines.get(i);
			line.cleanup();
		}

		for(i = 0; i < m_pieces.size(); i++) {
			MapPoint piece = m_pieces.get(i);
			piece.cleanup();
		}
	}

	@Override
	public void onDraw(Canvas c)
	{
		// ライン
		int i;
		// Lines are drawn before stations so the station sprites cover the line ends.
		for(i = 0; i < m_lines.size(); i++) {
			MapLine line = m_lines.get(i);
			// Centres the bitmap on the origin, rotates it by m_deg about that centre, then moves
			// it to the segment midpoint.
			Matrix matrix = new Matrix();
			matrix.postTranslate(-line.m_size.x/2, -line.m_size.y/2);
			matrix.postRotate(line.m_deg);
			matrix.postTranslate(line.m_centerPt.x, line.m_centerPt.y);
			c.drawBitmap(line.m_bitmap, matrix, null);
		}

		for(i = 0; i < m_pieces.size(); i++) {
			MapPoint piece = m_pieces.get(i);
			// Visited stations, including the start, are drawn with the on-state bitmap.
			if(piece.m_attended) {
				drawBitmap(c, piece.m_bitmapOn, piece.m_pt.x, piece.m_pt.y);
			}
			else {
				drawBitmap(c, piece.m_bitmap, piece.m_pt.x, piece.m_pt.y);
			}
		}
	}

	void clearLines()
	{
		// ライン
		if(m_lines != null) {
			m_lines.clear();
		}
		// Starts at index 1 so the start station keeps its visited flag and its on-state sprite.
		for(int i = 1; i < m_pieces.size(); i++) {
			MapPoint piece = m_pieces.get(i);
			piece.m_attended = false;
		}
		invalidate();
	}

	// Returns the puzzle to its starting state: no segments, only the start visited, the route
	// anchored at the start, and the tag-10 flag cleared. makePeer calls this after every miss.
	public void onReset()
	{
		clearLines();
		m_piecePrev = m_pieces.get(0);
		m_jyosuiMiss = false;
	}

	void makePeer(MapPoint piece)
	{
		if(m_piecePrev != null) {
			// 直前の駅に繋げれる駅か否かをチェック
			boolean fAvailable = false;
			// Looks up the previous station's neighbours. A tap is accepted when the tapped
			// station's index appears in that list and the station is unvisited; the start (tag 1)
			// is exempt from the visited check so the route can close on it.
			ArrayList<Integer> path = m_availablePath.get(m_piecePrev.tag - 1);
			for(int i = 0; i < path.size(); i++) {
				Integer num = path.get(i);
				if(num.intValue() == piece.tag - 1) {
					if(piece.m_attended && piece.tag != 1) {
						// もう辿っていたらDenial
					}
					else {
						fAvailable = true;
						break;
					}
				}
			}

			if(fAvailable) {
				Point ptSrc = new Point(m_piecePrev.m_pt.x, m_piecePrev.m_pt.y);
				Point ptDst = new Point(piece.m_pt.x, piece.m_pt.y);
				// Both top-left corners are turned into sprite centres so the line joins the
				// middles of the two stations.
				Point ptCenter = new Point(ptSrc.x + MAPPOS(POINT_SIZE)/2, ptSrc.y + MAPPOS(POINT_SIZE)/2);
				Point ptCenter2 = new Point(ptDst.x + MAPPOS(POINT_SIZE)/2, ptDst.y + MAPPOS(POINT_SIZE)/2);
				// ２点間の長さを計算
				double len = Math.sqrt(Math.pow(ptCenter2.x - ptCenter.x, 2.0) + Math.pow(ptCenter2.y - ptCenter.y, 2.0));
				// ２点間の角度を計算
				double rad = Math.atan2((double)(ptCenter.y - ptCenter2.y), (double)(ptCenter.x - ptCenter2.x));

				MapLine line = new MapLine();
				line.m_pt = new Point(ptCenter.x, ptCenter.y);
				// The bitmap is MAPPOS(25) wide and as tall as the distance between the centres,
				// so once rotated it spans from one station to the other.
				line.m_size = new Point(MAPPOS(25), (int)len);
				line.m_bitmap = loadBitmap("map_line.png", line.m_size.x, line.m_size.y);
				// atan2 gives the direction from destination to source, and adding 90 degrees
				// turns the upright bitmap onto that direction. For example, from centre (0,0) to
				// (0,100) gives -90 + 90 = 0, so the bitmap stays upright; to (100,0) gives 180 +
				// 90 = 270, a horizontal line.
				line.m_deg = (float)(180.0 / Math.PI * rad) + 90.0f;
				line.m_centerPt = new Point(ptCenter.x + (ptCenter2.x - ptCenter.x) / 2, ptCenter.y + (ptCenter2.y - ptCenter.y) / 2);

				// Checked before the new segment is added, so it fires when tag 10 is entered
				// while six segments already exist.
				if(piece.tag == 10 && m_lines.size() == POINT_NUM / 2) {
					m_jyosuiMiss = true;			// 上水を無視して12駅辿ってもMissになる
				}
				m_lines.add(line);
				postInvalidate();

				// Any station other than the start becomes the new anchor and is marked visited,
				// so it cannot be entered again.
				if(piece.tag != 1) {
					m_piecePrev = piece;
					piece.m_attended = true;
				}
				else {
					// 終点
					MapPoint kichi = m_pieces.get(8);		// 嘘の吉
					// Success needs eleven segments, which means ten distinct stations between
					// leaving and re-entering the start, with index 8 (tag 9) still unvisited.
					// Together these mean every station except tag 9 was visited exactly once.
					// Returning to the start any earlier, or after visiting tag 9, is a miss.
					if(kichi.m_attended != true && m_lines.size() == POINT_NUM - 1) {
						if(m_jyosuiMiss != true) {
							// 最短経路できた
							mParent.onClear();
						}
						else {
							// 最短ではない(＝12駅は辿った)
							mParent.onMiss();
							// The route is wiped after the miss is reported, so the next tap
							// starts again from the start station.
							onReset();
						}
					}
					else {
						// 失敗
						mParent.onMiss();
						onReset();
					}
				}
			}
		}
	}

	// Returns the first station, in list order, whose hitTest contains the point, or null when the
	// touch misses every station.
	private MapPoint getHitPiece(int x, int y)
	{
		for(int i = 0; i < m_pieces.size(); i++) {
			MapPoint point = m_pieces.get(i);
			if(point.hitTest(x, y)) {
				return point;
			}
		}
		return null;
	}

	// Only touches that begin on a station are registered with addTouch; anywhere else, only the
	// base handling runs.
	public void onTouchDown(int nID, int x, int y)
	{
		super.onTouchDown(nID, x, y);

		MapPoint piece = getHitPiece(x, y);
		if(piece != null) {
			addTouch(piece, nID, x, y);
		}
	}

	// Called from MapPoint.onTouchUp with the released station. The sound plays on every release,
	// whether or not makePeer accepts the step.
	public void onTouchPoint(MapPoint piece)
	{
		// 指が離されたPointに対しての【接続】判定
		GameManager gm = GameManager.getInstance();
		gm.playSound(mParent, 19);
		makePeer(piece);
	}
}
