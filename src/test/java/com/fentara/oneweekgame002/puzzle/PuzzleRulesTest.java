/*
 * Checks behavior common to all puzzle activities, driving them through PuzzleTestBase's start,
 * tapBoard and awaitAnimation helpers against the shared GameManager gm. A wrong answer must show
 * a toast, keep the activity open and leave the puzzle unrecorded. A solved puzzle's clear button
 * must finish it and open the clear screen. The tests also check that a disc turn interrupted by
 * pause and resume still ends, and that the clear screen closes only once a touch is lifted.
 */
package com.fentara.oneweekgame002.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.QuizClearActivity;
import com.fentara.oneweekgame002.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Rules every puzzle shares through PuzzleActivity, and the clear screen. */
public class PuzzleRulesTest extends PuzzleTestBase {

    @Test
    public void wrongAnswerShowsSomethingWrongAndKeepsThePuzzleOpen() {
        // A typed keyword is compared without trimming.
        WarehousePuzzleActivity w = start(WarehousePuzzleActivity.class, null);
        ((EditText) w.findViewById(R.id.keyword)).setText("unlock ");
        w.findViewById(R.id.okbtn).performClick();
        assertMissed(w, 5000);

        // A switch pressed after a wrong key.
        DonotOpenBoxActivity d = start(DonotOpenBoxActivity.class, null);
        tapBoard(d, 41 + 605 / 3f + 87, 62 + 88);
        tapBoard(d, 207 + 128, 289 + 47);
        assertMissed(d, 4005);
    }

    private void assertMissed(PuzzleActivity a, int puzzleId) {
        assertEquals(a.getString(R.string.somethingwrong), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(gm.isCleardPuzzle(puzzleId));
        // The toast shadow is reset so that a later miss check in the same test reads only its own
        // toast, not the earlier one.
        ShadowToast.reset();
    }

    @Test
    public void onlyAnAlreadySolvedPuzzleOffersTheClearButton() {
        assertEquals(View.INVISIBLE, start(PlasterPuzzleActivity.class, null).findViewById(R.id.clear_btn).getVisibility());

        // Marking 4001 as solved before start is what makes the button visible; the first start
        // above, without this, shows INVISIBLE.
        gm.setClearPuzzle(4001);
        PlasterPuzzleActivity a = start(PlasterPuzzleActivity.class, null);
        View clear = a.findViewById(R.id.clear_btn);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertCleared(a, 4001);
        assertTrue(gm.gameState4.contains(GameState4.clearStatue));
    }

    @Test
    public void aTurnStoppedByLeavingThePuzzleEndsOnReturn() {
        gm.itemState.add(ItemState.angelaLockMemo);
        // The activity is built here rather than through start so the controller stays available
        // for pausing and resuming.
        ActivityController<RotationPuzzleActivity> c =
                Robolectric.buildActivity(RotationPuzzleActivity.class).setup().windowFocusChanged(true);
        RotationPuzzleActivity a = c.get();
        // A disc's turn lasts about 0.7 s; the player leaves and comes back within it.
        tapBoard(a, 331, 60);
        c.pause().resume();
        // If the turn never ends, await fails with "timed out" after 30 seconds.
        awaitAnimation(a);
    }

    @Test
    public void clearScreenClosesOnATap() {
        QuizClearActivity q = Robolectric.setupActivity(QuizClearActivity.class);
        q.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // ACTION_DOWN alone must not close the screen; only the following ACTION_UP does.
        assertFalse(q.isFinishing());
        q.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(q.isFinishing());
    }
}
