/*
 * Map point fixed at (1150, 505); touching it adds point09 to GameManager's pointState and saves
 * preferences, then opens Scene09_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene09_0;

public class Point09 extends PointObject {

	
	@Override
	public Point getMapPoint()
	{
		return new Point(1150, 505);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point09);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene09_0.class);
		return true;
	}

}
