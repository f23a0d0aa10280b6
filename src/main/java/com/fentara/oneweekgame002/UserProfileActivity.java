/*
 * Shows one user's profile header, read from GameManager, above a list of that user's messages
 * sent at or before the game's current time string. The user id comes from the intent extra "id".
 * onStart loads the list once with queryListData, which builds the selection and row limit and
 * makes a new adapter on each non-paging call. onScroll pages 200 more rows through a main-thread
 * Handler and swaps the cursor when rows increase. onResume fills the header and sets the
 * "loadedOnce" preference.
 */
package com.fentara.oneweekgame002;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fentara.util.PrefUtil;
import com.fentara.util.SelectionAndArgs;

public class UserProfileActivity extends TimelineActivity
{
    private static final String TAG = UserProfileActivity.class.getSimpleName(); 
	/**
	 * The same columns as the tweet list, also passed to the adapter.
	 */
	private static final String[] PROJECTION = new String[] {
        "_id",
        "author_id",
        "message",
        "sent"
    };
    
    private ImageView mUserImage;
    private TextView mUserOccupation;
    private TextView mUserName;
    /**
     * Used both for the header lookup and the author_id filter in each query.
     */
    private int mUserID;
    private TextView mAge;
    private TextView mProfile;
	private PrefUtil prefApp = new PrefUtil();
    Handler mHandler = new Handler();
    
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.user_profile);
        
        // Defaults to -1 when the extra is missing.
        mUserID = getIntent().getIntExtra("id", -1);

	    // xml 内の View を取得
	    mUserOccupation = (TextView)findViewById(R.id.user_occupation);
		mUserName = (TextView)findViewById(R.id.user_name);
    	mUserImage = (ImageView)findViewById(R.id.user_image);
    	mAge = (TextView)findViewById(R.id.user_age);
    	mProfile = (TextView)findViewById(R.id.user_profile);

        // The loading footer stays INVISIBLE except while onScroll loads a page.
        mListFooter = new LinearLayout(getApplicationContext());
        mListFooter.setClickable(false);
        getListView().addFooterView(mListFooter);
        View tv = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_loading, null);
        mListFooter.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mListFooter.setVisibility(View.INVISIBLE);
        
        getListView().setOnScrollListener(this);
        
        initUI();
    }

    /**
     * Opens search with the search URI as app data and reports the request as handled.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle appDataBundle = new Bundle();
        appDataBundle.putParcelable("content_uri",
                TweetData.Tweets.SEARCH_URI);
        startSearch(null, false, appDataBundle, false);
        return true;
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        queryListData( newIntent, false, false );
    }

	/**
	 * otherThread true leaves the old cursor open and skips building the adapter; the paging
	 * Runnable swaps the cursor itself. The call is skipped while the shared DB flag is set.
	 */
	protected void queryListData(Intent queryIntent, boolean otherThread, boolean loadOneMorePage) {
		final GameManager gm = GameManager.getInstance();
    	if( gm.mAccessingDB ) {
			return;
		}
        gm.mAccessingDB = true;
    	
        final String queryString = queryIntent.getStringExtra(SearchManager.QUERY);
        final Intent intent = getIntent();
        Uri contentUri = TweetData.Tweets.CONTENT_URI;
        SelectionAndArgs sa = new SelectionAndArgs();
        String sortOrder = "sent DESC";
        // Store query to the suggestion pane.
        if (queryString != null && queryString.length() > 0) {
            SearchRecentSuggestions suggestions
                    = new SearchRecentSuggestions(this,
                            TimelineSearchSuggestionProvider.AUTHORITY,
                            TimelineSearchSuggestionProvider.MODE);
            suggestions.saveRecentQuery(queryString, null);

            contentUri = TweetData.Tweets.SEARCH_URI;
            contentUri = Uri.withAppendedPath(contentUri, Uri.encode(queryString));
        }
        
        intent.putExtra(SearchManager.QUERY, queryString);
        if (!contentUri.equals(intent.getData())) {
            intent.setData(contentUri);
        }
        if (sa.nArgs == 0) {
            sa.clear();
        }
        
        int nTweets = 0;
    	// Unlike the tweet list, the current count is always kept. On a reload the old cursor is
    	// closed here, and the adapter built below replaces the one that held it.
    	if( mCursor != null && mCursor.isClosed() == false ) {
    		nTweets = mCursor.getCount();
    		if( !otherThread ) mCursor.close();
    	}
    	
    	// For example, 200 rows paged becomes 400, and a reload with 150 rows queries 200.
    	if( loadOneMorePage ) {
    		nTweets += 200;
    	}
    	else if( nTweets < 200 ) {
    		nTweets = 200;
    	}
		sortOrder += " LIMIT 0," + nTweets;
        
        String timeStr = gm.GetTimeString();
		sa.addSelection("sent <= ?", new String[] { timeStr }, 1);
		// Restricts rows to this profile's user, on top of the time bound.
		sa.addSelection("author_id= ?", new String[] { String.valueOf(mUserID) }, 1);
        
		mCursor = getContentResolver().query(contentUri,
            PROJECTION,
            sa.selection,
            sa.selectionArgs,
            sortOrder);

    	// Each non-paging call builds a new adapter rather than swapping the cursor.
    	if( otherThread == false )
    	{
    		createAdapters();
    	}
		
		gm.mAccessingDB = false;
	}
    
	@Override
	protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        queryListData( intent, false, false );  
	}
	
    @Override
    protected void onResume() {
        super.onResume();
		GameManager gm = GameManager.getInstance();
		// Leaves the screen when the game is not running or the day counter is 0.
		if( gm == null || gm.isAppAlive == false || gm.getToday() == 0 ) {
			finish();
		} else {
	        // ユーザ情報を表示する
			User user = gm.getUserInfo(mUserID);
			if( user != null ) {
				mUserOccupation.setText(user.strOccupation);
				mUserName.setText(user.strName);
				int imageID = gm.getUserImage(mUserID);
				mUserImage.setImageResource(imageID);
				
				Resources r = getResources();
				String strAge;
				// Age 0 shows the unknown text, and gender 0, 1 and 2 map to strings while other
				// values add nothing. For example, age 25 and gender 2 give "25" + age suffix +
				// two spaces + the woman text.
				if( user.nAge == 0 ) {
					strAge = r.getString(R.string.age_unknown);
				}
				else {
					strAge = String.valueOf(user.nAge) + r.getString(R.string.age); 
				}
				strAge += "  ";
				if( user.nGender == 0 ) {
					strAge += r.getString(R.string.gender_unknown);
				}
				else if( user.nGender == 1 ) {
					strAge += r.getString(R.string.gender_man);
				}
				else if( user.nGender == 2 ) {
					strAge += r.getString(R.string.gender_woman);
				}
				mAge.setText(strAge);

				String aUserProfile = user.strProfile;
				mProfile.setText(aUserProfile);
			}
			
	        // 初回表示済みのフラグを立てる
			if( prefApp.getBoolean(this, "loadedOnce", false ) == false ) {
				prefApp.putBoolean(this, "loadedOnce", true);
			}
		}
	}    
	
	/**
	 * Columns map to views in the same order as the tweet list; TweetBinder does the binding.
	 */
	private void createAdapters() {
        {
        	int listItemId =  R.layout.tweetlist_item_avatar;
            PagedCursorAdapter tweetsAdapter = new PagedCursorAdapter(this,
                    listItemId,
                    mCursor,
                    new String[] { "author_id",
                    	"author_id",
                    	"message",
                    	"sent",
                    	"_id",
                    	},
                    new int[] { R.id.user_image,
                        R.id.user_name,
                        R.id.user_message,
                        R.id.tweet_sent,
                        R.id.star_image,
                        }, getIntent().getData(), PROJECTION,
                        "sent DESC"
                    );
            tweetsAdapter.setViewBinder(new TweetBinder());
            setListAdapter(tweetsAdapter);
        }
    }

    /**
     * Opens the tapped message with "fromProfile" set, or returns its URI when picking; rows
     * without a positive id, such as the footer, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(TweetData.Tweets.CONTENT_URI, id);

            final String action = getIntent().getAction();
            if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                setResult(RESULT_OK, new Intent().setData(uri));
            } else {
                Intent intent = new Intent(this, TweetActivity.class);
                intent.setData(uri);
                intent.putExtra("fromProfile", true);
                startActivity(intent);
            }
        }
    }
    
	/**
	 * Same bottom-reached trigger as the tweet list, but with no position-restore gate, since this
	 * screen saves no position.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (!mIsLoading) {
			boolean loadMore = false;
			if (visibleItemCount > 0 && firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				loadMore = true;
			}

			if (loadMore) {
				mIsLoading = true;
				Log.d(TAG, "Start Loading more items, total=" + totalItemCount);
				mListFooter.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								queryListData(getIntent(), true, true);
								mListFooter.setVisibility(View.INVISIBLE);
								// Swaps only when the new cursor has more rows than the adapter
								// shows.
								if (mCursor.getCount() > getListAdapter().getCount()) {
									// update items only when items increase
									((SimpleCursorAdapter)getListAdapter()).changeCursor(mCursor);
								}
								mIsLoading = false;
							}
						});
					}
				}).start();
			}
		}
	}
}
