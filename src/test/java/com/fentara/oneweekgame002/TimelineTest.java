/*
 * Exercises the timeline, tweet detail, profile, search and saved-tweet screens against the tweet
 * content provider. Game state is seeded through the "game" preferences, and extra rows go in
 * through bulkInsert. Each test calls startGame first so gm and the stored day exist, then builds
 * activities directly or through the tab screen. Each test calls GameTestSupport.settle after
 * steps that change screens, before reading results. Rows are found by item id, not by position,
 * because list order follows the sent time. Visibility is judged against now(), the game time in
 * the same long form as the sent column.
 */
package com.fentara.oneweekgame002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.fentara.oneweekgame002.scene.Scene01_0;
import com.fentara.util.PrefUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Timeline, tweet detail, profile, search and the tweet database behind them. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Assigned by startGame; every test calls startGame before touching gm.
     */
    private GameManager gm;

    /** A saved game on the given day, started just now, with a named player. */
    private void startGame(int day) {
        // Any media source gets default media info from the shadow, so media players the screens
        // set up find an entry under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PrefUtil game = new PrefUtil("game");
        game.putInt(ctx, "todayKey", day);
        // The day, its start time and the player name are written to the "game" preferences before
        // initGame runs, so the game it builds starts from this saved day.
        game.putLong(ctx, "todayDateKey", System.currentTimeMillis());
        game.putString(ctx, "playerName", "Robin");
        gm = GameTestSupport.initGame();
    }

    /**
     * Adds one tweet through the provider with an explicit _id, so tests can find it later by id.
     * The sent values follow the form checked in storyTweetIsStampedNowAndAddedOnce: the day in
     * the millions and getTimeNow100 in the four digits above the last two. So 1000000 is the
     * start of day 1, and 3000000 is the start of day 3.
     */
    private void insert(int id, int author, long sent, String message) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("author_id", author);
        v.put("message", message);
        v.put("sent", sent);
        ctx.getContentResolver().bulkInsert(TweetData.Tweets.CONTENT_URI, new ContentValues[] { v });
    }

    /**
     * The game's current time as a sent-style long; rows whose sent is above it are not yet shown.
     */
    private long now() {
        return Long.parseLong(gm.GetTimeString());
    }

    /**
     * Item ids in list order, so assertions can check membership with contains and order with
     * equals.
     */
    private static List<Long> ids(ListAdapter adapter) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        return ids;
    }

    /**
     * Builds the row through the adapter rather than reading the ListView's children, so rows that
     * are not laid out on screen can still be inspected. An absent id fails the test.
     */
    private static View row(Activity list, long id) {
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == id) {
                return adapter.getView(i, null, lv);
            }
        }
        throw new AssertionError("no row " + id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the ImageView's drawable was created from, read through its shadow.
     */
    private static int imageRes(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row of the given tweet and returns the activity it asked for. */
    private static Intent tapRow(Activity list, long id) {
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == id) {
                // Runs the list's item click handling for that position and id with no child view.
                // The started activity is then taken from the shadow's queue, which gives null if
                // nothing was started.
                lv.performItemClick(null, i, id);
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The tab screen as the player reaches it; tab 0 (the timeline) is shown. */
    private TabHostActivity openTabs() {
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // The tab screen is settled before it is returned, so callers read tabs whose activities
        // already exist.
        GameTestSupport.settle();
        return tabs;
    }

    /** The activity of the tab with the given index, after switching to it. */
    private static <T extends Activity> T tab(TabHostActivity tabs, int index, Class<T> cls) {
        // Switching tabs through the TabHost makes the framework start the tab's activity.
        // Settling afterwards lets it reach the state the test reads.
        tabs.getTabHost().setCurrentTab(index);
        GameTestSupport.settle();
        // The embedded activity is looked up in the LocalActivityManager by the current tab's tag.
        // The cast fails with ClassCastException if that tab runs a different class.
        return cls.cast(tabs.getLocalActivityManager().getActivity(tabs.getTabHost().getCurrentTabTag()));
    }

    private TweetListActivity openTimeline() {
        return tab(openTabs(), 0, TweetListActivity.class);
    }

    @Test
    public void timelineListsTweetsSentUpToNowNewestFirstAndReloads() {
        // On day 2, the seeded tweets of days 1 and 2 up to now must be listed.
        startGame(2);
        // 2990 is on day 2 but sent 10000 after now(), and 3990 is at the start of day 3. Neither
        // may appear.
        insert(2990, 3, now() + 10000, "An hour from now");
        insert(3990, 3, 3000000, "Tomorrow");
        TweetListActivity list = openTimeline();

        ListAdapter adapter = list.getListAdapter();
        List<Long> ids = ids(adapter);
        assertTrue(ids.containsAll(Arrays.asList(1001L, 1072L, 1080L, 2001L, 2033L, 2045L)));
        assertFalse(ids.contains(2990L));
        assertFalse(ids.contains(3990L));
        // Each row's sent value, cursor column 3, must be no greater than the previous row's and
        // no greater than now(). One pass checks both the newest-first order and the cutoff.
        long last = Long.MAX_VALUE;
        for (int i = 0; i < adapter.getCount(); i++) {
            long sent = ((Cursor) adapter.getItem(i)).getLong(3);
            assertTrue(sent <= last && sent <= now());
            last = sent;
        }

        View row = row(list, 1001);
        assertEquals(R.drawable.twitter01, imageRes(row, R.id.user_image));
        assertEquals("Marcus", text(row, R.id.user_name));
        assertEquals("Welcome to our town, Robin! Ask anyone if you get lost.", text(row, R.id.user_message));
        assertEquals("25 Aug 12:00 am", text(row, R.id.tweet_sent));

        // 2991 is added after the list loaded, at the start of day 2, so it is already due. The
        // reload button must bring it into the new adapter.
        insert(2991, 4, 2000000, "Just in");
        list.findViewById(R.id.reload_btn).performClick();
        assertTrue(ids(list.getListAdapter()).contains(2991L));
    }

    @Test
    public void timelineLoadsTheNextPageAtTheEnd() {
        startGame(1);
        // 250 rows at the start of day 1. With the seeded tweets, there are more than 250 visible
        // rows, so the list needs more than one page.
        ContentValues[] many = new ContentValues[250];
        for (int i = 0; i < many.length; i++) {
            many[i] = new ContentValues();
            many[i].put("_id", 1100 + i);
            many[i].put("author_id", i % 10);
            many[i].put("message", "Tweet " + i);
            many[i].put("sent", 1000000);
        }
        ctx.getContentResolver().bulkInsert(TweetData.Tweets.CONTENT_URI, many);
        ActivityController<TweetListActivity> c = Robolectric.buildActivity(TweetListActivity.class).create().start().resume();
        TweetListActivity list = c.get();
        // Before any scrolling, only the first page of 200 rows is loaded.
        assertEquals(200, list.getListAdapter().getCount());

        // visible() attaches the window so the ListView lays out and scroll callbacks can run.
        c.visible();
        ListView lv = list.getListView();
        // Row 199 is the last row loaded. Reaching it starts the next load, and afterwards the
        // adapter holds every row the count query below returns.
        lv.setSelection(199);
        GameTestSupport.settle();
        // Counts every tweet sent up to the game time through the provider, using the same cutoff
        // as the timeline.
        Cursor all = ctx.getContentResolver().query(TweetData.Tweets.CONTENT_URI, null, "sent <= ?",
                new String[] { gm.GetTimeString() }, null);
        assertTrue(all.getCount() > 250);
        assertEquals(all.getCount(), list.getListAdapter().getCount());

        // At the end with nothing more to load, the load ends and the rows shown stay.
        Cursor shown = ((PagedCursorAdapter) list.getListAdapter()).getCursor();
        lv.setSelection(all.getCount() - 1);
        GameTestSupport.settle();
        assertFalse(list.mIsLoading);
        assertEquals(View.INVISIBLE, list.mListFooter.getVisibility());
        // The cursor is compared by identity, so replacing it with another cursor holding the same
        // rows would also fail. It must also still be open.
        assertTrue(shown == ((PagedCursorAdapter) list.getListAdapter()).getCursor() && !shown.isClosed());
    }

    @Test
    public void rowsStayAfterASwitchToTheSavedTabAndBack() {
        // Runs for day 1 and for day 2. Going from the timeline to the saved tab and back must
        // give the same ids in the same order.
        for (int day = 1; day <= 2; day++) {
            startGame(day);
            TabHostActivity tabs = openTabs();
            List<Long> shown = ids(tab(tabs, 0, TweetListActivity.class).getListAdapter());
            tab(tabs, 1, RecordListActivity.class);
            assertEquals(shown, ids(tab(tabs, 0, TweetListActivity.class).getListAdapter()));
        }
    }

    @Test
    public void tweetDetailRemembersAndForgets() {
        startGame(1);
        // Tapping row 1072 starts TweetActivity with the tweet's provider Uri, with 1072 appended,
        // as its data.
        Intent detail = tapRow(openTimeline(), 1072);
        assertEquals(TweetActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Uri.withAppendedPath(TweetData.Tweets.CONTENT_URI, "1072"), detail.getData());
        TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, detail).setup().get();
        assertEquals("Alfred", text(tweet.getWindow().getDecorView(), R.id.user_name));
        assertEquals(R.drawable.twitter07, imageRes(tweet.getWindow().getDecorView(), R.id.user_image));
        assertTrue(text(tweet.getWindow().getDecorView(), R.id.user_message).startsWith("The paper in the guest room"));
        assertEquals("25 Aug 12:01 am", text(tweet.getWindow().getDecorView(), R.id.tweet_sent));
        View star = tweet.findViewById(R.id.star_image);
        TextView remember = (TextView) tweet.findViewById(R.id.remember_btn);
        // 1072 is not remembered in a fresh game, so the star starts hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, star.getVisibility());

        // Each click toggles the tweet. The first click saves 1072 in gm, shows the star, changes
        // the label to Forget and toasts. The second click undoes each of these.
        remember.performClick();
        assertTrue(gm.isSavedTweet(1072));
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals("Forget", remember.getText().toString());
        assertEquals("Tweet remembered.", ShadowToast.getTextOfLatestToast());

        remember.performClick();
        assertFalse(gm.isSavedTweet(1072));
        assertEquals(View.INVISIBLE, star.getVisibility());
        assertEquals("Remember", remember.getText().toString());
        assertEquals("Tweet forgotten.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorOpensProfileWithOnlyTheirTweets() {
        startGame(2);
        TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class,
                tapRow(openTimeline(), 2033)).setup().get();
        // A click on the author area starts UserProfileActivity. The profile is then built from
        // the intent read off the shadow, so its extras carry the author.
        tweet.findViewById(R.id.user_area).performClick();
        Intent profileIntent = shadowOf(tweet).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
        View v = profile.getWindow().getDecorView();
        assertEquals("Gordon", text(v, R.id.user_name));
        assertEquals("Water plant engineer", text(v, R.id.user_occupation));
        assertEquals("45 years old  Man", text(v, R.id.user_age));
        assertEquals(R.drawable.twitter04, imageRes(v, R.id.user_image));
        List<Long> ids = ids(profile.getListAdapter());
        assertTrue(ids.contains(2001L) && ids.contains(2033L));
        // Column 1 of each row's cursor is author_id. Every row in the profile must be by author
        // 3, the author of 2001 and 2033.
        for (int i = 0; i < profile.getListAdapter().getCount(); i++) {
            assertEquals(3, ((Cursor) profile.getListAdapter().getItem(i)).getInt(1));
        }

        // A tweet opened from the profile does not chain into another profile.
        Intent fromProfile = tapRow(profile, 2033);
        assertTrue(fromProfile.getBooleanExtra("fromProfile", false));
    }

    @Test
    public void searchKeepsMatchingTweetsAndStoresTheQuery() throws Exception {
        startGame(1);
        // The search box opens a result list of its own; a second search there comes as a new intent.
        ActivityController<TweetListActivity> c = Robolectric.buildActivity(TweetListActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "STATION gate")).setup();
        GameTestSupport.settle();
        // The search intent is handled at setup. Only 1080 matches "STATION gate".
        assertEquals(Arrays.asList(1080L), ids(c.get().getListAdapter()));
        // newIntent hands the second search to the same activity. Its list must then hold only the
        // new result, 1072, and none of the old rows.
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "guest room"));
        assertEquals(Arrays.asList(1072L), ids(c.get().getListAdapter()));

        Cursor suggestions = null;
        // The query may reach the suggestions provider later than the search itself. The provider
        // is therefore polled up to 100 times, 20 ms apart (about two seconds), and the cursor of
        // each empty try is closed.
        for (int i = 0; i < 100; i++) {
            suggestions = ctx.getContentResolver().query(
                    Uri.parse("content://" + TimelineSearchSuggestionProvider.AUTHORITY + "/suggestions"),
                    new String[] { "query" }, null, null, null);
            if (suggestions.moveToFirst()) {
                break;
            }
            suggestions.close();
            Thread.sleep(20);
        }
        List<String> stored = new ArrayList<String>();
        // A do-while is used because moveToFirst has already placed the cursor on the first row.
        do {
            stored.add(suggestions.getString(0));
        } while (suggestions.moveToNext());
        assertTrue(stored.contains("STATION gate"));
    }

    @Test
    public void storyTweetIsStampedNowAndAddedOnce() {
        startGame(1);
        // before and after bracket the two adds in getTimeNow100 units.
        int before = gm.getTimeNow100();
        // Story tweet 101 is added twice. The provider must end up with a single row, _id 1901, by
        // author 1.
        gm.addStoryTweet(101);
        GameTestSupport.settle();
        gm.addStoryTweet(101);
        GameTestSupport.settle();
        int after = gm.getTimeNow100();
        Cursor c = ctx.getContentResolver().query(Uri.withAppendedPath(TweetData.Tweets.CONTENT_URI, "1901"),
                new String[] { "author_id", "sent" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        long sent = c.getLong(1);
        // The sent value splits into day and time. sent / 1000000 is the day, and sent / 100 %
        // 10000 is the time, which must fall between before and after. For example, sent 1012300
        // gives day 1 and time 10123 % 10000 = 123.
        assertEquals(1, sent / 1000000);
        assertTrue(before <= sent / 100 % 10000 && sent / 100 % 10000 <= after);
        // The stamped tweet is due at once, so the timeline already lists it.
        assertTrue(ids(openTimeline().getListAdapter()).contains(1901L));
    }

    @Test
    public void userTimelineCountsAndDestroysOnTheCountUri() {
        startGame(1);
        // A UserTimeline of type 1 loads, reports new tweets, and counts exactly the rows sent up
        // to the game time.
        UserTimeline timeline = new UserTimeline(ctx, 1);
        assertTrue(timeline.loadTimeline());
        assertTrue(timeline.getNewTweet());
        Cursor visible = ctx.getContentResolver().query(TweetData.Tweets.CONTENT_URI, null, "sent <= ?",
                new String[] { gm.GetTimeString() }, null);
        assertEquals(visible.getCount(), timeline.newCount());
        // destroyStatus returns how many rows it removed: 1 the first time, then 0 once 1072 is
        // gone.
        assertEquals(1, timeline.destroyStatus(1072));
        assertEquals(0, timeline.destroyStatus(1072));
        // getNewTweet refreshes the count, which then falls by the one removed row.
        timeline.getNewTweet();
        assertEquals(visible.getCount() - 1, timeline.newCount());
    }

    @Test
    public void retryDeletesTodaysTweetsAndLoadsThemAgain() {
        // Day 1 ended (its snapshot saved) and day 2 is being played.
        startGame(1);
        // The snapshot of day 1 is saved and settled before the game is restarted on day 2.
        gm.saveDayPreferences(1);
        GameTestSupport.settle();
        startGame(2);
        // Sets up the three effects of a retry: a day-2 row that must go, a day-1 row that must
        // stay, and a seeded day-2 row, 2033, that is deleted now and must come back.
        insert(2990, 3, 2000000, "Gone after retry");
        insert(1990, 3, 1000000, "Kept after retry");
        ctx.getContentResolver().delete(TweetData.Tweets.CONTENT_URI, "_id = ?", new String[] { "2033" });
        // retryGameData runs, and the result is read through the timeline after settling.
        gm.retryGameData();
        GameTestSupport.settle();
        List<Long> ids = ids(openTimeline().getListAdapter());
        assertFalse(ids.contains(2990L));
        assertTrue(ids.contains(1990L));
        assertTrue(ids.contains(2033L));
    }

    @Test
    public void aDeleteAfterTheDaysWereLoadedLoadsThemAgain() {
        // Retry on day 1 starts a load beside clearGameData's delete-and-reload; here the load ran first.
        startGame(1);
        // The day-1 tweets are already loaded by the time this delete-and-reload runs. Seeded 1072
        // must still be listed afterwards.
        gm.clearAndLoadTweet(1);
        GameTestSupport.settle();
        assertTrue(ids(openTimeline().getListAdapter()).contains(1072L));
    }

    @Test
    public void savedTabForgetsTheSelectedTweetAndHandsAnotherToTheMap() {
        startGame(1);
        // 1995 is saved but sent after now(), so the saved tab lists only 1072 and 1080.
        insert(1995, 2, now() + 10000, "Not sent yet");
        gm.saveTweet(1072);
        gm.saveTweet(1080);
        gm.saveTweet(1995);
        gm.saveLastView(Scene01_0.class);
        GameTestSupport.settle();
        TabHostActivity tabs = openTabs();
        // The map tab is opened before the saved tab, so the map already has a scene when a tweet
        // is handed to it later.
        tab(tabs, 2, MapActivity.class);
        RecordListActivity saved = tab(tabs, 1, RecordListActivity.class);
        ListView lv = saved.getListView();
        assertEquals(new HashSet<Long>(Arrays.asList(1072L, 1080L)),
                new HashSet<Long>(ids(lv.getAdapter())));

        // The click passes the child view at 1072's position, so that row's selected background
        // can be read next.
        int pos = ids(lv.getAdapter()).indexOf(1072L);
        lv.performItemClick(lv.getChildAt(pos), pos, 1072);
        View forget = saved.findViewById(R.id.forget_btn);
        assertTrue(forget.isEnabled() && saved.findViewById(R.id.remember_btn).isEnabled());
        // getCurrent() gives the drawable of the row's present state. Its fill colour must be
        // 0xFF90CAF9.
        GradientDrawable shown = (GradientDrawable) lv.getChildAt(pos).getBackground().getCurrent();
        assertEquals(0xFF90CAF9, shown.getColor().getDefaultColor());

        // Forget unsaves 1072, removes it from the list and disables itself until another row is
        // selected.
        forget.performClick();
        assertFalse(gm.isSavedTweet(1072));
        assertEquals("Tweet forgotten.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1080L), ids(saved.getListAdapter()));
        assertFalse(forget.isEnabled());

        // The map tab shows a scene, which takes the remembered tweet when it comes back.
        GameTestSupport.settle();
        // After the list refreshed, 1080 is at position 0. Remembering it switches to tab 2 and
        // puts its id in gm.mUseTweedID.
        lv.performItemClick(lv.getChildAt(0), 0, 1080);
        saved.findViewById(R.id.remember_btn).performClick();
        assertEquals(2, tabs.getTabHost().getCurrentTab());
        assertEquals(1080, gm.mUseTweedID);
    }

    @Test
    public void rememberInASavedSearchResultHandsTheTweetOnAndCloses() {
        startGame(1);
        gm.saveTweet(1072);
        gm.saveTweet(1080);
        GameTestSupport.settle();
        // Started by a search, the saved list shows only the saved tweets that match: 1072 but not
        // 1080.
        RecordListActivity found = Robolectric.buildActivity(RecordListActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "guest room")).setup().get();
        ListView lv = found.getListView();
        assertEquals(Arrays.asList(1072L), ids(lv.getAdapter()));
        lv.performItemClick(null, 0, 1072);
        // Remember in a search result sets gm.mUseTweedID and finishes the activity instead of
        // switching tabs.
        found.findViewById(R.id.remember_btn).performClick();
        assertEquals(1072, gm.mUseTweedID);
        assertTrue(found.isFinishing());
    }

    @Test
    public void reloadKeepsTheRowsScrolledTo() {
        startGame(1);
        // 40 more rows give the list room to scroll to position 10.
        for (int i = 0; i < 40; i++) {
            insert(1100 + i, i % 10, 1000000, "Tweet " + i);
        }
        TweetListActivity list = Robolectric.buildActivity(TweetListActivity.class).setup().get();
        ListView lv = list.getListView();
        lv.setSelection(10);
        GameTestSupport.settle();
        list.findViewById(R.id.reload_btn).performClick();
        GameTestSupport.settle();
        // After the reload, the first visible row must still be position 10.
        assertEquals(10, lv.getFirstVisiblePosition());
    }

    @Test
    public void userTimelineOfAnotherTypeLoadsWithNothingToCount() {
        startGame(1);
        // For type 3, loading succeeds but getNewTweet finds nothing, and destroyStatus removes
        // nothing, even for a row that type 1 could remove.
        UserTimeline timeline = new UserTimeline(ctx, 3);
        assertTrue(timeline.loadTimeline());
        assertFalse(timeline.getNewTweet());
        assertEquals(0, timeline.destroyStatus(1072));
    }
}
