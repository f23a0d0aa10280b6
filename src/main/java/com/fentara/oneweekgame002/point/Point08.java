/*
 * Map point fixed at (226, 295); touching it adds point08 to GameManager's pointState and saves
 * preferences, then opens Scene08_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene08_0;

public class Point08 extends PointObject {

	
	@Override
	public Point getMapPoint()
	{
		return new Point(226, 295);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point08);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene08_0.class);
		return true;
	}
	
}
