/*
 * Shows a candy image button with a white number beside it, the count GameManager.getHintRest
 * returns. The button is built from an asset in setCandyButton before the text view is made, and
 * updateCandy sets the number at creation and must be called again to refresh it.
 */
package com.fentara.oneweekgame002;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class CandyView extends LinearLayout
{
	Context mContext;

	protected Bitmap mCandyTexture = null;
	public ImageButton mCandyButton = null;
	public TextView mTextView = null;

	public CandyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context.getApplicationContext();

		setCandyButton();

		mTextView = new TextView( context );

		mTextView.setTextSize( 14 );
		mTextView.setTextColor( Color.WHITE );

		// updateCandy needs mTextView, so it runs only after the text view exists.
		updateCandy();

		LayoutParams prm1 = new LayoutParams( LayoutParams.WRAP_CONTENT
				, LayoutParams.MATCH_PARENT );
		prm1.gravity = Gravity.BOTTOM;

		// The negative left margin pulls the number 9 pixels back over the button's right edge.
		prm1.setMargins( -9 ,30 ,0 ,0 );
		mTextView.setLayoutParams(prm1);

		addView( mTextView );
	}

    /**
     * Field initializers run before the constructor body, so this is ready when setCandyButton
     * runs.
     */
    public final BitmapFactory.Options bmpopt = new BitmapFactory.Options();

	private void setCandyButton()
	{
		try ( InputStream ins = mContext.getAssets().open("gamedata/image/candy.png") )
		{
		    // RGB_565 takes 2 bytes per pixel instead of 4, at the cost of transparency.
		    bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;

		    mCandyTexture = BitmapFactory.decodeStream( ins ,null ,bmpopt );

		}
	    catch( java.lang.OutOfMemoryError e )
	    {
	    	return;
	    }
	    catch( IOException e )
		{
			e.printStackTrace();
		}

		mCandyButton = new ImageButton( mContext );
		mCandyButton.setImageDrawable( null );

		BitmapDrawable btm = new BitmapDrawable(mCandyTexture);
        mCandyButton.setBackgroundDrawable( btm );

		LayoutParams prm1 = new LayoutParams( LayoutParams.WRAP_CONTENT
				, LayoutParams.MATCH_PARENT );

		mCandyButton.setLayoutParams( prm1 );

		addView( mCandyButton );
	}

	/**
	 * Formats the hint count as a plain decimal string; it reads mTextView, so it needs the
	 * constructor to have finished.
	 */
	public void updateCandy()
	{
		GameManager gm = GameManager.getInstance();
		String text = String.format( "%d" ,gm.getHintRest() );
		mTextView.setText( text );
	}
}
