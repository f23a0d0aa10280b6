/*
 * Shows a scrolling list of message rows from the tweets content provider, limited to rows sent at
 * or before the game's current time string and to authors 0 up to the user count minus one.
 * queryListData builds the selection, sort order and row limit, queries into mCursor and gives the
 * cursor to the PagedCursorAdapter. The shared GameManager.mAccessingDB flag makes a call that
 * arrives while another query is running return without querying. onStart and onResume each reload
 * the list, and onResume then restores the scroll position that onPause saved in preferences. Once
 * the position is restored, scrolling to the bottom loads 200 more rows.
 */
package com.fentara.oneweekgame002;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.fentara.util.PrefUtil;
import com.fentara.util.SelectionAndArgs;

public class TweetListActivity extends TimelineActivity
{
	/**
	 * Columns read for each row; the same array is passed to the adapter along with the data URI
	 * and sort order.
	 */
	public static final String[] PROJECTION = new String[] {
        "_id",
        "author_id",
        "message",
        "sent"
    };

    private final static String TAG = TweetListActivity.class.getSimpleName(); 
    protected static final String LAST_POS_KEY = "last_position";
    /**
     * Created once by createAdapters; later reloads swap its cursor with changeCursor instead of
     * building a new adapter.
     */
    protected PagedCursorAdapter tweetsAdapter;
    protected long mCurrentId = 0;
    /**
     * False from onPause until restorePosition runs in onResume. While it is false, queryListData
     * queries the saved id window and onScroll does not page.
     */
    protected boolean positionRestored = false;
    /**
     * Created with the activity, so posted Runnables run on the main thread's looper.
     */
    Handler mHandler = new Handler();
	/**
	 * Holds the saved scroll ids and search string between pauses.
	 */
	private PrefUtil prefApp = new PrefUtil();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tweetlist);
        // Restores the paging flag that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
        	if (savedInstanceState.containsKey("isLoading")) {
        		mIsLoading = savedInstanceState.getBoolean("isLoading");
        	}
        }

        // The footer holds the loading row, which onScroll shows only while a page load is
        // pending. It adds one extra position to the ListView count, and savePosition and
        // restorePosition allow for that.
        mListFooter = new LinearLayout(getApplicationContext());
        mListFooter.setClickable(false);
        getListView().addFooterView(mListFooter);
        View tv = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_loading, null);
        mListFooter.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // INVISIBLE, not GONE, so the footer keeps its height while hidden.
        mListFooter.setVisibility(View.INVISIBLE);
        
        // The scroll listener drives paging, so it must be set before rows arrive.
        getListView().setOnScrollListener(this);
    	initUI();
        
    	// The reload button reruns the query with the activity's current intent.
    	Button reloadBtn = (Button)findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickReloadButton();
			}
		} );
    }
    
    private void onClickReloadButton()
    {
    	Reload();
    }

    /**
     * Opens the search box and passes the search URI as app data; returning true marks the request
     * as handled.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle appDataBundle = new Bundle();
        appDataBundle.putParcelable("content_uri",
                TweetData.Tweets.SEARCH_URI);
        startSearch(null, false, appDataBundle, false);
        return true;
    }

    /**
     * A new search intent delivered to this existing activity reruns the query with that intent's
     * query string.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        queryListData(newIntent, false, false);
    }

    /**
     * otherThread true is the paging path: the old cursor is left open and the adapter is left
     * alone, because the caller compares counts and swaps the cursor itself. loadOneMorePage adds
     * 200 to the current row count.
     */
    protected void queryListData(Intent queryIntent, boolean otherThread, boolean loadOneMorePage)
    {
    	final GameManager gm = GameManager.getInstance();
    	// The flag is shared with the rest of the game and is cleared at the end of this method.
    	if( gm.mAccessingDB ) {
			return;
		}
        gm.mAccessingDB = true;
    	
        // The query string comes from the incoming intent but is copied, with the data URI, onto
        // the activity's own intent, so Reload and paging repeat the same search.
        final String queryString = queryIntent.getStringExtra(SearchManager.QUERY);
        final Intent intent = getIntent();
        Uri contentUri = TweetData.Tweets.CONTENT_URI;
        SelectionAndArgs sa = new SelectionAndArgs();
        String sortOrder = "sent DESC";
        long lastItemId = -1;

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
        
        // A null query string is stored as well, so a plain reload drops any earlier search.
        intent.putExtra(SearchManager.QUERY, queryString);
        if (!contentUri.equals(intent.getData())) {
            intent.setData(contentUri);
        }
        if (sa.nArgs == 0) {
            sa.clear();
        }
        
    	// Before the position is restored, the saved last-row id from savePosition is read, so the
    	// query covers every row from that id upward.
    	if (!positionRestored) {
        	lastItemId = getSavedPosition(true);
        }
    	
    	int nTweets = 0;
    	// The current count is kept only after restore, so the first load after a resume starts
    	// again from the default page size.
    	if( mCursor != null && mCursor.isClosed() == false ) {
    		if( positionRestored ) {
    			nTweets = mCursor.getCount();
    		}
    		// A scroll load keeps the cursor the adapter still shows; onScroll swaps it if rows came.
    		// A reload leaves it to changeCursor, which closes it after the swap, so the list keeps
    		// its place.
    		if( !otherThread && (tweetsAdapter == null || mCursor != tweetsAdapter.getCursor()) ) {
    			mCursor.deactivate();
    			mCursor.close();
    		}
    	}
    	
    	// With a saved id, the query uses the id bound and no limit; otherwise it uses a row
    	// limit.
    	if (lastItemId > 0) {
    		sa.addSelection("_id >= ?", new String[] { String.valueOf(lastItemId) }, 1);
        } else {
        	// Paging adds a page, e.g. 200 rows becomes 400. A plain reload keeps the current
        	// count but never goes below 200, e.g. 150 becomes 200 and 400 stays 400.
        	if( loadOneMorePage ) {
        		nTweets += 200;
        	}
        	else if( nTweets < 200 ) {
        		nTweets = 200;
        	}
    		// The limit is appended to the sort order string because query() has no separate limit
    		// argument.
    		sortOrder += " LIMIT 0," + nTweets;
    	}
        
        // Hides rows whose sent value is later than the game's clock string.
        String timeStr = gm.GetTimeString();
		sa.addSelection("sent <= ?", new String[] { timeStr }, 1);
		
		// Builds one placeholder per user index, e.g. 3 users give "author_id IN (?,?,?)" with
		// arguments "0", "1" and "2".
		int numTweeter = 0;
		String[] vTweeter = new String[gm.getUsersNum()];
		String strQuery = "author_id IN (";
		for(int i = 0; i < gm.getUsersNum(); i++)
		{
			if( numTweeter > 0 ) strQuery += ",";
			strQuery += "?";
			vTweeter[numTweeter] = String.format("%d", i); 
			numTweeter++;
		}
		strQuery += ")";
		// With zero users no query runs, and mCursor and the adapter stay as they were.
		if( numTweeter > 0 )
		{
			sa.addSelection( strQuery, vTweeter, numTweeter);
	        mCursor = getContentResolver().query(contentUri,
	                PROJECTION,
	                sa.selection,
	                sa.selectionArgs,
	                sortOrder);

	        // On a reload, changeCursor swaps in the new rows and closes the previous cursor after
	        // the swap. The first query creates the adapter instead.
	        if( otherThread == false )
	        {
		        if( tweetsAdapter != null ) {
		        	tweetsAdapter.changeCursor(mCursor);
		        } else {
		        	createAdapters();
		        }
	        }
		}
		
		// Cleared only when the method reaches its end.
		gm.mAccessingDB = false;	
    }

    /**
     * Requeries with the activity's own intent, which already carries the last search string and
     * URI.
     */
    public void Reload()
    {
        System.gc();
        Intent intent = getIntent();
        queryListData(intent, false, false);
    	
    }

    /**
     * Registers this screen with GameManager before loading. onResume registers and reloads again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GameManager gm = GameManager.getInstance();
        gm.mTweetList = this;
	    Reload();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        GameManager gm = GameManager.getInstance();
        // Leaves the screen when the game is not running or its day counter is still 0.
        if( gm == null || gm.isAppAlive == false || gm.getToday() == 0 ) {
        	finish();
        }
        else {
	        gm.mTweetList = this;
	        Reload();

	        //BGM
	        if( gm.disableBGM || gm.disableBGMonTsubuyaki ) {
	        	gm.stopBGM();
	        }
	        else {
	        	gm.playBGM(this, 8, false);
	        }
        
		    // The position is restored after Reload so the rows it searches for are already in the
		    // list.
		    if (!mIsFinishingOnResume) {
		    	restorePosition();
		    }
        }
    }

    @Override
    protected void onPause() {
        // Saves the visible id window and clears positionRestored, so the next resume queries that
        // window and paging waits for restore. GameManager's reference is also cleared.
        if (!mIsFinishingOnResume) {
        	savePosition();
        }
        positionRestored = false;
        GameManager.getInstance().mTweetList = null;
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
        GameManager.getInstance().mTweetList = null;
    	super.onDestroy();
    }
    
    /**
     * Saves the paging flag for onCreate to read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putBoolean("isLoading", mIsLoading);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Maps columns to views in order: author_id to both the avatar and the name, message, sent,
     * and _id to the star. TweetBinder fills them, and the adapter is built only once.
     */
    private void createAdapters() {
        if (tweetsAdapter == null) {
        	int listItemId =  R.layout.tweetlist_item_avatar;
            tweetsAdapter = new PagedCursorAdapter(this,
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
     * Only rows with a positive id are handled; the footer row is skipped.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(TweetData.Tweets.CONTENT_URI, id);

            final String action = getIntent().getAction();
            // When launched to pick an item, the row's URI is returned as the result; otherwise
            // the message opens in TweetActivity.
            if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                setResult(RESULT_OK, new Intent().setData(uri));
            } else {
                Intent intent = new Intent(this, TweetActivity.class);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }
    
	/**
	 * Paging starts when the last visible position reaches totalItemCount, which includes the
	 * footer, and the list is not at its top. For example, first 190 + visible 11 >= total 201
	 * starts a load.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (!positionRestored) {
			return;
		}
		if (!mIsLoading) {
			boolean loadMore = false;
			if (visibleItemCount > 0 && firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				loadMore = true;
			}

			if (loadMore) {
				mIsLoading = true;
				Log.d(TAG, "Start Loading more items, total=" + totalItemCount);
				mListFooter.setVisibility(View.VISIBLE);
				// The worker thread only posts, so the query, the footer change and the cursor
				// swap all run on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								queryListData(getIntent(), true, true);
								mListFooter.setVisibility(View.INVISIBLE);
								// The new cursor is swapped in only if it has more rows than the
								// adapter now shows, so an empty page leaves the list untouched.
								if (positionRestored && 
									mCursor.getCount() > getListAdapter().getCount()) {
									// update items only when items increase
									((SimpleCursorAdapter)getListAdapter()).changeCursor(mCursor);
								}
								// Cleared after the swap, which allows the next page to start.
								mIsLoading = false;
							}
						});
					}
				}).start();
			}
		}
	}
	
    /**
     * Saves the id of the first visible row and of the row 200 positions later. Positions are
     * clamped to getCount() - 2 because the last position is the footer, e.g. count 101 with first
     * row 10 saves rows 10 and 99.
     */
    private void savePosition() {
        long firstItemId = 0;
        long lastItemId = 0;
        int firstScrollPos = getListView().getFirstVisiblePosition();
        ListAdapter la = getListView().getAdapter();
        if (la != null) {
            if (firstScrollPos >= la.getCount() - 1) // in case we have footer
                                                     // view
                firstScrollPos = la.getCount() - 2;
            if (firstScrollPos >= 0) {
                firstItemId = la.getItemId(firstScrollPos);
                int lastScrollPos = firstScrollPos + 200;
                // Since actual item count != getCount(), it is in some cases difficult to get the exact item ID. 
                if (lastScrollPos >= la.getCount() - 1) {// in case we have footer view
                	lastScrollPos = la.getCount() - 2;
                }
                // The position is negative only when the list has fewer than two positions; then
                // both saved ids are the same.
                if (lastScrollPos >= 0) {
                	lastItemId = la.getItemId(lastScrollPos);
                } else {
                	lastItemId = firstItemId;
                }
            }
            // Saves only when a positive id was found. In search mode the query string is stored
            // too, so getSavedPosition ignores ids from a different search.
            if (firstItemId > 0) {
                prefApp.putLong(this, positionKey(false), firstItemId);
                prefApp.putLong(this, positionKey(true), lastItemId);
                if (mSearchMode) {
                	prefApp.putString(this, positionQueryStringKey(), mQueryString);
                }
            }
        }
    }

    /**
     * Scans each list position, including the footer, for the id and returns -1 when it is not
     * found.
     */
    private int listPosForId(long searchedId) {
        boolean itemFound = false;
        ListView lv = getListView();
        int listPos = 0;
        int itemCount = lv.getCount();
        Log.v(TAG, "item count: " + itemCount);
        while (!itemFound && (listPos < itemCount)) {
            long itemId = lv.getItemIdAtPosition(listPos);
            if (itemId == searchedId) {
                itemFound = true;
                break;
            } else {
                listPos++;
            }
        }
        if (!itemFound) {
            listPos = -1;
        }
        return listPos;
    }

    /**
     * Places the item's top 30px above the list's bottom edge, e.g. a list 800px high gives a top
     * of 770px, so the row sits at the bottom.
     */
    private void setSelectionAtBottom(int scrollPos) {
        Log.v(TAG, "setSelectionAtBottom, 1");
        int viewHeight = getListView().getHeight();
        int childHeight = 30;
        int y = viewHeight - childHeight;
        Log.v(TAG, "set position of last item to " + y + "px");
        getListView().setSelectionFromTop(scrollPos, y);
    }

    /**
     * Scrolls to the saved first row if it is still listed. Otherwise it goes to the top in search
     * mode, or puts count - 2, the last row before the footer, at the bottom. An exception drops
     * the saved id. positionRestored is set in every case, which enables paging.
     */
    private void restorePosition() {
        try {
            int scrollPos = -1;
            long firstItemId = getSavedPosition(false);
            if (firstItemId > 0) {
                scrollPos = listPosForId(firstItemId);
            }
            if (scrollPos >= 0) {
                getListView().setSelectionFromTop(scrollPos, 0);
            } else  {
            	if (mSearchMode) {
            		scrollPos = 0;
            	} else  {
            		scrollPos = getListView().getCount() - 2;
            	}
                if (scrollPos >= 0) {
                    setSelectionAtBottom(scrollPos);
                }
            }
        } catch (Exception e) {
        	prefApp.removeKey(this, positionKey(false));
        }
        positionRestored = true;
    }
    
    /**
     * Returns -3 when the stored search string differs from the current one and -1 when nothing is
     * saved; callers treat any value of 0 or less as no position.
     */
    public long getSavedPosition(boolean lastRow) {
    	long savedItemId = -3;
    	if (!mSearchMode ||
    		mQueryString.compareTo(prefApp.getString(this, positionQueryStringKey(), "")) == 0) {
    		savedItemId = prefApp.getLong(this, positionKey(lastRow), -1);
    	}
    	return savedItemId;
    }
    
    /**
     * Key pattern: "last_position" + timeline type, then "_search" in search mode, then "_last"
     * for the last-row id.
     */
    private String positionKey(boolean lastRow) {
        StringBuilder key = new StringBuilder();
        key.append(LAST_POS_KEY);
        key.append(mTimelineType);
        if (mSearchMode) {
        	key.append("_search");
        }
        if (lastRow) {
        	key.append("_last");
        }
        return key.toString();
    }
    
    /**
     * The search string has one key per timeline type, shared by both saved ids.
     */
    private String positionQueryStringKey() {
    	StringBuilder key = new StringBuilder();
    	key.append(LAST_POS_KEY);
        key.append(mTimelineType);
        key.append("_querystring");
    	return key.toString();
    }

    
    // ゲーム終了
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// For Back, result stays false and super.onKeyDown is not called, so only the confirm
    	// dialog runs.
    	boolean result = false;
    	
        switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
        	AlertDialog.Builder alertDialogBuilder;
        	AlertDialog alertDialog;
            alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.alert_close_game);
            
            alertDialogBuilder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On yes, the task moves to the back and this process is killed.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());

                    finish();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Do nothing
                }
            });

            alertDialogBuilder.setCancelable(true);
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();

   			break;
    	default:
    		result = super.onKeyDown(keyCode, event);
    		break;
    	}
    	
    	return result;
    }
}
