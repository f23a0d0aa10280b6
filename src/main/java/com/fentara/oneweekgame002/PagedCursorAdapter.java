package com.fentara.oneweekgame002;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
public class PagedCursorAdapter extends SimpleCursorAdapter {
    public boolean mRememberMode;
    public ListView mListView;
    public PagedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, Uri uri, String[] projection, String sortOrder) {
        super(context, layout, c, from, to);
    }
}
