/*
 * Binds list row views from the cursor by view id. The message gets player substitution, the
 * avatar and name come from the author id through GameManager, the star shows only for saved ids,
 * and the sent value is split into year, month and day. Returning false hands the view back to
 * SimpleCursorAdapter's default binding.
 */
package com.fentara.oneweekgame002;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class TweetBinder implements SimpleCursorAdapter.ViewBinder
{
        public boolean setViewValue(View view, Cursor cursor,
                                     int columnIndex)
        {
        	int id;

        	GameManager gm = GameManager.getInstance();
        	
        	// True means the view was filled here; false, for an unknown user or an unlisted view
        	// id, lets the adapter bind the raw column value.
        	boolean status = true;

            switch (view.getId()) 
            {
	            case R.id.user_message: 
	            {
	            	//マッチしたら実名をプレイヤーで取り替え
	        		String strMes = cursor.getString(columnIndex);
	                TextView tv = (TextView) view;
	        		tv.setText( gm.getMessageTextWithPlayer(strMes) );
	            	
	            	break;
	            }
	            case R.id.user_image: 
	            {
	            	// Both the avatar and the name read author_id, as RecordListActivity maps that
	            	// column to both views.
	            	id = cursor.getInt(columnIndex);

	            	int imageID = gm.getUserImage( id );
	            	ImageView iv = (ImageView)view;
	            	iv.setImageResource( imageID );
	                break;
	            }
	            case R.id.user_name: 
	            {
	            	id = cursor.getInt(columnIndex);
	            	User user = gm.getUserInfo( id );

	            	if( user != null ){
	            		TextView tv = (TextView)view;
	            		tv.setText(user.strName);
	            	}
	            	else {
	            		// unknown user: let the adapter bind the default value
	            		status = false;
	            	}
	                break;
	            }
	            case R.id.star_image:
	            {
	            	// The star is bound from the _id column, so its visibility tracks whether that
	            	// tweet is saved.
	            	id = cursor.getInt(columnIndex);
	            	boolean memoried = gm.isSavedTweet( id );
	            	if( memoried == true ){
	            		view.setVisibility(View.VISIBLE);
	            	}
	            	else {
	            		view.setVisibility(View.INVISIBLE);
	            	}
	            	
	            	break;
	            }
	            case R.id.tweet_sent:
	            {
	                // Format the sent time to display
	            	int aSentDate = cursor.getInt(columnIndex);
	            	// Same packing as in TweetActivity: 13061409 gives 13, 6 and 14.
	            	int year = aSentDate/1000000;
	            	int month = (aSentDate % 1000000)/10000;
	            	int day = ((aSentDate % 1000000) % 10000)/100;
	            	
	            	String sentDate = gm.getTimeStrLong(year, month, day);
	            	
	            	TextView tv = (TextView)view;
	            	tv.setText(sentDate);
	            	break;
	            }
	            default:
	            {
	            	status = false;
	            	break;
	            }
            }
            return status;
        }
}
