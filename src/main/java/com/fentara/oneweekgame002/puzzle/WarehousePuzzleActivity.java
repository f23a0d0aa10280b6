/*
 * Shows a keyword puzzle whose OK button compares the typed text with the answer, ignoring case,
 * and reports a clear or a miss to the base activity. A clear also records the warehouse state,
 * removes the hint item and saves.
 */
package com.fentara.oneweekgame002.puzzle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

//
// 倉庫のパズルActivity
//
public class WarehousePuzzleActivity extends PuzzleActivity
{
	private Button button;

    private EditText editText;
  public int getPuzzleID() { return GameManager.PUZZLE_5_WAREHOUSE; }
    public boolean isHintEnable() { return true; }
    public void onHint()
    {
        showHint(5010);
    }
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.puzzle_warehouse);
        
    	// ボタンの設定
    	button = (Button)findViewById(R.id.okbtn);
        editText = (EditText)findViewById(R.id.keyword);
        
    	button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // E.g. "UNLOCK" or "Unlock" clears the puzzle, but surrounding spaces make it a
                // miss, since the text is not trimmed.
                if (editText.getText().toString().equalsIgnoreCase("unlock")) {
                    onClear();
                }
                else {
                    onMiss();
                }
            }
        });
    }

    @Override
    public void onClear() {
        GameManager gm = GameManager.getInstance();
	    gm.gameState5.add(GameManager.GameState5.clearWarehouse);
    	// The hint item is removed before saving, so the saved state no longer holds it once the
    	// puzzle is cleared.
    	gm.itemState.remove(GameManager.ItemState.warehouseHint);
        gm.savePreferences();
        super.onClear();
    }
}
