/*
 * Map point fixed at (895, 69); touching it adds point02 to GameManager's pointState and saves
 * preferences, then opens Scene02_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene02_0;

public class Point02 extends PointObject {

	@Override
	public Point getMapPoint()
	{
		return new Point(895, 69);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point02);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene02_0.class);
		return true;
	}

}
