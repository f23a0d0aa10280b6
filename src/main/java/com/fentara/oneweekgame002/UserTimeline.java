package com.fentara.oneweekgame002;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fentara.util.PrefUtil;
import com.fentara.util.SelectionAndArgs;

/**
 * Tracks one timeline type, its stored last-status position, and the count of tweets found by the
 * last query.
 */
public class UserTimeline {
	
	/** Log tag */
	private static final String TAG = "UserTimeline";

	private int mNewTweets;
	
	private PrefUtil prefApp = new PrefUtil();
	private Context mContext;
	private ContentResolver mContentResolver;
	private int mTimelineType;
	private long mLastStatusId = -1;
	private Uri mContentUri;	

	/** Key prefix to store the last tweet position for a type of tweets */
	protected static final String LAST_POS_KEY = "last_position";

	/** The earliest possible id */
	protected long mSinceId;

	/** Limit number of tweets */
	protected int mLimit = 2000;
	
	public UserTimeline(Context context, int timelineType) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		mTimelineType = timelineType;
		
		// The position key depends on the type, e.g. type 1 reads "last_position1_last"; -1 when
		// nothing is stored.
		mLastStatusId = prefApp.getLong(context, positionKey(), -1);
		
		// Only type 1 gets a content URI; for any other type mContentUri stays null.
		switch (mTimelineType) {
			case 1:
				mContentUri = TweetData.Tweets.CONTENT_COUNT_URI;
			break;
			default:
			break;
		}
	}
	
	public boolean loadTimeline() {
		return loadTimeline(false);
	}
	
	/**
	 * Marks the time-line as having new tweets and notifies observers.
	 * 
	 * @return Always true.
	 */
	public boolean loadTimeline(boolean firstRun) {

		boolean result = true;
		
		// Set to 1 so the notify branch below runs on every call with a content URI; getNewTweet
		// replaces it with a real count.
		mNewTweets = 1;

		// Types 1 and 3 fall through quietly, others only log; the result is true either way.
		switch (mTimelineType) {
			case 1:
			case 3: {
				break;
			}
			
			default:
				Log.e(TAG, "Got unhandled tweet type: " + mTimelineType);
			break;
		}

		// Only notify when there are new tweets and a URI to notify
		if (mNewTweets > 0 && mContentUri != null) {
			mContentResolver.notifyChange(mContentUri, null);
		}

		return result;
	}
	
	private String positionKey() {
		String key = 
			LAST_POS_KEY + mTimelineType + "_last";
		return key;
	}

	/**
	 * Returns the number of new tweets found in the last refresh.
	 * 
	 * @return Number of new tweets.
	 */
	public int newCount() {
		return mNewTweets;
	}

	/**
	 * Returns the number of rows deleted, 0 when no row has that id or the type has no URI.
	 */
	public int destroyStatus(long id) {
		if (mContentUri == null)
			return 0;
		return mContentResolver.delete(mContentUri, "_id = " + id,
				null);
	}
	
	/**
	 * Get the earliest possible id.
	 * 
	 * @return Id of tweet.
	 */
	protected long getSinceId() {
		return mSinceId;
	}
	
	/**
	 * Set the earliest possible id
	 * 
	 * @param l Id of earliest tweet.
	 * @return Id set into object.
	 */
	protected long setSinceId(long l) {
		// Non-positive ids are ignored and the previous value is kept.
		if (l > 0)
			mSinceId = l;
		return mSinceId;
	}
	
	/**
	 * Get the limit for the number of tweets to load
	 * 
	 * @return Max number of tweets to load.
	 */
	protected int getLimit() {
		return mLimit;
	}
	
	/**
	 * Set the limit for the number of tweets to load, capped at 2000
	 * 
	 * @return Max number of tweets to load.
	 */
	protected int setLimit(int limit) {
		// Non-positive limits are ignored; larger ones are clamped, e.g. 5000 becomes 2000.
		if(limit > 0) {
			mLimit = limit;
			if (mLimit > 2000)
				mLimit = 2000;
		}
		return mLimit;
	}
	
	protected boolean getNewTweet() {
		SelectionAndArgs sa = new SelectionAndArgs();
		String sortOrder = "sent DESC";

		// Only tweets from the last stored position on
		sa.addSelection("_id >= ?", new String[] {
				String.valueOf(mLastStatusId)}, 1);
		
		GameManager gm = GameManager.getInstance();
		String tString = gm.GetTimeString();
		sa.addSelection("sent <= ?",
				new String[] { tString }, 1);
		
		boolean bret=false;
		String sQState = "author_id IN (";
		int nNum = 0;
		// One placeholder per author id 0..usersNum-1, e.g. 3 users gives "author_id IN (?,?,?)"
		// with "0","1","2".
		String[] vTemp = new String[ gm.getUsersNum()];
		
		for( int i=0; i<gm.getUsersNum(); i++ )	{			
			if( nNum>0 ) 
				sQState += ",";				
			sQState += "?";
			
			String tmpS = String.format("%d", i);			
			vTemp[nNum] = tmpS;			
			nNum++;
		}

		sQState += ")";
		
		// With zero users the IN list would be empty, and a type without a URI has nothing to
		// query, so no query runs and false is returned.
		if(nNum>0 && mContentUri != null) {
			sa.addSelection(sQState, vTemp, nNum);
			
			Cursor c = mContentResolver.query(mContentUri,
					null, sa.selection, sa.selectionArgs, sortOrder);
			
			mNewTweets = c.getCount();
			c.close();
			if (mNewTweets > 0)
				bret = true;
			
		}		
		return bret;

	}	
}
