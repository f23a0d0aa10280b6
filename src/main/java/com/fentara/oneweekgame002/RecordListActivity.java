/*
 * Shows the tweets saved in GameManager whose sent value is at most the game's current time
 * string, newest first, in a single-choice list with Remember and Forget buttons. queryListData
 * builds the selection and the cursor, and runs on onStart, onResume, onNewIntent and after
 * Forget; createAdapters binds the cursor through PagedCursorAdapter and TweetBinder. Remember
 * stores the checked row's _id in GameManager and switches the parent tab host to its third tab,
 * or finishes when there is no parent. Forget removes the id and reloads. A search query in the
 * intent swaps the content URI for the search URI, and the query is kept on the activity's own
 * intent.
 */
package com.fentara.oneweekgame002;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.fentara.util.SelectionAndArgs;

public class RecordListActivity extends ListActivity 
{
    /**
     * Columns read from the provider; the same array is handed to the adapter along with the URI
     * and sort order.
     */
    public static final String[] PROJECTION = new String[] 
    {
		"_id",
        "author_id",
        "message",        
		"sent"
    };

    /**
     * Cursor behind the list; queryListData closes the previous one before replacing it, except
     * when it is called with otherThread true.
     */
    protected Cursor mCursor;
    
    public Button rememberBtn;
    public Button forgetBtn;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordlist);

        final ListView listView = getListView();
        listView.setItemsCanFocus(true);
        // Single choice makes getCheckedItemPosition report the one row that both buttons act on.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        rememberBtn = (Button)findViewById( R.id.remember_btn);
        rememberBtn.setOnClickListener(new OnClickListener()
		{
        	public void onClick (View view) 
        	{
        		onClickRememberButton();
        	}
		});
        // Both buttons stay disabled until a row is clicked or selected, and are disabled again
        // after Forget or when the selection is lost.
        rememberBtn.setEnabled(false);

        forgetBtn = (Button)findViewById( R.id.forget_btn);
        forgetBtn.setOnClickListener(new OnClickListener()
		{
        	public void onClick (View view) 
        	{
        		onClickForgetButton();
        	}
		});
        forgetBtn.setEnabled(false);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				rememberBtn.setEnabled(true);
				forgetBtn.setEnabled(true);
			}
		});
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				rememberBtn.setEnabled(true);
				forgetBtn.setEnabled(true); 
			}

			public void onNothingSelected(AdapterView<?> parent) {
				rememberBtn.setEnabled(false);
				forgetBtn.setEnabled(false); 				
			}
        	
		});
	}
	
	private void onClickRememberButton()
	{
		// getCheckedItemPosition returns -1 when nothing is checked, so the press does nothing
		// then.
		int pos = getListView().getCheckedItemPosition(); 
		if( pos >= 0 ){
			GameManager gm = GameManager.getInstance();
			
			Object cursorObj = getListAdapter().getItem(pos);
			// The adapter item is read as a Cursor at the checked row, whose _id column gives the
			// tweet id.
			Cursor sCursor = (Cursor)cursorObj;
	    	if( cursorObj != null ){
		    	int tweetID = sCursor.getInt( sCursor.getColumnIndex("_id"));
		    	// The id is left in the shared GameManager singleton rather than passed in an
		    	// intent.
		    	gm.mUseTweedID = tweetID;
		    	
		    	// A search result list stands outside the tab screen: it closes, back to the tabs.
		    	if( getParent() == null ) {
		    		finish();
		    		return;
		    	}
		    	//move to map tab
				TabHost tabHost = ((TabActivity)this.getParent()).getTabHost();
				// Index 2 is the third tab TabHostActivity adds, the MapActivity tab.
				tabHost.setCurrentTab(2);	    		
	    	}	    	
		}	
	}

	private void onClickForgetButton()
	{
		int pos = getListView().getCheckedItemPosition(); 
		if( pos >= 0 ){
			GameManager gm = GameManager.getInstance();

			Object cursorObj = getListAdapter().getItem(pos);
			Cursor sCursor = (Cursor)cursorObj;
	    	if( cursorObj != null ){
		    	int tweetID = sCursor.getInt( sCursor.getColumnIndex("_id"));		    	
		    	// Removing the id shrinks the selection, so Reload drops the row; the checked
		    	// position no longer names a saved tweet, which is why both buttons are disabled.
		    	gm.removeTweet(tweetID);	    		
		    	Toast.makeText(this , getString(R.string.forgot_tweet), Toast.LENGTH_LONG ).show();
		    	this.Reload();

		    	rememberBtn.setEnabled(false);
				forgetBtn.setEnabled(false); 
	    	}	    	
		}
		
	}

	@Override
	public boolean onSearchRequested() 
	{
		Bundle appDataBundle = new Bundle();
		appDataBundle.putParcelable("content_uri",
				                           TweetData.Tweets.SEARCH_URI);
		// Starts with no initial query, no preselection and a local search; the bundle carries the
		// search URI as app data.
		startSearch(null, false, appDataBundle, false);
		return true;
	}
	
	@Override
	public void onNewIntent(Intent newIntent) 
	{
		super.onNewIntent(newIntent);
		// A search result arriving at this instance is queried with the new intent rather than the
		// one the activity started with.
		queryListData(newIntent, false, false);
	}

	// Query DB and set-up Activity. This can be used when the Activity
	// is first created, as well as when it's reused due to a relaunch
	// or new intent.
	protected void queryListData(Intent queryIntent,
			boolean otherThread, boolean loadOneMorePage)
	{
		GameManager gm = GameManager.getInstance();
		
    	// mAccessingDB works as a shared busy flag: a call made while another is in progress
    	// returns without querying, and the flag is cleared at the end.
    	if( gm.mAccessingDB == false ){
			gm.mAccessingDB = true;
			// Is the search query provided by the search framework?
			String queryString = queryIntent.getStringExtra(SearchManager.QUERY);

			Intent intent = this.getIntent();
			Uri contentUri = TweetData.Tweets.CONTENT_URI;
			SelectionAndArgs saa = new SelectionAndArgs();
			String sortOrder = "sent DESC";
			// Is it a search query?
			if (queryString != null && queryString.length() > 0) 
			{
				SearchRecentSuggestions suggestions =
					new SearchRecentSuggestions(this,
	             		TimelineSearchSuggestionProvider.AUTHORITY,
	             		TimelineSearchSuggestionProvider.MODE);
				suggestions.saveRecentQuery(queryString, null);

				contentUri = TweetData.Tweets.SEARCH_URI;
				contentUri = Uri.withAppendedPath(contentUri,
						                                 Uri.encode(queryString));
			}
			// The query, or null when there is none, and the URI are written onto the activity's
			// own intent, so Reload repeats them and createAdapters reads the same URI from
			// getData.
			intent.putExtra(SearchManager.QUERY, queryString);
			if (!contentUri.equals(intent.getData())) 
			{
				intent.setData(contentUri);
			}

			if (saa.nArgs == 0) 
			{
				saa.clear();     
			} 

			// With otherThread true the old cursor is left open and, below, no adapter is built.
			if ((mCursor != null) &&
				!mCursor.isClosed() && !otherThread) 
			{
				mCursor.close();   
			}

			// only the saved tweets that have already been sent
			int arrCount = gm.mSavedTweets.size();
			if( arrCount > 0 ){
				String selectBun = new String("");
				
				String[] strIDs = new String[arrCount];				
				// Builds one placeholder per saved id, joined by OR; saved ids 5 and 9 give "_id =
				// ? OR _id = ?" with the arguments "5" and "9".
				for( int i=0; i<arrCount; i++ ){
					Integer val = gm.mSavedTweets.get(i);
					strIDs[i] = String.valueOf(val);
					if( i > 0 ){
						selectBun = selectBun + " OR ";
					}
					selectBun = selectBun + "_id = ?";
				}
				saa.addSelection(selectBun, strIDs, arrCount);
	
				String timeStr = gm.GetTimeString();
				// A second selection keeps only rows whose sent value is at most the game's
				// current time string.
				saa.addSelection( "sent <= ?", new String[] { timeStr }, 1);

				mCursor = getContentResolver().query(
						              contentUri,          // URL of content provider
						              PROJECTION,          // Columns to return for each row
						              saa.selection,       // Selection criteria
						              saa.selectionArgs,   // Selection criteria
						              sortOrder);          // Sort order.
				// Only the otherThread false path swaps the list adapter.
				if (!otherThread) 
				{
					createAdapters();
				}
			}
			
			gm.mAccessingDB = false;
		}
	}

	
	public void Reload()
	{
		// Uses the activity's intent, which queryListData has updated, so an earlier search stays
		// in effect.
		Intent onResumeIntent = this.getIntent();
		queryListData(onResumeIntent, false, false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	
		// onStart and onResume both reload, so a fresh start queries twice; the busy flag does not
		// stop this because each call finishes before the next begins.
		Reload();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		GameManager gm = GameManager.getInstance();
     	// The screen closes when the game is not alive or getToday returns 0.
     	if( gm != null && gm.isAppAlive == true && gm.getToday() != 0 ){
			Reload();
    	}
    	else {
    		finish();
    	}
	}
	
	private void createAdapters()
	{	
		// author_id feeds both the avatar and the name view, and _id feeds the star; TweetBinder
		// turns those ids into images, names and visibility.
		PagedCursorAdapter tweetsAdapter =
			new PagedCursorAdapter(this,
            	R.layout.recordlist_item_avatar,
            	mCursor,
            	new String[] {
					"author_id", 
					"author_id", 
					"message",
					"sent",
					"_id" }, 
            	new int[] {
            		R.id.user_image, 
            		R.id.user_name,
            		R.id.user_message, 
            		R.id.tweet_sent,
            		R.id.star_image}, 
            	getIntent().getData(), PROJECTION, 
            	"sent DESC");

		tweetsAdapter.mRememberMode = true;
		tweetsAdapter.mListView = getListView();

		tweetsAdapter.setViewBinder(new TweetBinder());		
		setListAdapter(tweetsAdapter);
	}


    /**
     * Asks for confirmation before closing the game on the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back opens a yes/no dialog and returns false without calling super, so the activity does
        // not finish on its own; other keys get the default handling.
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_BACK:
            {
        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        		alertDialogBuilder.setMessage( R.string.alert_close_game );
        		
        		alertDialogBuilder.setPositiveButton( R.string.alert_yes, 
        				new DialogInterface.OnClickListener()
        		{
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                    // Yes sends the task to the back and kills this process, ending the whole
	                    // game.
	                    moveTaskToBack(true);
	                    android.os.Process.killProcess( android.os.Process.myPid() );
	                    finish();
	                }
	            } );
        		alertDialogBuilder.setNegativeButton( R.string.alert_no, 
            			new DialogInterface.OnClickListener()
        		{
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                	//nothing
	                }
	            } );

        		alertDialogBuilder.setCancelable(true);
            	AlertDialog alertDialog = alertDialogBuilder.create();
            	alertDialog.show();
            	
        		return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }	
}
