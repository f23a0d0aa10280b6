/*
 * Edits one text value in a screen started for a result. The field is filled from the "deftext"
 * extra. OK returns the edited text as "rettext" and the number from "defnum" unchanged as
 * "retnum" with RESULT_OK. Any other click returns RESULT_CANCELED with no data. Both paths then
 * finish.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class InputLabelActivity extends Activity implements View.OnClickListener {
    private Button  			buttonOk,buttonCancel;
    private EditText 			editText;
    
    public String				m_strText;
    public int					m_nNum;
    
    
    public InputLabelActivity() {
        m_nNum = 0;
    }
    

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.inputlabel);
         
        buttonOk = (Button) findViewById(R.id.btnOk);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button) findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(this);
        
        editText = (EditText) findViewById(R.id.editText1);
        m_strText = this.getIntent().getStringExtra("deftext");
        // If there is no "defnum" extra, the 0 set in the constructor is kept.
        m_nNum = this.getIntent().getIntExtra("defnum",m_nNum);
        
        editText.setText(m_strText);
    }

    /** ボタンのクリック時、入力結果を返して画面を閉じます。 */
    public void onClick(View v) {
    	// Only the OK and Cancel buttons use this listener, so anything that is not OK counts as
    	// cancel.
    	if ( v == buttonOk ) {
    	    m_strText = editText.getText().toString();
    	    Intent data = new Intent();
    	    data.putExtra("rettext", m_strText);
    	    data.putExtra("retnum", m_nNum);
    	    this.setResult(RESULT_OK,data);
    	}
    	else {
    	    this.setResult(RESULT_CANCELED,null);
    	}
    	finish();
    }
}
