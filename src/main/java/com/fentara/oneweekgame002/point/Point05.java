/*
 * Map point fixed at (480, 88); touching it adds point05 to GameManager's pointState and saves
 * preferences, then opens Scene05_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene05_0;

public class Point05 extends PointObject {

	@Override
	public Point getMapPoint()
	{
		return new Point(480, 88);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point05);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene05_0.class);
		return true;
	}
}
