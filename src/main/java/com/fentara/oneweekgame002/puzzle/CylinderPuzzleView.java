/*
 * Lets the player drag three cylinder tops on stretchable rods, and clears the puzzle when the
 * first and third sit at the bottom limit while the second sits at the top limit, all at once.
 * Each CylinderTopView limits its own drag, keeps its rod starting at its lower edge and calls
 * clearCheck after each move. A released cylinder animates back to its start, either at once or
 * after a 1.5 second hold at its limit.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CylinderPuzzleView extends PuzzleView {

	final static int TOP_CYLINDER = 162;
	final static int BOTTOM_ROD = 514;
	final static int top_height = 28;
	
	/**
	 * Drag limits: m_topY is where the middle cylinder stops going up, and m_bottomY is where the
	 * outer ones stop going down; clearCheck compares positions with these exact values.
	 */
	int m_topY, m_bottomY;
	BitmapView mRod1, mRod2, mRod3;
	CylinderTopView mCylinderTop1 = null, mCylinderTop2 = null , mCylinderTop3 = null;
	public boolean mClear = false;
	
	public CylinderPuzzleView(final PuzzleActivity parent) {
		super(parent);
		
		Point boardPos = parent.getBoardPos();
		m_topY = boardPos.y + DEVPOS(TOP_CYLINDER);
		// Subtracting one cylinder height keeps a cylinder parked at m_bottomY above the rods'
		// fixed lower end, which is m_bottomY + top_height.
		m_bottomY = boardPos.y + DEVPOS(BOTTOM_ROD) - iOSPOS(top_height);
		// Cylinders start halfway between the two limits, and the rods start one cylinder height
		// lower, directly under them.
		int rodY = m_topY + (m_bottomY - m_topY)/2 + iOSPOS(top_height);
		int cylinderY = rodY - iOSPOS(top_height);
		
		mRod1 = new BitmapView();
		mRod1.tag = 4;
		mRod1.m_pt = new Point(iOSPOS(42), rodY);
		mRod1.m_size = new Point(iOSPOS(30), m_bottomY - mRod1.m_pt.y + iOSPOS(top_height));
		// The bitmap is loaded at this size, and drawRod scales by the current size divided by
		// this one.
		mRod1.m_sizeOrg = new Point(mRod1.m_size.x, mRod1.m_size.y);
		mRod1.m_bitmap = loadBitmap("cylindet_rod.png", mRod1.m_size.x, mRod1.m_size.y);
		
		mRod2 = new BitmapView();
		mRod2.tag = 5;
		mRod2.m_pt = new Point(iOSPOS(144), rodY);
		mRod2.m_size = new Point(iOSPOS(30), m_bottomY - mRod2.m_pt.y + iOSPOS(top_height));
		mRod2.m_sizeOrg = new Point(mRod2.m_size.x, mRod2.m_size.y);
		mRod2.m_bitmap = loadBitmap("cylindet_rod.png", mRod2.m_size.x, mRod2.m_size.y);
		
		mRod3 = new BitmapView();
		mRod3.tag = 6;
		mRod3.m_pt = new Point(iOSPOS(245), rodY);
		mRod3.m_size = new Point(iOSPOS(30), m_bottomY - mRod3.m_pt.y + iOSPOS(top_height));
		mRod3.m_sizeOrg = new Point(mRod3.m_size.x, mRod3.m_size.y);
		mRod3.m_bitmap = loadBitmap("cylindet_rod.png", mRod3.m_size.x, mRod3.m_size.y);
		
		mCylinderTop1 = new CylinderTopView(this);
		mCylinderTop1.tag = 1;
		mCylinderTop1.m_pt = new Point(iOSPOS(21), cylinderY);
		mCylinderTop1.m_size = new Point(iOSPOS(73), iOSPOS(top_height));
		mCylinderTop1.m_bitmap = loadBitmap("cylindet_top.png", mCylinderTop1.m_size.x, mCylinderTop1.m_size.y);
		// The outer cylinders only move down to mBottom and the middle one only up to mTop;
		// mOrgTop is where each returns after release.
		mCylinderTop1.mMoveUp = false;
		mCylinderTop1.mBottom = m_bottomY;
		mCylinderTop1.mOrgTop = mCylinderTop1.m_pt.y;
		mCylinderTop1.m_rod = mRod1;
		
		mCylinderTop2 = new CylinderTopView(this);
		mCylinderTop2.tag = 2;
		mCylinderTop2.m_pt = new Point(iOSPOS(124), cylinderY);
		mCylinderTop2.m_size = new Point(iOSPOS(73), iOSPOS(top_height));
		mCylinderTop2.m_bitmap = loadBitmap("cylindet_top.png", mCylinderTop2.m_size.x, mCylinderTop2.m_size.y);
		mCylinderTop2.mMoveUp = true;
		mCylinderTop2.mTop= m_topY;
		mCylinderTop2.mOrgTop = mCylinderTop2.m_pt.y;
		mCylinderTop2.m_rod = mRod2;
		
		mCylinderTop3 = new CylinderTopView(this);
		mCylinderTop3.tag = 3;
		mCylinderTop3.m_pt = new Point(iOSPOS(225), cylinderY);
		mCylinderTop3.m_size = new Point(iOSPOS(73), iOSPOS(top_height));
		mCylinderTop3.m_bitmap = loadBitmap("cylindet_top.png", mCylinderTop3.m_size.x, mCylinderTop3.m_size.y);
		mCylinderTop3.mMoveUp = false;
		mCylinderTop3.mBottom = m_bottomY;
		mCylinderTop3.mOrgTop = mCylinderTop3.m_pt.y;
		mCylinderTop3.m_rod = mRod3;
	}
	
	@Override
	public void onDestroy() {
		mRod1.cleanup();
		mRod2.cleanup();
		mRod3.cleanup();
		mCylinderTop1.cleanup();
		mCylinderTop2.cleanup();
		mCylinderTop3.cleanup();
	}
	
	void drawRod(Canvas c, BitmapView rod) {
		Matrix matrix = new Matrix();
		// Stretches the loaded bitmap instead of reloading it: for example, loaded 200 px tall and
		// now 100 px gives a vertical scale of 0.5.
		matrix.postScale((float)rod.m_size.x / (float)rod.m_sizeOrg.x, (float)rod.m_size.y / (float)rod.m_sizeOrg.y);
		matrix.postTranslate(rod.m_pt.x, rod.m_pt.y);
		c.drawBitmap(rod.m_bitmap, matrix, null);
	}
	
	@Override
	public void onDraw(Canvas c) {
		drawRod(c, mRod1);
		drawRod(c, mRod2);
		drawRod(c, mRod3);
		drawBitmap(c, mCylinderTop1.m_bitmap, mCylinderTop1.m_pt.x, mCylinderTop1.m_pt.y);
		drawBitmap(c, mCylinderTop2.m_bitmap, mCylinderTop2.m_pt.x, mCylinderTop2.m_pt.y);
		drawBitmap(c, mCylinderTop3.m_bitmap, mCylinderTop3.m_pt.x, mCylinderTop3.m_pt.y);
	}

	void resizeRod(CylinderTopView cylinder, BitmapView rod) {
		rod.m_pt.y = cylinder.m_pt.y + cylinder.m_size.y;
		rod.m_size.y = m_bottomY + cylinder.m_size.y - cylinder.m_pt.y;
		invalidate();
	}
	
	void onMoveTop(CylinderTopView cylinder) {
		if(cylinder.tag == mCylinderTop1.tag) {
			resizeRod(cylinder, mRod1);
		} else if(cylinder.tag == mCylinderTop2.tag) {
			resizeRod(cylinder, mRod2);
		} else if(cylinder.tag == mCylinderTop3.tag) {
			resizeRod(cylinder, mRod3);
		}
		clearCheck();
	}
	
	private void clearCheck() {
		int pos1 = mCylinderTop1.m_pt.y;
		int pos2 = mCylinderTop2.m_pt.y; 
		int pos3 = mCylinderTop3.m_pt.y; 
		
		if(pos1 == m_bottomY && pos2 == m_topY && pos3 == m_bottomY) {
			mClear = true;
			// Dropping the active touches ends any drag in progress, and the mClear flag blocks
			// new ones.
			m_touchViews.clear();
			mParent.onClear();
		}
	}
	
	@Override
	public void onTouchDown(int nID, int x, int y) {
		super.onTouchDown(nID, x, y);
		
		if(!mClear) {
			if(mCylinderTop1.hitTest(x, y)) {
				addTouch(mCylinderTop1, nID, x, y);
			}
			if(mCylinderTop2.hitTest(x, y)) {
				addTouch(mCylinderTop2, nID, x, y);
			}
			if(mCylinderTop3.hitTest(x, y)) {
				addTouch(mCylinderTop3, nID, x, y);
			}
		}
	}
	
	@Override
	public boolean updateAnimation() {
		boolean fMove = false;
		
		if(!mClear) {
			// Each cylinder and its rod step together, and the result is true when any cylinder
			// moved this frame.
			if(mCylinderTop1.doAnimation(5)) {
				mRod1.doAnimation(5);
				fMove = true;
			}
			if(mCylinderTop2.doAnimation(5)) {
				mRod2.doAnimation(5);
				fMove = true;
			}
			if(mCylinderTop3.doAnimation(5)) {
				mRod3.doAnimation(5);
				fMove = true;
			}
			
			this.postInvalidate();
		}
		
		return fMove;
	}
	
	class CylinderTopView extends BitmapView {
		
		CylinderPuzzleView mParent;
		public Point startLocation = null;
		boolean mMoveUp;
		int mTop, mBottom, mOrgTop;
		BitmapView m_rod;
		Timer mTimer = null;
		Handler mHandler = new Handler();
		
		CylinderTopView(CylinderPuzzleView parent) {
			mParent = parent;
		}
		
		@Override
		public void cleanup() {
			cancelTimer();
			super.cleanup();
		}
		
		@Override
		public void onTouchDown(int x, int y) {
			// Grabbing a cylinder while it waits at a limit cancels its pending return.
			cancelTimer();
			super.onTouchDown(x, y);
			startLocation = new Point(m_pt.x, m_pt.y);
		}
		
		@Override
		public boolean onTouchMove(int x, int y) {
			boolean moved = false;
			if(super.onTouchMove(x, y)) {
				float diffY = y - startLocation.y;
				float newY = m_pt.y + diffY;
				
				if(mMoveUp) {
					// Only moves that stay above mOrgTop count. Example with mOrgTop 300, mTop 150
					// and y 200: a delta of -80 gives 120, which is snapped to 150, while a delta
					// of +120 gives 320 and leaves y at 200.
					if(newY < mOrgTop) {
						if(newY > mTop) {
							m_pt.y += diffY;
						} else {
							m_pt.y = mTop;
						}
					}
				} else {
					if(newY > mOrgTop) {
						if(newY < mBottom) {
							m_pt.y += diffY;
						} else {
							m_pt.y = mBottom;
						}
					}
				}
				startLocation.y = y;
				// The rod's lower end stays at m_bottomY + top_height while its top follows the
				// cylinder's lower edge.
				m_rod.m_pt.y = m_pt.y + m_size.y;
				m_rod.m_size.y = mParent.m_bottomY - m_rod.m_pt.y + iOSPOS(top_height);
				mParent.invalidate();
				// Because the check runs on every move, the three cylinders must be at their
				// limits at the same time.
				mParent.clearCheck();
				moved = true;
			}
			return moved;
		}
		

		@Override
		public void onTouchUp(int x, int y) {
			super.onTouchUp(x, y);
			
			// A cylinder released exactly at its limit stays there for 1500 ms before returning;
			// released anywhere else, it returns at once.
			if((mMoveUp && m_pt.y == mTop) || (!mMoveUp && m_pt.y == mBottom)) {
				mTimer = new Timer(true);
				mTimer.schedule(new TimerTask() {
	                @Override
	                public void run() {
	                    // The TimerTask runs on the daemon Timer thread, so the return is posted
	                    // through mHandler to the thread that created this view.
	                    mHandler.post(new Runnable() {
	                        public void run() {
	                    		cancelTimer();
	                    		backToOrg();
	                        }
	                    });
	                }
	            }, 1500);
			} else {
				backToOrg();
			}
		}
		
		@Override
		public void onTouchCancel() {
			super.onTouchCancel();
			backToOrg();
		}
		
		private void backToOrg() {
			// Sets the animation targets for the cylinder and its rod, using the same rod height
			// formula as onTouchMove, then hands the cylinder to the parent's animation.
			m_ptNew = new Point(m_pt.x, mOrgTop);
			m_rod.m_ptNew = new Point(m_rod.m_pt.x, m_ptNew.y + m_size.y);
			m_rod.m_sizeNew = new Point(m_rod.m_size.x,mParent.m_bottomY - m_rod.m_ptNew.y + iOSPOS(top_height));
			m_rod.m_fAnimating = true;
			mParent.startAnimation(this, 3);
		}
		
		public void cancelTimer() {
			if (mTimer != null) {
	            mTimer.cancel();
	            mTimer = null;
	        }
		}
	}
	
}
