/*
 * Stores recent search queries under AUTHORITY in query-only mode; RecordListActivity saves
 * queries with these same two values, which must match the registered provider.
 */
package com.fentara.oneweekgame002;

import android.content.SearchRecentSuggestionsProvider;

public class TimelineSearchSuggestionProvider  extends 
     SearchRecentSuggestionsProvider {
	
    public final static String AUTHORITY 
	         = "com.fentara.oneweekgame002.TimelineSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;
    
    public TimelineSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
