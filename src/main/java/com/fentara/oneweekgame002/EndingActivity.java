/*
 * Shows the final score from GameManager and a button that resets the game state and returns to
 * StartActivity, closing this screen.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class EndingActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		System.gc();

		setContentView(R.layout.score);


		TextView scoreView = (TextView)findViewById(R.id.score);
		GameManager gm = GameManager.getInstance();
		// The text is the score label string, a space, then the score number.
		String strScore = getString(R.string.score) + " " + String.valueOf(gm.getScore());
		scoreView.setText(strScore);

		Button button = (Button)findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameManager gm = GameManager.getInstance();
                gm.resetGameManager();

                Intent intent = new Intent(EndingActivity.this, StartActivity.class);
    			// CLEAR_TOP removes the activities above an existing StartActivity, and NO_HISTORY
    			// keeps the new StartActivity off the back stack once the player leaves it.
    			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|
    				    			Intent.FLAG_ACTIVITY_NEW_TASK|
    				    			Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
				EndingActivity.this.finish();
            }
          });		
		
	}	

}
