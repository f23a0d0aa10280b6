/*
 * Plays the puzzles that live inside scenes through SceneDriver, which opens scenes, sends taps
 * and touch sequences, waits and sets a test clock. Each test picks a day and time with startDay,
 * adds the GameManager flags or items the puzzle needs, then checks the state sets and the scene's
 * story number mStory. tearDown closes the driver and resets the clock so neither carries into the
 * next test.
 */
package com.fentara.oneweekgame002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.scene.Scene01_10;
import com.fentara.oneweekgame002.scene.Scene01_11;
import com.fentara.oneweekgame002.scene.Scene02_0;
import com.fentara.oneweekgame002.scene.Scene02_1;
import com.fentara.oneweekgame002.scene.Scene02_3;
import com.fentara.oneweekgame002.scene.Scene07_0;
import com.fentara.oneweekgame002.scene.Scene12_0;
import java.util.EnumSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The puzzles played inside a scene, each through the scene's own touch handlers and timers. */
@RunWith(RobolectricTestRunner.class)
public class InScenePuzzleTest {
    private SceneDriver d;

    @After
    public void tearDown() {
        // d stays null when a test fails before creating the driver.
        if (d != null) {
            d.close();
        }
        // The clock is reset even then, so a time set with setClock does not reach the next test.
        SceneDriver.resetClock();
    }

    /**
     * Count trace: three taps near (300, 600), then the near spot at (550, 440) starts the count
     * over; six more close taps make six, not enough, and the seventh at (360, 610) clears the
     * library and starts QuizClearActivity.
     */
    @Test
    public void sevenCloseKnocksOpenTheLibraryAndTheNearSpotStartsOver() {
        GameManager gm = SceneDriver.startDay(1, 11, 0);
        d = new SceneDriver();
        d.visit(Scene01_11.class);

        for (int i = 0; i < 3; i++) {
            d.tap(300, 600);
        }
        d.tap(550, 440);    // the near spot breaks the sequence
        for (int i = 0; i < 6; i++) {
            d.tap(300 + 10 * i, 600);
        }
        assertFalse(gm.gameState1.contains(GameState1.clearLibrary));
        d.tap(360, 610);

        assertTrue(gm.gameState1.contains(GameState1.clearLibrary));
        assertTrue(d.started().contains("QuizClearActivity"));
    }

    /**
     * At 10:14 the scene's timer runs 1.5 s with no call; at 10:15 the call comes, story 20801
     * plays, and finishing it adds mathMemo.
     */
    @Test
    public void thePhoneRingsOnTheQuarterHour() {
        GameManager gm = SceneDriver.startDay(2, 10, 14);
        gm.gameState2.add(GameState2.clearRadio);
        d = new SceneDriver();
        d.visit(Scene12_0.class);
        SceneDriver.setClock(10, 14);
        d.waitMillis(1500);
        assertFalse(gm.gameState2.contains(GameState2.clearTelephon));

        SceneDriver.setClock(10, 15);
        d.waitFor(() -> gm.gameState2.contains(GameState2.clearTelephon));

        assertEquals(20801, d.scene().mStory);
        d.finishTalk();
        assertTrue(gm.itemState.contains(ItemState.mathMemo));
    }

    @Test
    public void theTimetableTellsTrainsApart() {
        // The timetable is added to itemState before the scene opens, and every check taps the
        // same point (400, 500) at a different clock time.
        GameManager gm = SceneDriver.startDay(5, 10, 0);
        gm.itemState.add(ItemState.timeTable);
        d = new SceneDriver();
        d.visit(Scene07_0.class);

        SceneDriver.setClock(10, 17);                        // 10:16 is the hour's third train, the express
        d.tap(400, 500);
        assertEquals(50603, d.scene().mStory);
        d.finishTalk();

        SceneDriver.setClock(10, 26);                        // the 10:25 train, on a five-minute mark
        d.tap(400, 500);
        assertEquals(50604, d.scene().mStory);
        d.finishTalk();

        SceneDriver.setClock(10, 12);                        // the 10:11 train
        d.tap(400, 500);
        // Unlike 10:17 and 10:26, the 10:11 train starts no story.
        assertFalse(d.scene().isStory());
    }

    @Test
    public void theMazeNeedsSixRightTurnsInARow() {
        // These seven flags put day 7 past the secret door; tapping (380, 560) in Scene02_0 then
        // enters Scene02_1 and sets enterUnderPath.
        GameManager gm = SceneDriver.startDay(7, 12, 0);
        gm.gameState7.addAll(EnumSet.of(GameState7.meetMarcus, GameState7.findBomb, GameState7.enterNumber,
                GameState7.enterNumberMes, GameState7.sawSecretbase, GameState7.clearSecretDoor,
                GameState7.clearSecretDoorMes));
        d = new SceneDriver();
        d.visit(Scene02_0.class);
        d.tapTalk(380, 560);
        assertTrue(d.scene() instanceof Scene02_1);
        assertTrue(gm.gameState7.contains(GameState7.enterUnderPath));

        // The right picks are left, centre, right, left, right, left: five through tapTalk set
        // comeGakubuchi, and the sixth, a plain tap, clears the path and moves to Scene02_3 with
        // story 70307.
        int left = 100, centre = 380, right = 660;
        for (int x : new int[] {left, right, right, left, right, left}) {   // second pick wrong
            d.tapTalk(x, 400);
        }
        assertFalse(gm.gameState7.contains(GameState7.comeGakubuchi));
        assertFalse(gm.gameState7.contains(GameState7.clearUnderPath));

        // After the wrong run the path is entered again from Scene02_0 and the picks count from
        // the first.
        d.back();
        d.tapTalk(380, 560);
        for (int x : new int[] {left, centre, right, left, right}) {
            d.tapTalk(x, 400);
        }
        assertTrue(gm.gameState7.contains(GameState7.comeGakubuchi));
        d.tap(left, 400);

        assertTrue(gm.gameState7.contains(GameState7.clearUnderPath));
        assertTrue(d.scene() instanceof Scene02_3);
        assertEquals(70307, d.scene().mStory);
    }

    @Test
    public void tracingTheClockFromOneClearsTheGame() {
        GameManager gm = SceneDriver.startDay(7, 12, 0);
        gm.gameState7.add(GameState7.sawPicture);
        d = new SceneDriver();
        d.visit(Scene01_10.class);

        // Points shared with the second trace: (603, 400) is 2, (515, 308) is 1, (257, 738) is 7,
        // (131, 525) is 9 and (634, 523) is 3.
        trace(d, 603, 400, 515, 308, 257, 738);             // starting on 2 does not count
        assertFalse(gm.gameState7.contains(GameState7.gameClear));

        // 9 may stand for 8: 1-7-9-3-2-1 (the full trace is the day-7 walkthrough's)
        trace(d, 515, 308, 257, 738, 131, 525, 634, 523, 603, 400, 515, 308);
        assertTrue(gm.gameState7.contains(GameState7.gameClear));
        d.idle();
        assertEquals(70320, d.scene().mStory);
    }

    @Test
    public void theCuckooWaitsForTheClocksFirstLineOnTheHalfHour() {
        // Like the phone test this adds clearRadio first; the day starts at 15:30, on the half
        // hour.
        GameManager gm = SceneDriver.startDay(2, 15, 30);
        gm.gameState2.add(GameState2.clearRadio);
        d = new SceneDriver();
        d.open(Scene01_10.class);
        d.waitMillis(1500);                                 // the clock's timer has ticked
        assertEquals(20601, d.scene().mStory);
        d.finishTalk();
        assertTrue(gm.gameState2.contains(GameState2.clearClock));
        assertNull(d.scene().mainLayout.findViewById(1000));  // the message frame: 20603 ends on #GETITEM
    }

    /** One touch-down on the first point, then a drag through the others. */
    static void trace(SceneDriver d, int... xy) {
        // xy holds x, y pairs: a down on the first, a move to each later pair and an up repeating
        // the last, so it needs an even count of at least two values; an odd count reads past the
        // end.
        d.touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            d.touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        d.touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }
}
