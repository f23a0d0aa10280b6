/*
 * Presents a text field and an OK button; pressing the button compares the typed text with a fixed
 * code and either clears the puzzle or counts a miss. On a clear, the enterNumber progress flag is
 * recorded and saved before the base class handles the clear.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

public class BombPuzzleActivity extends PuzzleActivity {
	private Button button;
	private EditText editText;
	
	public int getPuzzleID() {
		return GameManager.PUZZLE_7_BOMB;
	}
	public boolean isHintEnable() {
		return true;
	}
	@Override
	public void onHint() {
		showHint(7010);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        
        setContentView(R.layout.puzzle_bomb);
        
        button = (Button)findViewById(R.id.okbtn);
        editText = (EditText)findViewById(R.id.keyword);
        

        button.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // The text is not trimmed, so leading or trailing spaces such as " 17931" fall
                // through to the miss branch.
                if (editText.getText().toString().equalsIgnoreCase("17931")) {
                	onClear();
                } else {
                    //miss
                	onMiss();
                }
            }
        });
	}
	public void myPlayBGM() {
		GameManager gm = GameManager.getInstance();
		gm.playBGM(this, 2, false);
	}
	
	public void onClear() {
		GameManager gm = GameManager.getInstance();
		gm.gameState7.add(GameManager.GameState7.enterNumber);
		gm.savePreferences();

		super.onClear();
	}

}
