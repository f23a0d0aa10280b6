package com.fentara.oneweekgame002;

import android.net.Uri;

/**
 * Addresses of the tweet table served by TweetProvider. Its columns are "_id", "author_id",
 * "message" and "sent".
 */
public class TweetData {
	public static final String AUTHORITY = "com.fentara.oneweekgame002.TweetData";

	public static final class Tweets {
		/** All tweets; append an id for one tweet. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tweets");
		/** Append the encoded query: the tweets whose message contains it. */
		public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/search");
		/** The same rows as CONTENT_URI, for callers that only count them. */
		public static final Uri CONTENT_COUNT_URI = Uri.parse("content://" + AUTHORITY + "/count");
	}
}
