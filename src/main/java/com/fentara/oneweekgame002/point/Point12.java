/*
 * Map point fixed at (852, 576); touching it adds point12 to GameManager's pointState and saves
 * preferences, then opens Scene12_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene12_0;

public class Point12 extends PointObject {

	@Override
	public Point getMapPoint()
	{
		return new Point(852, 576);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point12);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene12_0.class);
		return true;
	}

}
