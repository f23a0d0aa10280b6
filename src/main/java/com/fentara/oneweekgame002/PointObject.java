/*
 * Map point: a position (null hides it), a tap action, and the hosting MapActivity.
 */
package com.fentara.oneweekgame002;

import android.content.Context;
import android.graphics.Point;

public abstract class PointObject {
	public MapActivity m_parent;
	
	abstract  public boolean onTouchAction(Context context);
	abstract  public Point getMapPoint();
}
