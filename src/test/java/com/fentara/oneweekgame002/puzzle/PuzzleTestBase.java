package com.fentara.oneweekgame002.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameTestSupport;
import com.fentara.oneweekgame002.QuizClearActivity;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared driver for the puzzle tests: starts a puzzle with the extras its scene gives, hands it
 * the window focus its setup waits for, and touches its views. The screen is 768 pixels wide, so
 * the puzzles' 768-unit design coordinates are screen pixels (scale 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public abstract class PuzzleTestBase {
    protected GameManager gm;

    @Before
    public void initGame() {
        gm = GameTestSupport.initGame();
    }

    @After
    public void settleGame() {
        GameTestSupport.settle();
    }

    /** Starts a puzzle; stage is the "stage" extra, or null for none. */
    protected <T extends PuzzleActivity> T start(Class<T> cls, Integer stage) {
        return start(cls, stage, null);
    }

    /** As start, with a hook that runs after onCreate and before onResume. */
    protected <T extends PuzzleActivity> T start(Class<T> cls, Integer stage, Consumer<T> beforeResume) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (stage != null) {
            intent.putExtra("stage", stage);
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        if (beforeResume != null) {
            beforeResume.accept(c.get());
        }
        c.start().postCreate(null).resume().visible().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        T a = c.get();
        // A help picture lies over the puzzle until it is tapped away.
        if (a.m_helpImageView != null) {
            tap(a.m_helpImageView, 10, 10);
        }
        return a;
    }

    protected static void touch(View v, int action, int id, float x, float y) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties()};
        p[0].id = id;
        p[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords()};
        c[0].x = x;
        c[0].y = y;
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 1, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    protected static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(v, MotionEvent.ACTION_UP, 0, x, y);
    }

    protected static void drag(View v, float x, float y, float toX, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(v, MotionEvent.ACTION_MOVE, 0, toX, toY);
        touch(v, MotionEvent.ACTION_UP, 0, toX, toY);
    }

    /** Taps the puzzle view at design coordinates relative to the board's top-left. */
    protected static void tapBoard(PuzzleActivity a, float dx, float dy) {
        Point b = a.getBoardPos();
        tap(a.mPuzzleView, b.x + dx, b.y + dy);
    }

    /** Taps a touch box of a board image that the activity itself reads (dials). */
    protected static void tapBoardImage(PuzzleActivity a, float dx, float dy, int times) {
        for (int i = 0; i < times; i++) {
            tap(a.m_boardView, dx, dy);
        }
    }

    /** iOSPOS of the puzzle views at scale 1. */
    protected static int ios(float n) {
        return (int) (n / 0.41666666f);
    }

    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the animation a touch or tilt started has ended. */
    protected static void awaitAnimation(PuzzleActivity a) {
        // The animation thread ends after it has reported the end (onEndAnimation).
        await(() -> !a.mPuzzleView.m_fMoving && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("pool-") && t.isAlive()));
    }

    /** Solved: the puzzle id is recorded, the clear screen is started and the puzzle closes. */
    protected void assertCleared(Activity a, int puzzleId) {
        await(a::isFinishing);
        GameTestSupport.settle();
        assertTrue("puzzle " + puzzleId + " recorded", gm.isCleardPuzzle(puzzleId));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuizClearActivity.class.getName(), next.getComponent().getClassName());
    }
}
