/*
 * Builds the debug puzzle menu after the game singleton is set up, clicks list rows through the
 * adapter and reads each started activity back from the shadow. The test checks the row count, the
 * puzzle class and stage that two rows start, that a header row starts nothing, and that back
 * opens the tab host and finishes the menu.
 */
package com.fentara.oneweekgame002.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.fentara.oneweekgame002.GameTestSupport;
import com.fentara.oneweekgame002.TabHostActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug puzzle test menu (the settings' debug entry; GameManager.mDebugMode is off in this build). */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTestMenuTest {
    private PuzzleTestActivity menu;

    /**
     * Builds the row's view from the adapter so the click passes a real view. Returns the next
     * started intent, or null when the click started nothing.
     */
    private Intent tapRow(int position) {
        ListView list = menu.getListView();
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void rowsStartTheirPuzzleHeadersAreInertBackOpensTabs() {
        GameTestSupport.initGame();
        menu = Robolectric.buildActivity(PuzzleTestActivity.class).setup().get();
        assertEquals(36, menu.getListView().getAdapter().getCount());

        Intent polyomino = tapRow(33);
        assertEquals(PolyominoActivity.class.getName(), polyomino.getComponent().getClassName());
        assertEquals(1, polyomino.getIntExtra("stage", -1));
        Intent circuit = tapRow(9);
        assertEquals(CircuitBlockActivity.class.getName(), circuit.getComponent().getClassName());
        assertEquals(0, circuit.getIntExtra("stage", -1));
        // Row 0 is a header, so no activity is started and the shadow returns null.
        assertNull(tapRow(0));

        // True means the menu handled back itself rather than passing it on.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(TabHostActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
