/*
 * Map point fixed at (93, 61); touching it adds point03 to GameManager's pointState and saves
 * preferences, then opens Scene03_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene03_0;

public class Point03 extends PointObject {
	@Override
	public Point getMapPoint()
	{
		
		return new Point(93, 61);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point03);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene03_0.class);
		return true;
	}

}
