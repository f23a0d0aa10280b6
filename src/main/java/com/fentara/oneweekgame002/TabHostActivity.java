/*
 * Hosts the game's four screens as tabs, each an activity started from an intent, with an
 * indicator inflated from the tab_item layout. The order of the addTab calls fixes the indexes
 * used elsewhere, and each tab's label doubles as its tag. Pausing stops the background music, and
 * resuming closes the screen when the game is not alive or getToday is 0. Switching tabs tells the
 * new tab's activity that it has window focus.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class TabHostActivity extends TabActivity implements TabHost.OnTabChangeListener
{
    public static final String LAYOUT_ID = "LAYOUT_ID";
    public static final String LAYOUT_NAME = "LAYOUT_NAME";
    public static final String LAYOUT_MODE = "LAYOUT_MODE";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_top);

        
        TabHost tabHost = getTabHost();
        tabHost.setup();
        
        Resources r = getResources();
        
		// Indexes follow this order: 0 TweetListActivity, 1 RecordListActivity, 2 MapActivity, 3
		// PreferencesActivity; RecordListActivity jumps to 2.
		tabHost.addTab( createTabSpec(tabHost, R.drawable.ic_tab_home, r.getString(R.string.display_name_1),
									R.layout.tab_item, TweetListActivity.class, true ));

		tabHost.addTab( createTabSpec(tabHost, R.drawable.ic_tab_record, r.getString(R.string.display_name_2),
				R.layout.tab_item, RecordListActivity.class, false ));

        tabHost.addTab( createTabSpec(tabHost, R.drawable.ic_tab_map, r.getString(R.string.display_name_3),
				R.layout.tab_item, MapActivity.class, false ));

        tabHost.addTab( createTabSpec(tabHost, R.drawable.ic_tab_setting, r.getString(R.string.display_name_4),
				R.layout.tab_item, PreferencesActivity.class, false ));

        tabHost.setOnTabChangedListener(this);
    }
    
	@Override
	protected void onDestroy() 
	{
		// A ClockView in this layout has its updates stopped before the activity goes.
		ClockView cv = (ClockView)findViewById(R.id.clockview);
		if( cv != null ){
			cv.stopUpdate();
		}
		
		super.onDestroy();
	}
	
	private TabHost.TabSpec createTabSpec(TabHost tabHost, int iconId, String labelStr,
										  int layoutId, Class<?> cls, boolean isFirst )
	{
		LayoutInflater inflater = LayoutInflater.from(this);

		View view = inflater.inflate( layoutId, null);
		
		// Only the first tab gets a transparent separator.
		if( isFirst ){
			View sepView = view.findViewById( R.id.tab_item_separator);
			sepView.setBackgroundColor(Color.TRANSPARENT);
			
		}
		
		ImageView iconImage = (ImageView)view.findViewById(R.id.tab_item_icon);
		iconImage.setImageResource(iconId);
		TextView labelText = (TextView)view.findViewById(R.id.tab_item_text);
		labelText.setText(labelStr);
		
		// The label is the tag, and TabHost starts the tab's activity under that tag, so
		// onTabChanged can fetch it by the same string.
		TabHost.TabSpec spec = tabHost.newTabSpec(labelStr);
		spec.setIndicator( view );
			
		Intent intent = new Intent();
		intent.setClass(this, cls);		
		spec.setContent( intent );
		
        return spec;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
    	GameManager gm = GameManager.getInstance();
        gm.stopBGM();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		GameManager gm = GameManager.getInstance();
     	if( gm == null || gm.isAppAlive == false || gm.getToday() == 0 ){
    		finish();
    	}
	
	}

	@Override
	public void onTabChanged(String tabId) 
	{
        final Activity activity = getLocalActivityManager().getActivity(tabId);
        // Tells the tab's activity that it has window focus when it becomes the current tab.
        activity.onWindowFocusChanged(true);
	}
	
	
}
