/*
 * Map point fixed at (519, 337); touching it adds point04 to GameManager's pointState and saves
 * preferences, then opens Scene04_0.
 */
package com.fentara.oneweekgame002.point;

import android.content.Context;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.PointObject;
import com.fentara.oneweekgame002.scene.Scene04_0;

public class Point04 extends PointObject {

	@Override
	public Point getMapPoint()
	{
		return new Point(519, 337);	
	}	
	
	@Override
	public boolean onTouchAction(Context context) 
	{
		GameManager gm = GameManager.getInstance();
		gm.pointState.add(GameManager.PointState.point04);
		gm.savePreferences();
		// Runs after the save, so the point is recorded before the scene changes.
		m_parent.openScene(Scene04_0.class);
		return true;
	}
}
