/*
 * Hosts the game's scrollable map and, in its place, at most one embedded scene activity inside a
 * single container layout. Resume checks the game manager, restores the saved scroll position and
 * picks the background music; pause saves the position. Touches, focus changes and the back key go
 * to the embedded scene when one is open. Otherwise touches drag the map and the back key asks
 * whether to quit. openScene and openMap swap between map and scene, and the first window focus
 * reopens the scene class the game manager has recorded.
 */
package com.fentara.oneweekgame002;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.scene.SceneActivity;
import com.fentara.util.PrefUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Extends ActivityGroup so that scenes can be run through its LocalActivityManager and their
 * windows placed inside this activity's layout.
 */
public class MapActivity extends ActivityGroup implements View.OnTouchListener {

	private RelativeLayout m_scrollView = null;
	private MapView m_mapView = null;
	/**
	 * Set together by openScene and cleared together by openScene, openMap and destroyActivity
	 * callers; a non-null sceneActivity means a scene is showing.
	 */
	private Window sceneWindow = null;
	private SceneActivity sceneActivity = null;
	/**
	 * Last touch position; each move event replaces it, so drag deltas are measured per event
	 * rather than from the original press.
	 */
	private float mDownX = 0;
	private float mDownY = 0;
	/**
	 * True from a press until the first move that actually scrolls; a release while it is still
	 * true counts as a tap.
	 */
	private boolean mFirstAction = true; 
	/**
	 * Lets openLastView run only on the first focus gain of this activity instance.
	 */
	private boolean m_firstApper; 

	/**
	 * The map scroll offsets are persisted in the "map" preferences under the two keys below.
	 */
	private PrefUtil prefMap = new PrefUtil("map");
	private String moveXKey = "moveX";
	private String moveYKey = "moveY";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_firstApper = true;
        
        setContentView(R.layout.mapview);

        m_scrollView = (RelativeLayout)findViewById(R.id.map_view);
		// The MapView constructor casts its context to MapActivity, so it has to be built with
		// this activity.
		m_mapView = new MapView(this);
		m_scrollView.addView(m_mapView);
        m_mapView.setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	GameManager gm = GameManager.getInstance();
    	// With no manager, a dead app or day 0 the activity closes; the return keeps onStartMap
    	// from using a missing manager.
    	if (gm == null || !gm.isAppAlive || gm.getToday() == 0) {
            finish();
            return;
    	}
   		this.onStartMap();
   	}
    
    @Override
    protected void onPause() {
    	super.onPause();
   		// Saves the scroll offsets so the next onStartMap restores them.
   		this.onHideMap();
   	}
    
    @Override
    protected void onDestroy() {
   		// If a scene replaced the map, openScene has already saved and released it, so only a live
   		// map is handled here.
   		if (m_mapView != null) {
   	       	this.onHideMap();
   			m_mapView.onDestroy();
   			m_scrollView.removeView(m_mapView);
   			m_mapView = null;
   		}
    	super.onDestroy();
    	
    	System.gc();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if (sceneActivity != null) {
    		sceneActivity.onWindowFocusChanged(hasFocus);
    	}
    	// The flag is cleared after openLastView whether or not a scene class was found.
    	if (m_firstApper) {
    		this.openLastView();
    		m_firstApper = false;
    	}
    	
    }
    
    void onHideMap() {
   		if (m_mapView != null) {
   			// Does nothing once the map view is gone, so the last saved offsets from the map are
   			// kept.
   			int posX = m_mapView.getScrollX();
   			int posY = m_mapView.getScrollY();
   			prefMap.putInt(this, moveXKey, posX);
   			prefMap.putInt(this, moveYKey, posY);
   		}
    }

    void onStartMap() {
   		if (m_mapView != null) {
   			// The default horizontal offset centres the map on the screen, which the container
   			// fills but has not measured yet on the first resume. A 1200 px bitmap on a 480 px
   			// screen gives (1200 - 480) / 2 = 360. The vertical default is the top edge. A map
   			// whose image could not be loaded stays at 0.
   			int centerX = m_mapView.mapBitmap == null ? 0 : (m_mapView.mapBitmap.getWidth() - getResources().getDisplayMetrics().widthPixels) / 2;
   	   		int moveX = prefMap.getInt(this, moveXKey, centerX);
   			int moveY = prefMap.getInt(this, moveYKey, 0);
   	   		m_mapView.scrollTo(moveX, moveY);
   	   		
   	   		// The back and item buttons and the candy view are hidden whenever the map is started.
   	   		Button backBtn = (Button)findViewById(R.id.back_btn);
   	   		backBtn.setVisibility(View.INVISIBLE);
   	   		Button itemBtn = (Button)findViewById(R.id.item_btn);
   	   		itemBtn.setVisibility(View.INVISIBLE);
   	   		CandyView candyView = (CandyView)findViewById(R.id.candyview);
   	   		candyView.setVisibility(View.INVISIBLE);

    		GameManager gm = GameManager.getInstance();
    		// mUseTweedID is reset to -1 each time the map starts.
    		gm.mUseTweedID = -1;
    		int nToday = gm.getToday();
    		// On day 6 between two state flags, and on day 7 between two others, BGM track 6
    		// plays; in every other case track 1.
    		if (nToday == 6 && gm.gameState6.contains(GameManager.GameState6.meetMarcus) && !gm.gameState6.contains(GameManager.GameState6.clearAngelaMes)) {
    			gm.playBGM(this, 6, false);
    		} else
    		if (nToday == 7 && gm.gameState7.contains(GameManager.GameState7.enterNumberMes) && !gm.gameState7.contains(GameManager.GameState7.gameClear)) {
    			gm.playBGM(this, 6, false);
    		} else {
    			gm.playBGM(this, 1, false);
    		}
    		
   		}
    }

    public boolean onTouch(View v, MotionEvent event) {

    	boolean result;
    	// While a scene is shown every touch goes to it. With neither map nor scene, or a map
    	// whose image could not be loaded, the event is not consumed.
    	if (sceneActivity != null) {
    		result = sceneActivity.onTouch(v, event);
    	} else if (m_mapView == null || m_mapView.mapBitmap == null) {
    		result = false;
    	} else {
    		result = true;
    		
    		switch (event.getAction()) {
    		// A press records the start point and arms tap detection.
    		case MotionEvent.ACTION_DOWN:
    			// タップの開始
    			mDownX = event.getX();
    			mDownY = event.getY();
    			mFirstAction = true;
    			break;

    		case MotionEvent.ACTION_MOVE:
    		//移動時の判定
    			int posX = m_mapView.getScrollX();
    			int posY = m_mapView.getScrollY();
    			float DiffX = event.getX() - mDownX;
    			float DiffY = event.getY() - mDownY;
    			// The first move only scrolls after the finger has travelled more than 10 px on
    			// either axis; after that every move scrolls.
    			if (!mFirstAction || (DiffX > 10 || DiffY > 10 || DiffX < -10 || DiffY < -10)) {
    				// The content follows the finger, so the offset moves by the negated delta:
    				// offset 100 with the finger 30 px to the right gives 70.
    				float moveX = -DiffX + posX;
    				float moveY = -DiffY + posY;
    				// Offsets are clamped to 0 through bitmap size minus container size; a 1200 px
    				// wide map in a 480 px container allows 0 to 720.
    				int maxX = m_mapView.mapBitmap.getWidth() - m_scrollView.getWidth();
    				int maxY = m_mapView.mapBitmap.getHeight() - m_scrollView.getHeight();
    				if (moveX < 0) {
    					moveX = 0;
    				} else if (moveX > maxX) {
    					moveX = maxX;
    				}
    				if (moveY < 0) {
    					moveY = 0;
    				} else if (moveY > maxY) {
    					moveY = maxY;
    				}
    	    		m_mapView.scrollTo((int)moveX, (int)moveY);
    	    		mFirstAction = false;
    			}
    			// The reference point advances on every move, even one below the threshold, so the
    			// next delta starts from this event.
    			mDownX = event.getX();
    			mDownY = event.getY();
    			break;
    			
    		case MotionEvent.ACTION_UP:
    			// スクロールせずに離した場合のみ地点をタップしたと判定する
    			if (mFirstAction) {
			   		// onTouchMap adds the scroll offsets itself to turn view coordinates into map
			   		// coordinates.
			   		m_mapView.onTouchMap(v, event);
    			}
    			break;
    		}
    	}
   		
        return result;
    }
    
    public boolean openLastView() {
		GameManager gm = GameManager.getInstance();
    	// With no saved class the map stays and false is returned; otherwise the class is opened
    	// as a scene.
    	Class<?> cls = gm.loadLastView();
    	boolean result;
    	if (cls == null) {
    		result = false;
    	} else {
        	openScene(cls);
    		result = true;
    	}
    	
        return result;
    }
    
    public void openScene(Class<?> cls) {        
       	// The container is emptied, the map saved and released, and any current scene destroyed
       	// before starting the new one under the fixed id "Scene".
       	Intent intent = new Intent(this, cls);
		m_scrollView.removeAllViews();
	    if (m_mapView != null) {
	       	this.onHideMap();
			m_mapView.onDestroy();
			m_mapView = null;
		}
		
		if (sceneActivity != null) {
			this.destroyActivity("Scene");
			sceneActivity = null;
			sceneWindow = null;
		}

  		GameManager gm = GameManager.getInstance();
   		// Recording the class lets openLastView reopen this scene when the activity is created
   		// again.
   		gm.saveLastView(cls);
   		
       	sceneWindow = getLocalActivityManager().startActivity("Scene", intent);
        // The started activity is cast to SceneActivity, so any class passed here must be one.
        sceneActivity = (SceneActivity) sceneWindow.getContext();

        // The scene's decor view is added to this activity's container, so the scene draws inside
        // the map's layout.
        m_scrollView.addView(sceneWindow.getDecorView());
        System.gc();
        
        sceneActivity.onShowScene();
   }
    
    
    /**
     * After destroying the embedded activity, reflection removes any record of the id from the
     * manager's private mActivities map and from mActivityArray, whose entries are matched by
     * their private id field; only the first matching list entry goes. Reflection errors are
     * printed and ignored, so false is returned only when there is no manager.
     */
    @SuppressWarnings("unchecked")
	public boolean destroyActivity(String id) {
        boolean result = true;
        LocalActivityManager mgr = this.getLocalActivityManager();
        if (mgr != null) {
        	mgr.destroyActivity(id, false);
        	
        	// 強引に消す
            try {
                // Activityを削除
                Field mActivities = LocalActivityManager.class.getDeclaredField("mActivities");
                if (mActivities != null) {
                    mActivities.setAccessible(true);
                    Map<String, Object> mActivityMap = (Map<String, Object>) mActivities.get(mgr);
                    if (mActivityMap != null) {
                    	mActivityMap.remove(id);
                    }
                	
                	Field mActivityArray = LocalActivityManager.class.getDeclaredField("mActivityArray");
                	if (mActivityArray != null) {
                    	mActivityArray.setAccessible(true);
                    	ArrayList<?> mArray = (ArrayList<?>)mActivityArray.get(mgr);
                    	if (mArray != null) {
                        	Iterator<?> itr = mArray.iterator();
                        	while(itr.hasNext()) {
                        		Object obj = itr.next();
                        		Field mId = obj.getClass().getDeclaredField("id");
                        		if (mId != null) {
                        			mId.setAccessible(true);
                        			String testId = (String)mId.get(obj);
                        			if (id.equals(testId)) {
                        				// Breaking right after removal stops the iterator from
                        				// being advanced over a list it did not modify.
                        				mArray.remove(obj);
                        				break;
                        			}
                        		}
                        	}
                    	}
                	}
                }
            } catch(Exception e) {
            	e.printStackTrace();
            }
        } else {
        	result = false;
        }
        return result;
    }

    public void openMap() {
    	// Acts only when no map exists; closing a scene here also clears the game manager's view
    	// history.
    	if (m_mapView == null) {
        	m_scrollView.removeAllViews();
    	    if (sceneActivity != null) {
    	       	this.destroyActivity("Scene");
    			sceneActivity = null;
    			sceneWindow = null;
    	  		GameManager gm = GameManager.getInstance();
    	  		gm.clearViewHistory();
    	    }
    		
    		m_mapView = new MapView(this);
    		m_mapView.m_parent = this;
    		m_scrollView.addView(m_mapView);
            m_mapView.setOnTouchListener(this);
            System.gc();
            // Restores the saved scroll position and picks the music, as a resume does.
            this.onStartMap();
    	}
    }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean result;
       
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
	       // With a scene open the back key is passed to it; on the map a yes/no dialog asks
	       // before quitting.
	       if (sceneActivity != null) {
	    	   sceneActivity.onKeyDown(keyCode, event);
	       } else {
	        	// はい・いいえダイアログの表示
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	     		alertDialogBuilder.setMessage(R.string.alert_close_game);
	        	alertDialogBuilder.setPositiveButton(R.string.alert_yes,
	     			new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int which) {
	        	        	// Yes sends the task to the back and kills this process.
	        	        	moveTaskToBack(true);
	                    	android.os.Process.killProcess(android.os.Process.myPid());
	                    	finish();
	        	        }
	        	    }
	        		);
				alertDialogBuilder.setNegativeButton(R.string.alert_no,
					new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int which) {
	        	        	//処理なし
	        	        }
	        	    }
	        	   );
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
	        }
	   	  // The back key is reported as consumed in both cases.
	   	  result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	GameManager gm = GameManager.getInstance();
    	// The billing helper sees the result first; the superclass gets it only when the helper
    	// did not handle it.
    	if (gm.mPurchaseManager.mBillingHelper.handleActivityResult(requestCode, resultCode, data) == false) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
