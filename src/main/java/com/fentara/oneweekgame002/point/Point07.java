/*
 * Map point fixed at (517, 667); touching it adds point07 to GameManager's pointState and saves
 * preferences, then opens Scene07_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene07_0;

public class Point07 extends PointObject {

	@Override
	public Point getMapPoint()
	{
		return new Point(517, 667);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point07);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene07_0.class);
		return true;
	}

}
