/*
 * Combines the list scroll and item-click listener contracts into one type.
 */
package com.fentara.oneweekgame002;

import android.widget.AbsListView;
import android.widget.AdapterView;

public interface ITimelineActivity extends AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

}
