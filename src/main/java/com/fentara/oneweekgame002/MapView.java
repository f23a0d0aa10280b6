/*
 * Draws the map image with markers for the map points that report a position, and turns taps into
 * point actions. The constructor loads the map and each point's normal and "new" marker from
 * assets and sizes the view to the map. onDraw chooses a marker by whether the game manager's
 * point state holds that point's index. onTouchMap, called by MapActivity for a tap, runs the
 * action of the first point under it. onDestroy recycles the bitmaps and stops drawing and hit
 * testing.
 */
package com.fentara.oneweekgame002;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fentara.oneweekgame002.point.Point01;
import com.fentara.oneweekgame002.point.Point02;
import com.fentara.oneweekgame002.point.Point03;
import com.fentara.oneweekgame002.point.Point04;
import com.fentara.oneweekgame002.point.Point05;
import com.fentara.oneweekgame002.point.Point06;
import com.fentara.oneweekgame002.point.Point07;
import com.fentara.oneweekgame002.point.Point08;
import com.fentara.oneweekgame002.point.Point09;
import com.fentara.oneweekgame002.point.Point10;
import com.fentara.oneweekgame002.point.Point11;
import com.fentara.oneweekgame002.point.Point12;

import java.io.IOException;
import java.io.InputStream;

public class MapView extends View {
	
	/**
	 * Index i matches the asset number i+1 and PointState.getByIndex(i).
	 */
	private PointObject[] mapPoint = {
			new Point01(), new Point02(), new Point03(), new Point04(),
			new Point05(), new Point06(), new Point07(), new Point08(),
			new Point09(), new Point10(), new Point11(), new Point12()
			};
			
	public Bitmap mapBitmap = null;
	/**
	 * Both marker arrays are indexed in step with mapPoint.
	 */
	private Bitmap[] pointBitmap = new Bitmap[mapPoint.length];
	private Bitmap[] pointBitmapNew = new Bitmap[mapPoint.length];

	/**
	 * Set by onDestroy or by running out of memory while loading; once set, onDraw draws nothing
	 * and onTouchMap returns false.
	 */
	private boolean destroied = false;
	private Context mContext;
	/**
	 * RGB_565 is applied only to the map image; the markers are decoded with default options.
	 */
	final BitmapFactory.Options bmpopt = new BitmapFactory.Options();

	public MapActivity m_parent;

    public MapView(Context context) {
        super(context);
        
        m_parent = (MapActivity)context;
        mContext = context;
        bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
        init();
    }
    
    public void onDestroy() {
    	destroied = true;
		ClockView clockView = (ClockView)findViewById(R.id.clockview);
		if (clockView != null) {
			clockView.stopUpdate();
		}

		if (mapBitmap != null) {
			mapBitmap.recycle();
			mapBitmap = null;
		}
		
    	for (int i = 0; i< mapPoint.length; i++) {
    		if (pointBitmap[i] != null) {
    			pointBitmap[i].recycle();
    			pointBitmap[i] = null;
    		}
    		if (pointBitmapNew[i] != null) {
    			pointBitmapNew[i].recycle();
    			pointBitmapNew[i] = null;
    		}
    	}

    	System.gc();
    }
    

    public void init() {
       try (InputStream mapIns = mContext.getAssets().open("gamedata/image/map.jpg")) {
    	   mapBitmap = BitmapFactory.decodeStream(mapIns, null, bmpopt);

    	   // Sizing the view to the bitmap gives scrolling the whole image to cover.
    	   ViewGroup.LayoutParams lph = new ViewGroup.LayoutParams(mapBitmap.getWidth(), mapBitmap.getHeight());
		   setLayoutParams(lph);
		   
		   for (int i = 0; i< mapPoint.length; i++) {
			   // For i = 0 this gives point01.png and then point01new.png.
			   String fileName = String.format("gamedata/image/point/point%02d.png", i+1);
			   try (InputStream ins = mContext.getAssets().open(fileName)) {
				   pointBitmap[i] = BitmapFactory.decodeStream(ins);
			   }
			   fileName = String.format("gamedata/image/point/point%02dnew.png", i+1);
			   try (InputStream ins = mContext.getAssets().open(fileName)) {
				   pointBitmapNew[i] = BitmapFactory.decodeStream(ins);
			   }
			   PointObject ptObj = mapPoint[i];
			   // Each point is given the activity its tap action works with.
			   ptObj.m_parent = m_parent;
		   }

       } catch (OutOfMemoryError e) {
    	   // Without all its bitmaps the map neither draws nor takes taps.
    	   destroied = true;
       } catch (IOException e) {
           e.printStackTrace();
       }
    }

    @Override
    public void onDraw(Canvas c) {
       if (!destroied) {
    	  Paint paint = new Paint();
    	  GameManager gm = GameManager.getInstance();
          
          c.drawBitmap(mapBitmap, 0, 0, paint);

  		  for (int i = 0; i< mapPoint.length; i++) {
  			   PointObject ptObj = mapPoint[i];
			   Point pt = ptObj.getMapPoint();
			   if (pt != null) {
				   Bitmap bmpPoint;
				   // A point present in the point state gets its normal marker, any other its
				   // "new" marker.
				   if (gm.pointState.contains(GameManager.PointState.getByIndex(i))) {
					   bmpPoint = pointBitmap[i];
				   } else {
					   bmpPoint = pointBitmapNew[i];
				   }
				   
				   c.drawBitmap(bmpPoint, pt.x, pt.y, paint);
			   }
  		  }
       }
    }

    public boolean onTouchMap(View v, MotionEvent event) {
    	boolean result = false;
    	if (!destroied) {
	        // A tap at x 50 with scroll offset 360 lands at map x 410.
	        int x = (int)event.getX() + this.getScrollX();
	        int y = (int)event.getY() + this.getScrollY();
	        switch(event.getAction())
	        {
	            case MotionEvent.ACTION_UP:
			   		for (int i = 0; i< mapPoint.length; i++) {
			   			PointObject ptObj = mapPoint[i];
			   			Point pt = ptObj.getMapPoint();
			   			if (pt != null) {
			   				Bitmap bmpPoint = pointBitmap[i];
			   				// The hit box is the normal marker's size with inclusive edges; the
			   				// first match in array order wins.
			   				int width = bmpPoint.getWidth();
			   				int height = bmpPoint.getHeight();
			   				if (x >= pt.x && x <= pt.x + width) {
			   					if (y >= pt.y && y <= pt.y + height) {
			   						result = ptObj.onTouchAction(mContext);
				        			break;
			   					}
			   				}
			   			}
			   		}
	            	break;
	            	
	            default:
	            	break;
	        }
    	}
 
    	return result;
    }

}
