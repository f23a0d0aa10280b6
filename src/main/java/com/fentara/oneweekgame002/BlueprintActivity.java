/*
 * Shows five rows of one-character labels, each row spelling one stored string, and lets the user
 * edit a row in a second activity. onCreate loads the five strings from GameManager (or uses empty
 * ones), wires five buttons and five label rows, then draws each row through setText. A button
 * click starts InputLabelActivity with that row's text and index. onActivityResult passes the
 * returned text to setText, which redraws the row and saves the string back through GameManager.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class BlueprintActivity extends Activity  implements View.OnClickListener
{
	/**
	 * The five edit buttons, in row order; each is identified in onClick by its tag, not its
	 * position here.
	 */
	private ArrayList<Button> m_buttons;
	/**
	 * Label rows of 6, 5, 4, 8 and 5 TextViews; these sizes must match the nLabelLen values in
	 * setText, or txts.get goes out of range.
	 */
	private ArrayList<ArrayList<TextView>> m_textForm;
	/**
	 * The current text of each of the five rows, indexed 0 to 4.
	 */
	private ArrayList<String> m_texts;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
        super.onCreate( savedInstanceState );

		setContentView( R.layout.blueprint );

		m_buttons = new ArrayList<Button>();
		m_textForm = new ArrayList<ArrayList<TextView>>();
		m_texts = new ArrayList<String>();

		//セーブ情報から表示する編集画面を作成
		GameManager gm = GameManager.getInstance();

		// Saved strings are used only when at least five exist; otherwise every row starts empty.
		if( null != gm.mBluePrintString && gm.mBluePrintString.size() > 4 )
		{
			for( int nNum = 0 ; nNum < 5 ;nNum++ )
			{
				String str = new String(gm.mBluePrintString.get( nNum ));
				m_texts.add( str );
			}
		}
		else
		{
			for( int nNum = 0 ; nNum < 5 ;nNum++ )
			{
				String str = new String("");
				m_texts.add( str );
			}
		}

		Button btn = (Button) findViewById( R.id.button1 );
		btn.setOnClickListener( this );
		m_buttons.add( btn );

		btn = (Button) findViewById( R.id.button2 );
		btn.setOnClickListener( this );
		m_buttons.add( btn );


		btn = (Button) findViewById( R.id.button3 );
		btn.setOnClickListener( this );
		m_buttons.add( btn );

		btn = (Button) findViewById( R.id.button4 );
		btn.setOnClickListener( this );
		m_buttons.add( btn );

		btn = (Button) findViewById( R.id.button5 );
		btn.setOnClickListener( this );
		m_buttons.add( btn );

		ArrayList<TextView> txts = new ArrayList<TextView>();
		TextView tv = (TextView)findViewById(R.id.input_a_1);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_a_2);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_a_3);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_a_4);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_a_5);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_a_6);
		txts.add( tv );
		m_textForm.add( txts );

		txts = new ArrayList<TextView>();
		tv = (TextView)findViewById(R.id.input_b_1);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_b_2);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_b_3);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_b_4);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_b_5);
		txts.add( tv );
		m_textForm.add( txts );

		txts = new ArrayList<TextView>();
		tv = (TextView)findViewById(R.id.input_c_1);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_c_2);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_c_3);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_c_4);
		txts.add( tv );
		m_textForm.add( txts );

		txts = new ArrayList<TextView>();
		tv = (TextView)findViewById(R.id.input_d_1);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_d_2);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_d_3);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_d_4);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_d_5);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_d_6);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_d_7);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_d_8);
		txts.add( tv );
		m_textForm.add( txts );

		txts = new ArrayList<TextView>();
		tv = (TextView)findViewById(R.id.input_e_1);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_e_2);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_e_3);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_e_4);
		txts.add( tv );
		tv = (TextView)findViewById(R.id.input_e_5);
		txts.add( tv );
		m_textForm.add( txts );

		// Runs after all rows are built, since setText reads m_textForm.
		for( int nNum = 0 ;nNum < 5 ; nNum++ )
		{
			setText( nNum ,m_texts.get( nNum ) );
		}
	}

	@Override
	public void onClick( View btn )
	{
		String str = (String)btn.getTag();

		if( null != str)
		{
			// The tag must be a numeric string from 1 to 5; it is 1-based, so 1 is subtracted for
			// the row index.
			int nTag = Integer.valueOf( str );
			Intent it = new Intent(this ,InputLabelActivity.class);
			it.putExtra( "deftext" ,m_texts.get( nTag - 1 ) );
			// The row index is sent along so the result can say which row to update.
			it.putExtra( "defnum"  ,nTag - 1 );

			try
			{
				// Request code 1 is the only code onActivityResult handles; if the activity is not
				// found, the click does nothing.
				startActivityForResult( it, 1 );
			}
			catch( ActivityNotFoundException anfe )
			{
			}
		}
	}

	//ラベルの設置
	private void setText( int nID ,String strText )
	{
		// A null text leaves the row and the saved data unchanged.
		if( null != strText )
		{
			m_texts.set( nID ,strText );

			GameManager gm = GameManager.getInstance();
			// The new text is saved only when the saved list exists with five entries, the same
			// condition onCreate uses.
			if( null != gm.mBluePrintString && gm.mBluePrintString.size() > 4 )
			{
				String strNew = new String( strText );
				gm.mBluePrintString.set( nID, strNew );
				gm.savePreferences();
			}

			int nLen = strText.length();
			int nLabelLen = 0;

			ArrayList<TextView> txts = m_textForm.get( nID );
			// Each case is that row's label count; for example row 2 has 4 labels, so "CANDY"
			// shows C, A, N, D and the Y is dropped.
			switch( nID )
			{
			case 0:
				nLabelLen = 6;
				break;
			case 1:
				nLabelLen = 5;
				break;
			case 2:
				nLabelLen = 4;
				break;
			case 3:
				nLabelLen = 8;
				break;
			case 4:
				nLabelLen = 5;
				break;
			}

			// All labels are cleared first, so a shorter new text leaves no old characters behind.
			for( int nNum = 0 ;nNum < nLabelLen ;nNum++ )
			{
				TextView label = txts.get( nNum );
				if( null != label )
				{
					label.setText("");
				}
			}

			//文字の置き換え
			for( int nNum = 0 ;nNum < nLen ;nNum++ )
			{
				if( nNum == nLabelLen )
					break;

				char c = strText.charAt( nNum );
				TextView label = txts.get( nNum );

				if( null != label )
				{
					String strNew = new String();
					strNew += c;
					label.setText(strNew);
				}
			}

		}
	}

	@Override
	protected void onActivityResult( int requestCode ,int resultCode ,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if( null != data )
		{
			Bundle bundle = data.getExtras();

			switch( requestCode )
			{
			case 1:
				// Results are applied only on RESULT_OK; "retnum" defaults to row 0.
				if( Activity.RESULT_OK == resultCode )
				{
					String str = bundle.getString("rettext");
					int num = bundle.getInt("retnum" ,0);
					setText( num ,str);
				}
				break;
			}
		}
	}
}
