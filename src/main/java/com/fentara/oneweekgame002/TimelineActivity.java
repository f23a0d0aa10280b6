package com.fentara.oneweekgame002;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Base of the tweet lists (TweetListActivity, UserProfileActivity). It sets no content view:
 * the subclasses request their window feature after onCreate and then set their own layout,
 * build the footer and call initUI.
 */
public abstract class TimelineActivity extends ListActivity implements ITimelineActivity
{
	/** The tweet timeline's type. UserTimeline reads the saved position under the same number. */
	protected static final int TIMELINE_TYPE_TWEETS = 1;

	protected Cursor mCursor;
	protected LinearLayout mListFooter;
	protected boolean mIsLoading = false;
	protected boolean mSearchMode = false;
	protected String mQueryString;
	protected int mTimelineType = TIMELINE_TYPE_TWEETS;
	protected int mTotalItemCount = 0;
	protected boolean mIsFinishingOnResume = false;

	/**
	 * Called at the end of the subclass's onCreate: rows become clickable and the search query of
	 * the intent, if any, is taken. The subclasses query in onStart and onResume.
	 */
	protected void initUI() {
		getListView().setOnItemClickListener(this);
		readQuery(getIntent());
	}

	/** Search mode is on when the intent carries a non-empty query, the same test the queries use. */
	private void readQuery(Intent intent) {
		String query = intent.getStringExtra(SearchManager.QUERY);
		mSearchMode = (query != null && query.length() > 0);
		mQueryString = mSearchMode ? query : "";
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readQuery(intent);
	}

	/**
	 * The subclasses finish when the game is not alive or has no current day; the flag tells their
	 * code after super.onResume that the screen is closing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GameManager gm = GameManager.getInstance();
		mIsFinishingOnResume = (gm == null || gm.isAppAlive == false || gm.getToday() == 0);
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is decided in onScroll.
	}
}
