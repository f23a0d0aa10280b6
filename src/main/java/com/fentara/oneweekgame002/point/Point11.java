/*
 * Map point fixed at (90, 502); touching it adds point11 to GameManager's pointState and saves
 * preferences, then opens Scene11_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene11_0;

public class Point11 extends PointObject {

	
	@Override
	public Point getMapPoint()
	{
		return new Point(90, 502);	
	}	
		
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point11);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene11_0.class);
		return true;
	}

}
