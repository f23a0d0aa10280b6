package com.fentara.oneweekgame002;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The tweet rows of the lists. The activities page by querying with a larger LIMIT and handing
 * the new cursor to changeCursor, so the address, projection and order of that query are not
 * needed here.
 */
public class PagedCursorAdapter extends SimpleCursorAdapter
{
	/** Set by the saved-tweet list: rows show which one is checked (single choice). */
	public boolean mRememberMode = false;
	/** The list the rows belong to, set together with mRememberMode. */
	public ListView mListView;

	public PagedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
			Uri uri, String[] projection, String sortOrder) {
		super(context, layout, c, from, to);
	}

	/**
	 * In remember mode a row's background is status_saved_item, which shows status_selected_item
	 * while the list marks the row checked (activated).
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (mRememberMode) {
			view.setBackgroundResource(R.drawable.status_saved_item);
		}
		return view;
	}
}
