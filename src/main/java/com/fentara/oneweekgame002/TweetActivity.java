/*
 * Shows one tweet from the data URI: onCreate queries its cursor, onResume fills the views from
 * the first row and reads the saved state, and the button toggles that state through GameManager.
 * The author name, avatar and player-substituted message come from GameManager, and the sent value
 * is split into year, month and day for display. Tapping the author area opens the author's
 * profile unless the screen was opened with fromProfile. The cursor is closed in onDestroy.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class TweetActivity extends Activity 
{
	private static final String TAG = TweetActivity.class.getSimpleName();
	private static final String[] PROJECTION = new String[] 
	{
		"_id",
			"author_id",
			"message",        
			"sent"
	};

	private TextView mAuthor;
	private TextView mMessage;
	private TextView mSentDate;
	private ImageView mUserImage;
	private ImageView mStarImage;
	private LinearLayout mUserArea;
	private Cursor mCursor;
	private Uri mUri;
	/**
	 * True when the screen is opened with the fromProfile extra; the author area then gets no
	 * click handler.
	 */
	private boolean mFromProfile;

	private Button mRememberBtn; 

	//保存されてるかどうかは外部からも見られる
	public boolean m_memoried;

	//保存するときに必要なので
	private int m_tweetid;

	//次のツイートが表示できるかどうかも
	public boolean mNextAvairable;

	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tweetview);

		Intent intent = getIntent();
		mUri = intent.getData();
		mFromProfile = intent.getBooleanExtra("fromProfile", false);
		mAuthor = (TextView) findViewById(R.id.user_name);
		mUserImage = (ImageView) findViewById(R.id.user_image);
		mMessage = (TextView) findViewById(R.id.user_message);
		mSentDate = (TextView) findViewById(R.id.tweet_sent);
		mUserArea = (LinearLayout) findViewById(R.id.user_area);

		mRememberBtn = (Button) findViewById(R.id.remember_btn);
		
		mStarImage = (ImageView) findViewById(R.id.star_image);

		if (!mFromProfile) 
		{
			mUserArea.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					// Reads the author from the cursor's current row, which onResume has moved to
					// the first.
					int id = mCursor.getInt(mCursor
							.getColumnIndex("author_id"));
					Intent intent = new Intent(TweetActivity.this,
							UserProfileActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
		}

		mRememberBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick (View view) 
			{
				onMemory();
			}
		});

		// No selection or sort is given: the URI alone picks the rows, and only the first is
		// shown.
		mCursor = getContentResolver().query(mUri, PROJECTION, null, null, null);
	}

	/**
	 * Flips m_memoried for m_tweetid, both set in onResume, and updates the store, the button
	 * label and the star to match.
	 */
	void onMemory() 
	{
		GameManager gm = GameManager.getInstance();

		if (m_memoried) 
		{
			gm.removeTweet( m_tweetid );
			m_memoried = false;
			mRememberBtn.setText( getString(R.string.memorize) );
			mStarImage.setVisibility(View.INVISIBLE);

			Toast.makeText(this , getString(R.string.forgot_tweet), Toast.LENGTH_LONG ).show();
		}
		else 
		{
			gm.saveTweet( m_tweetid );
			m_memoried = true;
			mRememberBtn.setText( getString(R.string.forget) );
			mStarImage.setVisibility(View.VISIBLE);

			Toast.makeText(this , getString(R.string.memorized_tweet), Toast.LENGTH_LONG ).show();
		}
	}	

	@Override
	protected void onDestroy() 
	{
		ClockView cv = (ClockView)findViewById(R.id.clockview);
		if( cv != null ){
			cv.stopUpdate();
		}
		// The cursor opened in onCreate is owned by this activity and closed here.
		if (mCursor != null) {
			mCursor.close();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		GameManager gm = GameManager.getInstance();
		if (mCursor != null) 
		{
			mCursor.moveToFirst();

			//IDも保存
			m_tweetid = mCursor.getInt( mCursor.getColumnIndex("_id") );
			//保存されているかどうかを判断(ボタンがどっちになってるべきか)
			m_memoried = gm.isSavedTweet( m_tweetid );

			int userid = mCursor.getInt(mCursor.getColumnIndex("author_id"));
			User user = gm.getUserInfo( userid );
			String aAuthor  = user.strName;

			String aMessage = mCursor.getString(mCursor
					.getColumnIndex("message"));

			int aSentDate = mCursor.getInt(mCursor
					.getColumnIndex("sent"));

			mAuthor.setText(aAuthor);

			int imageID = gm.getUserImage(userid);
			mUserImage.setImageResource(imageID);

			// The message view is made focusable so the links added by Linkify can be reached and
			// followed.
			mMessage.setLinksClickable(true);
			mMessage.setFocusable(true);
			mMessage.setFocusableInTouchMode(true);

			//マッチしたら実名をプレイヤー表現で取り替え
			mMessage.setText( gm.getMessageTextWithPlayer(aMessage) );
			Linkify.addLinks(mMessage, Linkify.ALL );
			
			// sent is packed as decimal digits: 13061409 gives year 13, month 6 and day 14, and
			// the last two digits are dropped.
			int year = aSentDate/1000000;
			int month = (aSentDate % 1000000)/10000;
			int day = ((aSentDate % 1000000) % 10000)/100;
			
			String sentDate = gm.getTimeStrLong(year, month, day);					

			mSentDate.setText(sentDate);

			// ボタンなどの状態決定
			if( m_memoried ){
				mRememberBtn.setText( getString(R.string.forget) );
				mStarImage.setVisibility(View.VISIBLE);
			}
			else {
				mRememberBtn.setText( getString(R.string.memorize) );
				mStarImage.setVisibility(View.INVISIBLE);
			}

		} 
		else
		{
			// A null cursor leaves the views as the layout defines them.
			Log.e(TAG, "false cursor found");
		}
	}

}
