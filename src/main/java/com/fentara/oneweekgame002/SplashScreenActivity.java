/*
 * Shows the splash layout and initialises the GameManager singleton with the application context.
 * After 2000 ms it opens the ending movie when the system state holds clearGame, or the start
 * screen otherwise, and then finishes itself.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashScreenActivity extends Activity
{
    private Handler     mHandler = new Handler(); 
    private Runnable    mUpdateSplash ; 

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
	
		//ゲームマネージャーの初期化
    	GameManager gm = GameManager.getInstance();
    	gm.initGameManager( getApplicationContext() );

		// Runs on the main thread through mHandler; CLEAR_TOP on the start screen intent removes
		// any copies of that screen above it in the task.
		mUpdateSplash = new Runnable() {
		    public void run() 
		    {
		    	mHandler.removeCallbacks(mUpdateSplash);
		    	
		    	GameManager gm = GameManager.getInstance();
		    	if( gm.systemState.contains(GameManager.SystemState.clearGame) ){
		    		Intent intent = new Intent( SplashScreenActivity.this, MovieActivity.class );
		    		intent.putExtra("ending", true);
		    		startActivity(intent);
		    	}
		    	else {
		    		Intent intent = new Intent( SplashScreenActivity.this, StartActivity.class );
		    		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(intent);
		    	}
				finish();
		    }  
		}; 
		
		mHandler.postDelayed(mUpdateSplash, 2000L); 
	}

	@Override
	protected void onDestroy()
	{
		// Leaving the splash before its 2 s opens nothing.
		mHandler.removeCallbacks(mUpdateSplash);
		super.onDestroy();
	}
}
