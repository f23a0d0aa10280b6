/*
 * Builds the tab screen on a freshly initialised game and walks the four tabs. For each tab it
 * checks the label and the unselected icon, then clicks the tab and checks that the tab's activity
 * became current and its icon switched to the selected drawable. Last, it checks the text of the
 * clock view. The four parallel arrays are indexed by tab position, so their orders must follow
 * the tabs'.
 */
package com.fentara.oneweekgame002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The tab screen: four tabs with icon and label, each starting its activity, and the clock. */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {
    private static final int[] LABELS = {
        R.string.display_name_1, R.string.display_name_2, R.string.display_name_3, R.string.display_name_4 };
    private static final int[] SELECTED = {
        R.drawable.ic_tab_home_selected, R.drawable.ic_tab_record_selected,
        R.drawable.ic_tab_map_selected, R.drawable.ic_tab_setting_selected };
    private static final int[] UNSELECTED = {
        R.drawable.ic_tab_home_unselected, R.drawable.ic_tab_record_unselected,
        R.drawable.ic_tab_map_unselected, R.drawable.ic_tab_setting_unselected };
    private static final Class<?>[] ACTIVITIES = {
        TweetListActivity.class, RecordListActivity.class, MapActivity.class, PreferencesActivity.class };

    /**
     * getCurrent() resolves a state-list drawable to the one drawn in the tab's present state, and
     * the shadow reports the resource that drawable was created from, so the result can be
     * compared with R.drawable ids.
     */
    private static int shownIcon(View tab) {
        ImageView icon = tab.findViewById(R.id.tab_item_icon);
        return shadowOf(icon.getDrawable().getCurrent()).getCreatedFromResId();
    }

    @Test
    public void tabsShowIconAndLabelStartTheirActivityAndTheClock() {
        GameManager gm = GameTestSupport.initGame();
        gm.mPlayerName = "Kim";
        // The player name is set on gm before the tab screen is built and settled.
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        GameTestSupport.settle();
        TabWidget widget = tabs.getTabHost().getTabWidget();
        assertEquals(4, widget.getTabCount());

        // Tabs are checked from last to first so that each one is still unselected when its icon
        // is read. Tab 0 starts selected, but by the time it is checked, tab 1 has been clicked.
        // Going forward would find tab 0 showing its selected icon.
        for (int i = 3; i >= 0; i--) {
            View tab = widget.getChildTabViewAt(i);
            assertEquals(tabs.getString(LABELS[i]),
                    ((TextView) tab.findViewById(R.id.tab_item_text)).getText().toString());
            assertEquals(UNSELECTED[i], shownIcon(tab));
            tab.performClick();
            GameTestSupport.settle();
            Activity current = tabs.getCurrentActivity();
            assertEquals(ACTIVITIES[i], current.getClass());
            assertEquals(SELECTED[i], shownIcon(tab));
        }

        // One second of looper time lets the clock write its text. The pattern accepts hours 1 to
        // 12 and minutes 00 to 59 on day 1, such as "Day 1 - 9:05 am" or "Day 1 - 12:30 pm". The
        // assertion message is the text actually shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ClockView clock = tabs.findViewById(R.id.clockview);
        assertTrue(clock.mTextView.getText().toString(),
                clock.mTextView.getText().toString().matches("Day 1 - (1[0-2]|[1-9]):[0-5][0-9] [ap]m"));
    }
}
