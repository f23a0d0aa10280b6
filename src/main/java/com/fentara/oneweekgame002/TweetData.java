package com.fentara.oneweekgame002;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
import android.net.Uri;
public class TweetData {
    public static final class Tweets {
        public static final Uri CONTENT_URI = Uri.parse("content://com.fentara.oneweekgame002.TweetData/tweets");
        public static final Uri SEARCH_URI = Uri.parse("content://com.fentara.oneweekgame002.TweetData/search");
        public static final Uri CONTENT_COUNT_URI = Uri.parse("content://com.fentara.oneweekgame002.TweetData/count");
    }
}
