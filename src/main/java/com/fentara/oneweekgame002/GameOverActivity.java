/*
 * Plays a game-over sound, waits two seconds, then asks through a dialog whether to retry or quit.
 * Retry resets the game data through GameManager and returns to StartActivity. Quit moves the task
 * to the back and kills the process. A resume with isAppAlive false closes the screen at once, and
 * the Back key skips the default handling.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class GameOverActivity extends Activity {

	Timer mTimer = null;
	Handler mHandler = new Handler();

	/**
	 * Set only by the retry button and read in onCloseAlert to choose between restarting and
	 * quitting.
	 */
	boolean retryGame = false;
	
	// On Starting 
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // レイアウト初期化
		setContentView(R.layout.gameover);

		// 音楽をならす
		GameManager gm = GameManager.getInstance();	
		gm.playSound(this, 5);
		
        // Timer開始
        mTimer = new Timer(true);
        // A one-shot task that fires 2000 ms after onCreate.
        mTimer.schedule(new TimerTask() { 
            @Override
            public void run() {
                // The dialog has to be shown on the main thread, so the timer thread posts through
                // the Handler.
                mHandler.post(new Runnable() {public void run() {
                	// A screen that is already closing asks nothing.
                	if (!isFinishing()) {
                		AlertRestart();
                	}
                }});
            }}, 2000); 		

			
	}
	


	// On Activity Resume
	public void onResume(){
		super.onResume();	
		System.gc();
		
		GameManager gm = GameManager.getInstance();
		// When GameManager reports the app is no longer alive, this screen closes instead of
		// waiting for the dialog.
		if (!gm.isAppAlive) {
			finish();
			return;
		}
				
	}
	
	// When out of view
	@Override 
	protected void onStop(){
		super.onStop();
	}
	
	// When destroy
	@Override
	public void onDestroy(){
		// Cancelling stops a pending task from firing after the activity is destroyed.
		mTimer.cancel();
		super.onDestroy();
	}
	
	
	// alert closed
	private void onCloseAlert()
	{
		if (retryGame) {
			GameManager gm = GameManager.getInstance();
			gm.retryGameData();
			

			// アクティビティ戻る
			Intent intent = new Intent(this, StartActivity.class);
			// CLEAR_TOP removes the activities above an existing StartActivity on the way back.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
				    		Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);				
		}
		else {
			// アプリ終了
			this.moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		this.finish();
	}	


	// Alertダイアログ
	private void AlertRestart()
	{
		// The dialog is built non-cancelable, so it closes only through one of its two buttons,
		// and each button calls onCloseAlert.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set ok and cancel button

		alertDialogBuilder.setPositiveButton(R.string.retry_game,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					retryGame = true;
					dialog.dismiss();
					onCloseAlert();
				}
			}
		);
		
		alertDialogBuilder.setNegativeButton(R.string.end_game,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
						onCloseAlert();
				}
			}
		);
		
		// set message
				alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("Game Over");

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}	


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	switch( keyCode ){
    		case KeyEvent.KEYCODE_BACK:
    			// Returning false for Back without calling super skips the activity's default Back
    			// handling.
    			return false;
    		default: return super.onKeyDown(keyCode, event);
    	}
    	
    }
    
    
}
