package com.fentara.oneweekgame002;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
import android.app.ListActivity;
import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.LinearLayout;
public abstract class TimelineActivity extends ListActivity implements ITimelineActivity {
    protected Cursor mCursor;
    protected LinearLayout mListFooter;
    protected boolean mIsLoading;
    protected boolean mSearchMode;
    protected String mQueryString;
    protected int mTimelineType;
    protected int mTotalItemCount;
    protected boolean mIsFinishingOnResume;
    protected void initUI() {}
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
