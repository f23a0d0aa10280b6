/*
 * Holds one movable sprite: a bitmap with position, size, rotation and a vertical flag, plus touch
 * and animation state. getTopLeft and getSize give its on-screen box, swapping width and height
 * about the centre when m_fVert is set; hitTest and setX/setY build on them. doAnimation is meant
 * to be called repeatedly with a step size, moving m_deg, m_pt and m_size toward their targets and
 * reporting whether anything changed.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Bitmap;
import android.graphics.Point;

public class BitmapView {

	public Bitmap m_bitmap = null;
	public Point m_pt = null;
	/**
	 * Target position for doAnimation; null means no move is pending, and doAnimation resets it to
	 * null once nothing moves.
	 */
	public Point m_ptNew = null;
	
	public Point m_sizeOrg = null;
	public Point m_sizeNew = null;
	public Point m_size = null;
	
	public int tag = 0;
	public float m_deg = 0;
	public float m_degNew = 0;
	public boolean m_fVert = false;
	
	public int m_touchID = -1;
	public boolean m_fFirstMove = true;
	public Point m_ptTouch = null;
	/**
	 * Pixels a finger must travel from m_ptTouch, on either axis, before onTouchMove reports
	 * movement.
	 */
	public static final int mTouchBuffer = 10;
	public boolean m_fAnimating = false;
	
	public void cleanup() {
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
	}
	
	/**
	 * Half-open box test: the left and top edges hit, the right and bottom edges miss.
	 */
	public boolean hitTest(int x, int y) {
		Point pt = getTopLeft();
		Point size = getSize();
		
		if (x >= pt.x && x < pt.x + size.x &&
			y >= pt.y && y < pt.y + size.y) {
			return true;
		}
		return false;
	}
	
	/**
	 * When vertical, the box keeps the centre of m_pt and m_size but swaps its sides; e.g. m_pt
	 * (100,50) and m_size (40,20) give centre (120,60) and top-left (110,40).
	 */
	Point getTopLeft() {
		Point pt;
		
		if (!m_fVert) {
			pt = new Point(m_pt.x, m_pt.y);
		} else {
			int centerX = m_pt.x + m_size.x / 2;
			int centerY = m_pt.y + m_size.y / 2;
			
			pt = new Point(centerX - m_size.y / 2, centerY - m_size.x / 2);
		}
		
		return pt;
	}
	
	/**
	 * Uses the bitmap's own dimensions, not m_size, swapped when vertical.
	 */
	Point getSize() {
		Point size;
		
		if (!m_fVert) {
			size = new Point(m_bitmap.getWidth(), m_bitmap.getHeight());
		} else {
			size = new Point(m_bitmap.getHeight(), m_bitmap.getWidth());
		}
		
		return size;
	}
	
	/**
	 * For a vertical sprite this inverts getTopLeft's x: passing 110 with m_size (40,20) stores
	 * 110 + 10 - 20 = 100.
	 */
	void setX(int x) {
		if (!m_fVert) {
			m_pt.x = x;
		} else {
			m_pt.x = (x + m_size.y / 2) - m_size.x / 2;
		}
	}
	
	void setY(int y) {
		if (!m_fVert) {
			m_pt.y = y;
		} else {
			m_pt.y = (y + m_size.x / 2) - m_size.y / 2;
		}
	}
	
	public void onTouchDown(int x, int y) {
		m_fFirstMove = true;
		m_ptTouch = new Point(x, y);
	}
	
	/**
	 * Returns false until the finger first leaves the mTouchBuffer square around the down point,
	 * or always if no down point was recorded. After that, every move counts until the next
	 * onTouchDown.
	 */
	public boolean onTouchMove(int x ,int y) {
		boolean moved = true;

		if (m_fFirstMove) {
			if (m_ptTouch != null && (Math.abs(x - m_ptTouch.x) > mTouchBuffer ||
									   Math.abs(y - m_ptTouch.y) > mTouchBuffer)) {
					m_fFirstMove = false;
			} else {
				moved = false;
			}
		}

		return moved;
	}
	
	public void onTouchUp(int x, int y) {}
	public void onTouchCancel() {}
	
	/**
	 * Overridable hook that receives the step actually applied to m_pt; it does nothing here.
	 */
	public void moveBelongs(int nStepX, int nStepY) {}
	
	public boolean doAnimation(int nMoveStep) {
		boolean fMove = false;
		
		if (m_deg != m_degNew) {
			fMove = true;
			
			if (m_deg < m_degNew) {
				m_deg += nMoveStep;
				if (m_deg > m_degNew) {
					m_deg = m_degNew;
				}
			} else {
				m_deg -= nMoveStep;
				if (m_deg < m_degNew) {
					m_deg = m_degNew;
				}
			}
			
			if (m_deg == m_degNew) {
				// Once the angle is reached it is wrapped: 350 toward 360 with step 15 clamps to
				// 360, and then both values become 0.
				m_deg %= 360;
				m_degNew = m_deg;
			}
		}
		
		if (m_ptNew != null && (m_pt.x != m_ptNew.x || m_pt.y != m_ptNew.y)) {
			int nStepX = 0;
			if (m_pt.x < m_ptNew.x) {
				nStepX = nMoveStep;
				m_pt.x += nStepX;
				if (m_pt.x > m_ptNew.x) {
					// The step passed on is trimmed to the distance actually covered: moving from
					// x 95 to 100 with step 8 reports 5, not 8.
					nStepX -= m_pt.x - m_ptNew.x;
					m_pt.x = m_ptNew.x;
				}
			}
			else if (m_pt.x > m_ptNew.x) {
				nStepX = -nMoveStep;
				m_pt.x += nStepX;
				if (m_pt.x < m_ptNew.x) {
					nStepX += m_ptNew.x - m_pt.x;
					m_pt.x = m_ptNew.x;
				}
			}
			int nStepY = 0;
			if (m_pt.y < m_ptNew.y) {
				nStepY = nMoveStep;
				m_pt.y += nStepY;
				if (m_pt.y > m_ptNew.y) {
					nStepY -= m_pt.y - m_ptNew.y;
					m_pt.y = m_ptNew.y;
				}
			}
			else if (m_pt.y > m_ptNew.y) {
				nStepY = -nMoveStep;
				m_pt.y += nStepY;
				if (m_pt.y < m_ptNew.y) {
					nStepY += m_ptNew.y - m_pt.y;
					m_pt.y = m_ptNew.y;
				}
			}
			
			moveBelongs(nStepX, nStepY);
			fMove = true;
		}
		
		if (m_sizeNew != null && (m_size.x != m_sizeNew.x || m_size.y != m_sizeNew.y)) {
			
			if (m_size.x < m_sizeNew.x) {
				int nStepX = nMoveStep;
				m_size.x += nStepX;
				if (m_size.x > m_sizeNew.x) {
					int nBackX = nStepX - (m_size.x - m_sizeNew.x);
					m_size.x = m_sizeNew.x;
				}
			}
			else if (m_size.x > m_sizeNew.x) {
				int nStepX = -nMoveStep;
				m_size.x += nStepX;
				if (m_size.x < m_sizeNew.x) {
					int nBackX = nStepX + (m_sizeNew.x - m_size.x);
					m_size.x = m_sizeNew.x;
				}
			}
			
			if (m_size.y < m_sizeNew.y) {
				int nStepY = nMoveStep;
				m_size.y += nStepY;
				if (m_size.y > m_sizeNew.y) {
					int nBackY = nStepY - (m_size.y - m_sizeNew.y);
					m_size.y = m_sizeNew.y;
				}
			}
			else if (m_size.y > m_sizeNew.y) {
				int nStepY = -nMoveStep;
				m_size.y += nStepY;
				if (m_size.y < m_sizeNew.y) {
					int nBackY = nStepY + (m_sizeNew.y - m_size.y);
					m_size.y = m_sizeNew.y;
				}
			}
			
			fMove = true;
		}
		
		// True while the angle, position or size moved during this call; when none did, the
		// pending targets are cleared.
		m_fAnimating = fMove;
		
		if (!fMove) {
			m_ptNew = null;
			m_sizeNew = null;
		}
		
		return fMove;
	}
}
