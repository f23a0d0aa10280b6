package com.fentara.oneweekgame002;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
import android.content.SharedPreferences;
public class TweetPreferences {
    public static SharedPreferences getDefaultSharedPreferences() { return null; }
}
