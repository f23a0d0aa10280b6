/*
 * Checks the start path under Robolectric: the splash screen's delayed hand-off, the title
 * screen's start button and game state read back after a second initGame. splashNext builds the
 * splash, advances the main looper by two seconds and returns the intent it started; tapStart
 * presses the start button with raw touch events and returns what it started. Tests that change
 * saved state settle first so the save thread has written before the next screen or initGame reads
 * it.
 */
package com.fentara.oneweekgame002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start path: splash, title screen and the saved state they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Nothing may start until the main looper is advanced 2000 ms; after that the splash must be
     * finishing.
     */
    private Intent splashNext() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensTitleAfterTwoSeconds() {
        Intent next = splashNext();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // Compared as a whole int, so any flag beyond FLAG_ACTIVITY_CLEAR_TOP fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void splashOpensEndingMovieWhenGameIsCleared() {
        // clearGame is saved before the splash is built, and the splash then opens the movie with
        // the "ending" extra set.
        GameManager gm = GameTestSupport.initGame();
        gm.systemState.add(GameManager.SystemState.clearGame);
        gm.savePreferences();
        GameTestSupport.settle();
        Intent next = splashNext();
        assertEquals(MovieActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ending", false));
    }

    /**
     * The start button must be visible and the purchase button hidden before the press, which is a
     * raw down and up at (10, 10).
     */
    private Intent tapStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View startButton = start.findViewById(R.id.btnStart);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        assertEquals(View.INVISIBLE, start.findViewById(R.id.btnPurchase).getVisibility());
        long t = SystemClock.uptimeMillis();
        startButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        startButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void titleStartAsksForANameFirst() {
        GameManager gm = GameTestSupport.initGame();
        // A fresh initGame has no player name, so start leads to NameSettingActivity with NEW_TASK
        // and CLEAR_TOP.
        assertNull(gm.mPlayerName);
        Intent next = tapStart();
        assertEquals(NameSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void titleStartOpensTabsWhenNamed() {
        GameManager gm = GameTestSupport.initGame();
        gm.mPlayerName = "Kim";
        Intent next = tapStart();
        assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
        // With a name set, start opens the tabs and leaves a purchase manager on the singleton.
        assertTrue(gm.mPurchaseManager != null);
    }

    @Test
    public void savedStateSurvivesARestart() {
        GameManager gm = GameTestSupport.initGame();
        gm.gameState1.add(GameManager.GameState1.meetMarcus);
        // The last GameState1 constant goes in beside meetMarcus so the saved set reaches the far
        // end of the enum.
        GameManager.GameState1[] all = GameManager.GameState1.values();
        gm.gameState1.add(all[all.length - 1]);
        gm.itemState = EnumSet.of(GameManager.ItemState.Rope, GameManager.ItemState.warehouseHint);
        gm.mSavedTweets.add(1072);
        gm.mSavedTweets.add(2045);
        gm.saveLastView(com.fentara.oneweekgame002.scene.Scene01_5.class);
        gm.savePreferences();
        GameTestSupport.settle();

        // A second initGame reloads what was saved above; the tweet ids must come back in the
        // order added, since List equality is order-sensitive.
        gm = GameTestSupport.initGame();
        assertEquals(EnumSet.of(GameManager.GameState1.meetMarcus, all[all.length - 1]), gm.gameState1);
        assertEquals(EnumSet.of(GameManager.ItemState.Rope, GameManager.ItemState.warehouseHint), gm.itemState);
        assertEquals(java.util.Arrays.asList(1072, 2045), gm.mSavedTweets);
        assertEquals(com.fentara.oneweekgame002.scene.Scene01_5.class, gm.loadLastView());
        // After the view history is cleared, loadLastView has nothing to return and gives null.
        gm.clearViewHistory();
        assertNull(gm.loadLastView());
    }
}
