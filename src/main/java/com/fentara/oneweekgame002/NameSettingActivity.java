/*
 * Asks for the player's name and confirms it in a yes/no dialog. Yes marks the opening as ended,
 * stores the name and starts OpeningActivity with NEW_TASK and CLEAR_TOP before finishing. No only
 * closes the dialog, so the name can be edited and sent again.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class NameSettingActivity extends Activity {

	private String name;
	private EditText editText;
	private Button button;

	public void onCreate(Bundle icicle) {
	     super.onCreate(icicle);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
	     System.gc();
	     setContentView(R.layout.namesetting);
	     
	     button = (Button) findViewById(R.id.button1);
	     editText = (EditText) findViewById(R.id.editText1);
		 button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// The name is taken when the button is clicked, so the dialog shows and saves
	            	// exactly that text, including an empty one.
	            	name = editText.getText().toString();
	            	
	            	// OKでいいか確認する
	            	askUserName();
	            }
	     });
	 }

	void askUserName() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The message is the name followed directly by the confirmation string.
		alertDialogBuilder.setMessage(name + getString(R.string.is_this_ok));
		alertDialogBuilder.setPositiveButton(R.string.alert_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						   GameManager gm = GameManager.getInstance();
						   // The system state is changed before the name is stored and the opening
						   // is started.
						   gm.systemState.add(GameManager.SystemState.endOpening);
						   gm.setPlayerName(name);
						   dialog.dismiss();

						   // オープニング画面へ移動
						   Intent intent = new Intent(NameSettingActivity.this, OpeningActivity.class);
						   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						   startActivity(intent);
						   finish();
					}
				}
				);
		
		alertDialogBuilder.setNegativeButton(R.string.alert_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//処理なし
					}
				}
				);
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
