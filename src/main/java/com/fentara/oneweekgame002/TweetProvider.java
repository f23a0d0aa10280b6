package com.fentara.oneweekgame002;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.fentara.util.SelectionAndArgs;

/**
 * Serves the tweets of TweetData from one table kept in a database file, so the days already
 * loaded (GameManager's tweetState) stay in it across restarts.
 */
public class TweetProvider extends ContentProvider {

	private static final String DATABASE_NAME = "tweets.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "tweets";

	private static final int TWEETS = 1;
	private static final int TWEET_ID = 2;
	private static final int SEARCH = 3;
	private static final int COUNT = 4;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(TweetData.AUTHORITY, "tweets", TWEETS);
		sUriMatcher.addURI(TweetData.AUTHORITY, "tweets/#", TWEET_ID);
		sUriMatcher.addURI(TweetData.AUTHORITY, "search/*", SEARCH);
		sUriMatcher.addURI(TweetData.AUTHORITY, "count", COUNT);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Integer columns, so the string arguments of "sent <= ?" and the like compare as numbers.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, author_id INTEGER, message TEXT, sent INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		if (sUriMatcher.match(uri) == TWEET_ID) {
			return "vnd.android.cursor.item/vnd.fentara.tweet";
		}
		return "vnd.android.cursor.dir/vnd.fentara.tweet";
	}

	/**
	 * The caller's selection, narrowed to the id of a CONTENT_URI/# address or to the messages
	 * containing the last path segment of a SEARCH_URI address.
	 */
	private SelectionAndArgs buildSelection(Uri uri, String selection, String[] selectionArgs) {
		SelectionAndArgs sa = new SelectionAndArgs();
		if (selection != null && selection.length() > 0) {
			sa.addSelection(selection, selectionArgs, (selectionArgs == null) ? 0 : selectionArgs.length);
		}
		switch (sUriMatcher.match(uri)) {
		case TWEETS:
		case COUNT:
			break;
		case TWEET_ID:
			sa.addSelection("_id = ?", new String[] { String.valueOf(ContentUris.parseId(uri)) }, 1);
			break;
		case SEARCH:
			sa.addSelection("message LIKE ?", new String[] { "%" + uri.getLastPathSegment() + "%" }, 1);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return sa;
	}

	/**
	 * The sort order may end with " LIMIT a,b" (e.g. "sent DESC LIMIT 0,200"); it is passed on as
	 * the limit of the query.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SelectionAndArgs sa = buildSelection(uri, selection, selectionArgs);
		String limit = null;
		if (sortOrder != null) {
			int pos = sortOrder.indexOf(" LIMIT ");
			if (pos >= 0) {
				limit = sortOrder.substring(pos + 7).trim();
				sortOrder = sortOrder.substring(0, pos);
			}
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		return db.query(TABLE, projection, sa.selection, sa.selectionArgs, null, null, sortOrder, limit);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Tweets are inserted in bulk");
	}

	/**
	 * Inserts the rows with the ids they carry, in one transaction. A row whose id is already
	 * stored replaces it, so a story tweet added twice stays one row.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (sUriMatcher.match(uri) != TWEETS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return values.length;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SelectionAndArgs sa = buildSelection(uri, selection, selectionArgs);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.delete(TABLE, sa.selection, sa.selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Tweets are not updated");
	}
}
