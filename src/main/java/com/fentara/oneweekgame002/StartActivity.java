/*
 * Title screen with a start image button and a purchase image button. A touch release on start
 * opens the name entry screen when no player name is set, or the tab screen otherwise, and then
 * finishes. A release on purchase asks the PurchaseManager stored in GameManager to unlock the
 * game. That manager is created once and reused, receives this activity's lifecycle calls when
 * present, and calls back onInventory and onPurchase, which refresh button visibility.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class StartActivity extends Activity implements View.OnTouchListener, PurchaseManager.PurchaseCallback {
	
	private ImageView mBuyButton = null;
	private ImageView mStartButton = null;
    
    /**
     * A true result re-runs setupButtons so the purchase button hides; false leaves the screen
     * unchanged.
     */
    public void onInventory(boolean isPurchased) 
    {
    	if (isPurchased) 
    	{
    		setupButtons();
    	}
    }

    public void onPurchase(boolean isPurchased) 
    {
    	if (isPurchased) 
    	{
    		setupButtons();
    	}
    }
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);

		mStartButton = (ImageView)findViewById(R.id.btnStart);
		mStartButton.setOnTouchListener(this);
		mBuyButton = (ImageView)findViewById(R.id.btnPurchase);
		mBuyButton.setOnTouchListener(this);
		
    	GameManager gm = GameManager.getInstance();
        if (gm.mPurchaseManager == null) 
    	{
        	// Kept in the GameManager singleton, so it outlives this activity and onTouch and the
        	// lifecycle methods reuse it.
        	gm.mPurchaseManager = new PurchaseManager(this);
    	}
	    
	    setupButtons();
	}
	
	/**
	 * Expired and not purchased shows purchase and hides start; in every other case purchase is
	 * hidden and start keeps its current visibility.
	 */
	void setupButtons()
	{
    	GameManager gm = GameManager.getInstance();
		if( gm.isExpired ){
			if( gm.isPurchased ){
				mBuyButton.setVisibility(View.INVISIBLE);
			} else {
				//購入ボタン表示
				mBuyButton.setVisibility(View.VISIBLE);
				mStartButton.setVisibility(View.INVISIBLE);
			}
		}else {
			mBuyButton.setVisibility(View.INVISIBLE);
		}
	}
		
	public boolean onTouch(View arg0, MotionEvent arg1) 
	{
		GameManager gm = GameManager.getInstance();
		
		// Only the release acts, and returning true for every event keeps the down event consumed
		// so the release arrives.
		if( arg1.getAction() == MotionEvent.ACTION_UP ){
			
			if( arg0 == mStartButton )
			{
				if( gm.mPlayerName == null || gm.mPlayerName.length() == 0 ){
					//初回起動時の場合、プレイヤー名を正規に設定させる(タブバーを出さない)
					Intent intent = new Intent( this, NameSettingActivity.class );
					// This screen finishes after starting the next one, so it is not left on the
					// back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	
			    	startActivity(intent);
		    		finish();
				}
				else
				{
					Intent intent = new Intent( this, TabHostActivity.class );
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
			    	
		    		finish();					
				}
			}
			else if( arg0 == mBuyButton )
			{
		    	if( gm.mPurchaseManager == null) 
		    	{
		    		gm.mPurchaseManager = new PurchaseManager(this);
		    	}
		        gm.mPurchaseManager.requestPurchaseUnlock(this, this); 				
			}
		}	
		return true;
	}

	@Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	GameManager gm = GameManager.getInstance();

        // The billing helper gets the result first, and only results it does not handle reach
        // super; this relies on the manager set in onCreate.
        if (!gm.mPurchaseManager.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) 
    	{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();

    	GameManager gm = GameManager.getInstance();
       	if (gm.mPurchaseManager != null)
        {
        	gm.mPurchaseManager.onStartActivity(this, this);
        }	    	
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	GameManager gm = GameManager.getInstance();
    	
       	if (gm.mPurchaseManager != null)
        {
           	gm.mPurchaseManager.onStopActivity();
        }	    	
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	GameManager gm = GameManager.getInstance();
       	if (gm.mPurchaseManager != null)
        {
           	gm.mPurchaseManager.onResumeActivity(this);
        }	    	
    }

    @Override
    protected void onDestroy()
    {
    	GameManager gm = GameManager.getInstance();
       	if (gm.mPurchaseManager != null)
        {
           	gm.mPurchaseManager.onDestroyActivity();
        }	    	
       	
    	super.onDestroy();
    }
	
}
