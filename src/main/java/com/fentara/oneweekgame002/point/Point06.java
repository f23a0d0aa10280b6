/*
 * Map point fixed at (897, 273); touching it adds point06 to GameManager's pointState and saves
 * preferences, then opens Scene06_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene06_0;

public class Point06 extends PointObject {

	
	@Override
	public Point getMapPoint()
	{
		return new Point(897, 273);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point06);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene06_0.class);
		return true;
	}
}
