/*
 * Shows the game's time as "Day N - h:mm am/pm" and redraws it once a second. The constructor
 * posts mUpdateText on a Handler, and each run draws the time (when the view is shown) and posts
 * itself again. The loop ends when stopUpdate sets mStop, when GameManager reports the app is no
 * longer alive, or when updateTime sees that and removes the callback.
 */
package com.fentara.oneweekgame002;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class ClockView extends LinearLayout
{
	TextView mTextView = null;

	private Handler mHandler;
	/**
	 * Holds the opposite of GameManager.checkGameOver(), set at creation and refreshed each time
	 * the time is drawn.
	 */
	boolean mDayClear = false;
	public boolean mStop = false;

	Context mContext;

	private Calendar mCalender;

	public ClockView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context.getApplicationContext();

		mCalender = Calendar.getInstance();


		GameManager gm = GameManager.getInstance();

		try {
			if( gm.checkGameOver() )
			{
				mDayClear = false;
			}
			else
			{
				mDayClear = true;
			}
		}
	    catch( java.lang.OutOfMemoryError e )
	    {
	    	return;
	    }

		mTextView = new TextView( context );

		addView( mTextView );
		mTextView.setTextSize( 16 );
		mTextView.setTextColor( Color.WHITE );

		// The Handler is bound to the creating thread's looper, so updates run on that thread.
		mHandler = new Handler();

		mHandler.postDelayed( mUpdateText ,1000 );
	}

	private Runnable mUpdateText = new Runnable()
	{
		@Override
		public void run()
		{
			// Removing pending posts first keeps at most one scheduled copy of this runnable.
			mHandler.removeCallbacks( mUpdateText );

			Context con = null;

			try
			{
				con = mContext.getApplicationContext();
			}
			catch( UnsupportedOperationException  e )
			{
			}

			GameManager gm =
					GameManager.getInstance();

			if( false == mStop && null != con && null != gm 
					&& true == gm.isAppAlive )
			{
				// Hidden views skip drawing but keep the loop going, so the clock is current when
				// shown again.
				if( isShown() )
					updateTime();

				mHandler.postDelayed( mUpdateText ,1000 );
			}
		}
	};

	public void stopUpdate()
	{
		mStop = true;
		mHandler.removeCallbacks( mUpdateText );
	}

	public void updateTime()
	{
		GameManager gm =
				GameManager.getInstance();

		if( null != gm && true == gm.isAppAlive )
		{
			long ntime = gm.getNowDate();
			int nday = gm.getToday();

			// The calendar is reused; it is set from GameManager's game time, not the device
			// clock.
			mCalender.setTimeInMillis( ntime );

			int nhour = mCalender.get( Calendar.HOUR_OF_DAY );
			int nmin = mCalender.get( Calendar.MINUTE );

			mCalender.clear();

			String time = "Day %d - %d:%02d am";
			// Converts to 12-hour form: hour 0 becomes 12 am, 12 stays 12 pm, and 13 becomes 1 pm.
			if( 12 <= nhour )
			{
				time = "Day %d - %d:%02d pm";

				if( 12 < nhour )
					nhour -= 12;
			}
			else
			{
				if( 0 == nhour )
					nhour = 12;
			}

			String text = String.format( time ,nday ,nhour ,nmin );

			mTextView.setText( text );

			try {
				if( gm.checkGameOver() )
				{
					if( mDayClear )
					{
						mDayClear = false;
					}
				}
				else
				{
					if(!mDayClear )
					{
						mDayClear = true;
					}
				}
			}
		    catch( java.lang.OutOfMemoryError e )
		    {
		    	// ignore
		    }
			
		}
		else
		{
			// Stops the loop once the app is no longer alive, even if stopUpdate was never called.
			mHandler.removeCallbacks( mUpdateText );
		}
	}
}
