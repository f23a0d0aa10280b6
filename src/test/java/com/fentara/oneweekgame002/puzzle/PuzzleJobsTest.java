/*
 * Plays each puzzle screen through its input handlers: touches, taps, drags, accelerometer events,
 * typed text or button clicks. Each test then checks the clear result given to assertCleared and
 * the flags and items the puzzle changes on gm. The helpers here turn layouts given as tags, grid
 * cells and iOS-unit offsets into screen points relative to getBoardPos. Those points are fed to
 * the touch, tap, drag and tapBoard methods inherited from PuzzleTestBase. Where a test plays
 * several stages, each call to start builds a new activity for that stage. Items a puzzle needs
 * are added to gm.itemState before it starts.
 */
package com.fentara.oneweekgame002.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState3;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.GameState6;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.GameTestSupport;
import com.fentara.oneweekgame002.R;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One test a puzzle: started as its scene starts it and played through its handlers. */
public class PuzzleJobsTest extends PuzzleTestBase {

    @Test
    public void tiltBlockRollsTheBallToTheGoal() {
        // The accelerometer is added through the callback start accepts, so it exists on the
        // activity's own SensorManager before the readings are sent.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        TiltBlockActivity a = start(TiltBlockActivity.class, null,
                act -> shadowOf((SensorManager) act.getSystemService(Context.SENSOR_SERVICE)).addSensor(accel));
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // right, up, left, up, right, down, right, up, left
        float[][] tilts = {{-5, 0}, {0, -5}, {5, 0}, {0, -5}, {-5, 0}, {0, 5}, {-5, 0}, {0, -5}, {5, 0}};
        for (float[] t : tilts) {
            // Each reading is x, y and 9.8 on z. After each one the test waits for the animation,
            // so the next tilt never arrives while the ball is still rolling.
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accel, new float[] {t[0], t[1], 9.8f}).build());
            awaitAnimation(a);
        }
        assertCleared(a, 1000);
        assertTrue(gm.gameState1.contains(GameState1.clearTiltBlock));
    }

    @Test
    public void doorDiningOpensOn1225() {
        DoorDiningActivity a = start(DoorDiningActivity.class, null);
        // Each image spot on the board is tapped the number of times given last, and then the OK
        // button is clicked.
        tapBoardImage(a, 100, 290, 1);
        tapBoardImage(a, 290, 290, 2);
        tapBoardImage(a, 470, 290, 2);
        tapBoardImage(a, 650, 290, 5);
        okButton(a).performClick();
        assertCleared(a, 1001);
        assertTrue(gm.gameState1.contains(GameState1.clearDinning));
    }

    @Test
    public void cylinderClearsWithAllThreeTopsAtTheirLimits() {
        CylinderPuzzleActivity a = start(CylinderPuzzleActivity.class, null);
        // The start height is the middle of the span between board offsets 162 and 514 - ios(28),
        // plus 5, measured from the board's top. All three fingers go down at that height on their
        // own tops, 80 px right of each top's iOS x.
        int y = a.getBoardPos().y + 162 + (514 - 162 - ios(28)) / 2 + 5;
        View v = a.mPuzzleView;
        // Three fingers: tops 1 and 3 pushed down, top 2 pulled up, all held.
        touch(v, MotionEvent.ACTION_DOWN, 0, ios(21) + 80, y);
        touch(v, MotionEvent.ACTION_MOVE, 0, ios(21) + 80, 1000);
        touch(v, MotionEvent.ACTION_DOWN, 1, ios(124) + 80, y);
        touch(v, MotionEvent.ACTION_MOVE, 1, ios(124) + 80, 0);
        touch(v, MotionEvent.ACTION_DOWN, 2, ios(225) + 80, y);
        touch(v, MotionEvent.ACTION_MOVE, 2, ios(225) + 80, 1000);
        assertCleared(a, 2001);
        assertTrue(gm.gameState2.contains(GameState2.clearCylinder));
    }

    @Test
    public void polyominoStagesTileTheBoard() {
        // Stage 0: pieces by tag with their start (iOS units), the grabbed cell and the target cell.
        PolyominoActivity a = start(PolyominoActivity.class, 0);
        // Stage 0 grid: offset 12,12 from the board, with cells 538/9 wide and 60 high.
        int[][] pieces0 = {{137, 320, 0, 0, 0, 0}, {20, 200, 2, 0, 5, 0}, {20, 308, 0, 0, 0, 2},
                {30, 193, 0, 0, 4, 2}, {137, 212, 0, 0, 2, 3}};
        tile(a, pieces0, 12, 12, 538 / 9f, 60f);
        assertCleared(a, 2000);
        assertTrue(gm.gameState2.contains(GameState2.clearPolyomio));

        // Stage 1 is a new activity with its own grid offset and cell size, and it sets a flag in
        // gameState7 instead.
        a = start(PolyominoActivity.class, 1);
        int[][] pieces1 = {{88, 232, 0, 0, 0, 0}, {13, 321, 0, 0, 4, 0}, {211, 187, 1, 0, 5, 1},
                {30, 203, 0, 0, 0, 2}, {236, 270, 1, 0, 0, 3}, {152, 329, 0, 0, 3, 3}};
        tile(a, pieces1, 129, 47, 57f, 57.5f);
        assertCleared(a, 7001);
        assertTrue(gm.gameState7.contains(GameState7.clearSecretDoor));
    }

    @Test
    public void polyominoDropRefusedGoesBackAndADragTakesTheTopPiece() {
        PolyominoActivity a = start(PolyominoActivity.class, 0);
        // The piece list is read from the view's private m_pieces. Entry 0 is the wide piece and
        // entry 3 the small one.
        List<PolyominoView.PolyominoPiece> pieces = ReflectionHelpers.getField(a.mPuzzleView, "m_pieces");
        PolyominoView.PolyominoPiece wide = pieces.get(0), small = pieces.get(3);
        Point start = new Point(wide.m_pt);
        // Dropped hanging a cell past the board's left edge: refused, back where it began.
        Point board = ((PolyominoView) a.mPuzzleView).m_boardPos;
        // The grab and drop points are 5 px inside the corner, so each lands on the piece's first
        // cell. board.x - 60 puts that cell about one cell left of the board.
        drag(a.mPuzzleView, start.x + 5, start.y + 5, board.x - 60 + 5, board.y + 5);
        assertEquals(start, wide.m_pt);

        // The small piece dropped over the wide one is drawn on top, and the next drag takes it.
        drag(a.mPuzzleView, small.m_pt.x + 5, small.m_pt.y + 5, start.x + 5, start.y + 5);
        // The drag starts at the spot both pieces cover and moves 100 px down. Only the small
        // piece may move.
        drag(a.mPuzzleView, start.x + 5, start.y + 5, start.x + 5, start.y + 105);
        assertEquals(start, wide.m_pt);
        assertEquals(new Point(start.x, start.y + 100), small.m_pt);
    }

    @Test
    public void radioKeepsTheTunedNumberAndClearsOnDay2WithTheSheets() {
        // On day 1, without the sheets, OK closes the puzzle with no clear screen but keeps the
        // tuned number 937 in gm.mRadioNum.
        RadioActivity a = start(RadioActivity.class, null);
        tapBoardImage(a, 240, 620, 1);
        tapBoardImage(a, 380, 320, 3);
        tapBoardImage(a, 520, 620, 3);
        okButton(a).performClick();
        assertTrue(a.isFinishing());
        assertEquals(937, gm.mRadioNum);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Day 2 is written straight into the "game" preferences, and gm is rebuilt with initGame
        // before the three sheets are given.
        RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putLong("todayDateKey", System.currentTimeMillis()).putInt("todayKey", 2).commit();
        gm = GameTestSupport.initGame();
        gm.itemState.addAll(EnumSet.of(ItemState.sheet1, ItemState.sheet2, ItemState.sheet3));
        a = start(RadioActivity.class, null);
        tapBoardImage(a, 240, 620, 4);
        tapBoardImage(a, 380, 320, 2);
        tapBoardImage(a, 520, 320, 3);
        okButton(a).performClick();
        assertCleared(a, 2003);
        assertEquals(623, gm.mRadioNum);
        assertTrue(gm.gameState2.contains(GameState2.clearRadio));
        // The sheets are used up on clear.
        assertFalse(gm.itemState.contains(ItemState.sheet1) || gm.itemState.contains(ItemState.sheet2)
                || gm.itemState.contains(ItemState.sheet3));
    }

    @Test
    public void lightBoxLightsAllFifteen() {
        LightBoxActivity a = start(LightBoxActivity.class, null);
        for (int t : new int[] {1, 2, 4, 5, 12, 13}) {
            // Tile t is in column (t-1)%3 and row (t-1)/3 of a grid starting at 36,30, with cells
            // 433/3 wide and 731/5 high, and taps go to cell centres. For example, t = 5 gives
            // column 1 and row 1, so x = 36 + 144.33 × 1.5 = 252.5 and y = 30 + 146.2 × 1.5 =
            // 249.3.
            tapBoard(a, 36 + 433 / 3f * ((t - 1) % 3 + 0.5f), 30 + 731 / 5f * ((t - 1) / 3 + 0.5f));
        }
        assertCleared(a, 2002);
        assertTrue(gm.gameState2.contains(GameState2.clearLightbox));
    }

    @Test
    public void tenkeyOpensOnTheKeyOrderAndSwitch() {
        TenkeyActivity a = start(TenkeyActivity.class, null);
        for (int t : new int[] {8, 4, 1, 7, 3, 5, 6, 2, 9}) {
            // Keys are numbered down each column and from right to left: column 2 - (t-1)/3, row
            // (t-1)%3. For example, t = 8 gives column 0 and row 1, so x = 57 + 68 = 125 and y =
            // 68 + 180 + 73 = 321.
            tapBoard(a, 57 + 560 / 3f * (2 - (t - 1) / 3) + 68, 68 + 180 * ((t - 1) % 3) + 73);
        }
        // After the nine keys, one more tap goes to the spot below them.
        tapBoard(a, 327 + 123, 615 + 43);
        assertCleared(a, 2004);
        assertTrue(gm.gameState2.contains(GameState2.clearTenkey));
    }

    @Test
    public void circuitBlockStagesAndStunGunScrews() {
        // All the blocks, the board and the manual are given up front. Each stage uses up only its
        // own blocks, and stage 3 uses the board and the manual.
        gm.itemState.addAll(EnumSet.of(ItemState.circuitBlock1, ItemState.circuitBlock2, ItemState.circuitBlock3,
                ItemState.circuitBlock4, ItemState.circuitBlock5, ItemState.circuitBoard, ItemState.manual));
        // tag, quarter turns, column, row
        CircuitBlockActivity a = start(CircuitBlockActivity.class, 0);
        // Stage 0 places pieces 10 to 12 and 20 to 21, then blocks 1 to 3 must be gone.
        build(a, new int[][] {{10, 0, 0, 3}, {11, 3, 4, 2}, {12, 1, 3, 5}, {20, 0, 4, 8}, {21, 0, 1, 4}});
        assertCleared(a, 2005);
        assertTrue(gm.gameState2.contains(GameState2.clearBoard));
        assertFalse(gm.itemState.contains(ItemState.circuitBlock1) || gm.itemState.contains(ItemState.circuitBlock2)
                || gm.itemState.contains(ItemState.circuitBlock3));

        a = start(CircuitBlockActivity.class, 1);
        build(a, new int[][] {{10, 0, 0, 7}, {11, 3, 4, 4}, {12, 1, 0, 3}, {13, 0, 2, 8}, {14, 1, 5, 0},
                {15, 0, 1, 3}, {20, 0, 1, 6}, {21, 0, 2, 5}});
        assertCleared(a, 3002);
        assertTrue(gm.gameState3.contains(GameState3.circuitVoiceChanger));
        assertFalse(gm.itemState.contains(ItemState.circuitBlock4));

        a = start(CircuitBlockActivity.class, 2);
        build(a, new int[][] {{10, 3, 0, 4}, {11, 0, 2, 7}, {12, 1, 2, 1}, {13, 1, 0, 0}, {14, 1, 5, 0},
                {15, 0, 2, 8}, {16, 1, 1, 5}, {17, 3, 4, 3}, {20, 0, 1, 0}, {21, 1, 2, 5}, {22, 3, 3, 0},
                {23, 1, 5, 5}});
        assertCleared(a, 5002);
        assertTrue(gm.gameState5.contains(GameState5.circuitSiren));
        assertFalse(gm.itemState.contains(ItemState.circuitBlock5));

        // Stage 3: the four screws held within two seconds of each other.
        a = start(CircuitBlockActivity.class, 3);
        // Screw points in iOS units from the board. Each is touched 72 px into its image, with
        // pointer 0 each time.
        int[][] screws = {{42, 41}, {102, 70}, {162, 130}, {12, 250}};
        for (int i = 0; i < 4; i++) {
            Point b = a.getBoardPos();
            // The first three screws are pressed and released, and the fourth is left down, so the
            // clear must come while it is still held.
            touch(a.mPuzzleView, MotionEvent.ACTION_DOWN, 0, b.x + ios(screws[i][0]) + 72, b.y + ios(screws[i][1]) + 72);
            if (i < 3) {
                touch(a.mPuzzleView, MotionEvent.ACTION_UP, 0, b.x + ios(screws[i][0]) + 72, b.y + ios(screws[i][1]) + 72);
            }
        }
        assertCleared(a, 7003);
        assertTrue(gm.gameState7.contains(GameState7.clearStangun));
        assertFalse(gm.itemState.contains(ItemState.circuitBoard) || gm.itemState.contains(ItemState.manual));
    }

    /**
     * Per piece: open the drawer, drag the piece out to a spot above the board, turn it there,
     * drag it onto its cell; then press the switch.
     */
    private void build(CircuitBlockActivity a, int[][] pieces) {
        // The drawer is placed from the layout's bottom edge. Its toggle is tapped at (384, h -
        // 60), and its top is taken as h - 780.
        View v = a.mPuzzleView;
        int h = a.mainLayout.getHeight();
        int bx = a.getBoardPos().x + 63, by = a.getBoardPos().y + 61;
        float cw = 434 / 6f, ch = 72f;
        for (int[] p : pieces) {
            int[] off = DRAWER.get(p[0]);
            // Tags below 20 are four cells wide, and the others two. Cells are 434/6 wide and 72
            // high, so a wide piece is (int) 289.33 = 289 px.
            int w = p[0] < 20 ? (int) (cw * 4) : (int) (cw * 2);
            tap(v, 384, h - 60);
            awaitAnimation(a);
            // Each piece is first parked with its top-left at (200, 10) and held by its centre
            // (cx, cy). Taps there turn it, each tap waiting for the animation.
            int cx = 200 + w / 2, cy = 10 + 36;
            drag(v, ios(off[0]) + w / 2, h - 780 + ios(off[1]) + 36, cx, cy);
            awaitAnimation(a);
            for (int i = 0; i < p[1]; i++) {
                tap(v, cx, cy);
                awaitAnimation(a);
            }
            // An odd number of quarter turns stands the piece upright: its box becomes 72 wide and
            // w high about the same centre. left and top are that box's corner. The last drag
            // moves the piece by the target cell minus that corner. For example, tag 11 with 3
            // turns gives w = 289, cx = 344 and cy = 46, so left = 308 and top = 46 - 144 = -98.
            boolean vert = p[1] % 2 == 1;
            int left = vert ? cx - 36 : 200, top = vert ? cy - w / 2 : 10;
            drag(v, cx, cy, cx + (int) (bx + cw * p[2]) - left, cy + (int) (by + ch * p[3]) - top);
        }
        // Once every piece is placed, the switch is tapped.
        tap(v, bx + ios(194) + 38, by + ios(25) + 38);
    }

    /** Each piece's place in the drawer (iOS units from the drawer's top-left). */
    private static final Map<Integer, int[]> DRAWER = Map.ofEntries(Map.entry(10, new int[] {26, 61}),
            Map.entry(11, new int[] {26, 111}), Map.entry(12, new int[] {165, 61}), Map.entry(20, new int[] {166, 111}),
            Map.entry(21, new int[] {239, 111}), Map.entry(13, new int[] {26, 160}), Map.entry(14, new int[] {168, 160}),
            Map.entry(15, new int[] {26, 210}), Map.entry(16, new int[] {167, 210}), Map.entry(17, new int[] {26, 259}),
            Map.entry(22, new int[] {166, 259}), Map.entry(23, new int[] {238, 259}));

    @Test
    public void attacheCaseOpensOn423() {
        AttacheCaseActivity a = start(AttacheCaseActivity.class, null);
        // The three dial spots are tapped the given numbers of times, then OK is clicked.
        tapBoardImage(a, 200, 250, 3);
        tapBoardImage(a, 390, 250, 1);
        tapBoardImage(a, 560, 250, 2);
        okButton(a).performClick();
        assertCleared(a, 3000);
        assertTrue(gm.gameState3.contains(GameState3.clearAttacheCase));
    }

    @Test
    public void mapPuzzleResetsAndClearsOnTheElevenLineLoop() {
        MapPuzzleActivity a = start(MapPuzzleActivity.class, null);
        // Station points by tag. Index 0 is empty, so tags index the array directly.
        int[][] stations = {{}, {81, 470}, {185, 266}, {340, 338}, {581, 456}, {398, 562}, {262, 671}, {687, 653},
                {673, 311}, {522, 93}, {521, 275}, {262, 62}, {68, 121}};
        // Two stations are tapped and then reset, so the full line afterwards starts from nothing.
        tap(a.mPuzzleView, stations[2][0], stations[2][1]);
        tap(a.mPuzzleView, stations[3][0], stations[3][1]);
        a.findViewById(R.id.reset_btn).performClick();
        // Eleven stations in order, ending back at 1. Station 9 is left out of the loop.
        for (int t : new int[] {2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 1}) {
            tap(a.mPuzzleView, stations[t][0], stations[t][1]);
        }
        assertCleared(a, 3001);
        assertTrue(gm.gameState3.contains(GameState3.clearMap));
    }

    @Test
    public void telephoneStage0CallsTheMayorAndStage1Angela() {
        TelephoneActivity a = start(TelephoneActivity.class, 0);
        // Stage 0 finishes the activity with no clear screen and only marks the mayor called.
        dial(a, 2, 8, 5, 4, 9);
        assertTrue(a.isFinishing());
        assertTrue(gm.gameState3.contains(GameState3.callMayer));
        assertNull(shadowOf(a).getNextStartedActivity());

        gm.itemState.add(ItemState.telephoneMemo);
        // Stage 1 needs the memo, which the call uses up.
        a = start(TelephoneActivity.class, 1);
        dial(a, 7, 2, 8, 4, 4);
        assertCleared(a, 6000);
        assertTrue(gm.gameState6.contains(GameState6.telephoneAngela));
        assertFalse(gm.itemState.contains(ItemState.telephoneMemo));
    }

    /**
     * Keys 1 to 9 sit in a grid starting at 99,75, with cells 587/3 wide and 683/4 high. For
     * example, key 8 is column 1 and row 2, so x = 99 + 195.67 + 90 = 384.67 and y = 75 + 341.5 +
     * 77 = 493.5. After the digits, one more tap goes to 388,825, below the grid.
     */
    private static void dial(PuzzleActivity a, int... keys) {
        for (int t : keys) {
            tapBoard(a, 99 + 587 / 3f * ((t - 1) % 3) + 90, 75 + 683 / 4f * ((t - 1) / 3) + 77);
        }
        tapBoard(a, 264 + 124, 779 + 46);
    }

    @Test
    public void skeletonPiecesMatchThePicture() {
        SkeletonPuzzleActivity a = start(SkeletonPuzzleActivity.class, null);
        // The grid starts 10 px inside the board, with 190 px cells. Every drag grabs 95 px into a
        // piece, which is why start points use y 595.
        int gx = a.getBoardPos().x + 10, gy = a.getBoardPos().y + 10;
        // start x of the pieces by tag (all at y 500) and their cells
        int[][] pieces = {{388, 0, 0}, {4, 1, 0}, {580, 0, 1}, {196, 1, 1}};
        // The legs may lie on the skull's cell; the skull dropped onto them goes back to its start.
        drag(a.mPuzzleView, 196 + 95, 595, gx + 95, gy + 95);
        // The skull dropped onto the legs' cell must be refused, and the puzzle must not finish.
        drag(a.mPuzzleView, 388 + 95, 595, gx + 95, gy + 95);
        assertFalse(a.isFinishing());
        // The legs go back to their start, so the loop below drags every piece from its start
        // point.
        drag(a.mPuzzleView, gx + 95, gy + 95, 196 + 95, 595);
        for (int[] p : pieces) {
            drag(a.mPuzzleView, p[0] + 95, 595, gx + 190 * p[1] + 95, gy + 190 * p[2] + 95);
        }
        assertCleared(a, 4000);
        assertTrue(gm.gameState4.contains(GameState4.clearSkelton));
    }

    @Test
    public void plasterStatuesFacingInFivePairs() {
        PlasterPuzzleActivity a = start(PlasterPuzzleActivity.class, null);
        // statue grid points by tag and the eighth turns each needs
        int[][] statues = {{1, 1, 2}, {6, 1, 6}, {4, 3, 2}, {7, 3, 6}, {4, 4, 5}, {2, 5, 3}, {3, 5, 1}, {0, 6, 2},
                {7, 6, 6}, {5, 8, 7}};
        // Statue points are 74 px apart from 75,65. Each tap waits for the turn to finish before
        // the next.
        for (int[] s : statues) {
            for (int i = 0; i < s[2]; i++) {
                tapBoard(a, 75 + 74 * s[0], 65 + 74 * s[1]);
                awaitAnimation(a);
            }
        }
        assertCleared(a, 4001);
        assertTrue(gm.gameState4.contains(GameState4.clearStatue));
    }

    @Test
    public void blackBoardOpensOn912() {
        BlackBoardActivity a = start(BlackBoardActivity.class, null);
        tapBoardImage(a, 200, 630, 1);
        tapBoardImage(a, 390, 250, 1);
        tapBoardImage(a, 560, 250, 2);
        okButton(a).performClick();
        assertCleared(a, 4002);
        assertTrue(gm.gameState4.contains(GameState4.clearBlackboard));
    }

    @Test
    public void slidePuzzleStagesBringTheKeyDown() {
        // Each move is tag:column,row, read as single characters.
        String moves = "3:1,5 5:0,4 4:0,2 6:0,1 1:0,0 2:2,0 4:2,2 4:2,3 5:0,3 5:1,3 5:1,2 5:2,2 6:0,4 1:0,2 2:0,0 "
                + "5:2,0 4:2,1 3:1,4 3:2,4 3:2,3 6:2,4 6:2,5";
        SlidePuzzleActivity a = start(SlidePuzzleActivity.class, 0);
        slide(a, moves);
        assertCleared(a, 4003);
        assertTrue(gm.gameState4.contains(GameState4.clearKeyPuzzle));

        a = start(SlidePuzzleActivity.class, 1);
        // Stage 1 inserts one extra move, tag 7 to 1,0, just before 5 moves to 2,0.
        slide(a, moves.replace("5:2,0", "7:1,0 5:2,0"));
        assertCleared(a, 6002);
        assertTrue(gm.gameState6.contains(GameState6.clearSecretRoom));
    }

    /** Moves are tag:column,row of the piece's new top-left; each piece is dragged by an occupied cell. */
    private static void slide(PuzzleActivity a, String moves) {
        // Starting top-left cells by tag, with index 0 empty. Each entry is updated after its
        // move, so the next drag of that tag starts where the piece now is.
        int[][] pos = {{}, {1, 0}, {2, 2}, {1, 4}, {0, 1}, {0, 3}, {0, 0}, {3, 0}};
        float bx = a.getBoardPos().x + 39, by = a.getBoardPos().y + 45, cw = 418 / 4f, ch = 741 / 7f;
        for (String m : moves.split(" ")) {
            // Single characters are read at fixed positions, so tags, columns and rows must each
            // be one digit.
            int tag = m.charAt(0) - '0', col = m.charAt(2) - '0', row = m.charAt(4) - '0';
            // Tag 4 is grabbed 1.5 cells right of its left edge, and every other tag 0.5 cells.
            // Cells are 418/4 = 104.5 wide, so tag 4 at column 0 is grabbed at bx + 156.75.
            float gx = bx + (pos[tag][0] + (tag == 4 ? 1.5f : 0.5f)) * cw, gy = by + (pos[tag][1] + 0.5f) * ch;
            drag(a.mPuzzleView, gx, gy, gx + (col - pos[tag][0]) * cw, gy + (row - pos[tag][1]) * ch);
            pos[tag] = new int[] {col, row};
        }
    }

    @Test
    public void pianoPlaysF2B2D2AtTheSoundLevel() {
        // Every player gets 200 ms of media info with no preparation delay. The create listener
        // keeps the shadow of the newest player, the note just started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer[] note = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> note[0] = shadow);
        // Sound level 40 must reach the note as volume 0.4.
        gm.mSoundLevel = 40;
        PianoPuzzleActivity a = start(PianoPuzzleActivity.class, null);
        int h = a.getBoardSize().y;
        for (int tag : new int[] {4, 7, 2}) {
            // Keys are tenths of the board's height, and tag t is hit in the middle of the t-th
            // tenth. For example, tag 4 is hit at h / 10 × 3.5, at x 545.
            touch(a.mPuzzleView, MotionEvent.ACTION_DOWN, 0, 545, h / 10f * (tag - 0.5f));
            assertEquals(0.4f, note[0].getLeftVolume(), 0.001f);
            touch(a.mPuzzleView, MotionEvent.ACTION_UP, 0, 545, h / 10f * (tag - 0.5f));
        }
        assertCleared(a, 4004);
        assertTrue(gm.gameState4.contains(GameState4.clearPiano));
    }

    @Test
    public void pianoJudgesKeysPlayedWithSeveralFingers() {
        PianoPuzzleActivity a = start(PianoPuzzleActivity.class, null);
        float key = a.getBoardSize().y / 10f;
        // Four keys down before any is let go: the first release is judged a miss.
        for (int id = 0; id < 4; id++) {
            touch(a.mPuzzleView, MotionEvent.ACTION_DOWN, id, 545, key * (id + 0.5f));
        }
        touch(a.mPuzzleView, MotionEvent.ACTION_UP, 3, 545, key * 3.5f);
        assertEquals(a.getString(R.string.somethingwrong), ShadowToast.getTextOfLatestToast());
        // The keys held through the miss are let go, and the next attempt starts afresh.
        for (int id = 0; id < 3; id++) {
            // Pointers 0 to 2 are released on the keys they pressed.
            touch(a.mPuzzleView, MotionEvent.ACTION_UP, id, 545, key * (id + 0.5f));
        }
        for (int tag : new int[] {4, 7, 2}) {
            // The same three keys, 4, 7 and 2, played one at a time, must now clear.
            tap(a.mPuzzleView, 545, key * (tag - 0.5f));
        }
        assertCleared(a, 4004);
    }

    @Test
    public void donotOpenBoxPressedSixTimesThenSwitch() {
        DonotOpenBoxActivity a = start(DonotOpenBoxActivity.class, null);
        for (int i = 0; i < 6; i++) {
            // Six taps on the same spot, then one tap on the switch.
            tapBoard(a, 41 + 87, 62 + 88);
        }
        tapBoard(a, 207 + 128, 289 + 47);
        assertCleared(a, 4005);
        assertTrue(gm.gameState4.contains(GameState4.clearBox));
    }

    @Test
    public void warehouseUnlocksOnTheKeyword() {
        // The hint must be held for the keyword to open the warehouse, and the clear uses it up.
        gm.itemState.add(ItemState.warehouseHint);
        WarehousePuzzleActivity a = start(WarehousePuzzleActivity.class, null);
        ((EditText) a.findViewById(R.id.keyword)).setText("unlock");
        a.findViewById(R.id.okbtn).performClick();
        assertCleared(a, 5000);
        assertTrue(gm.gameState5.contains(GameState5.clearWarehouse));
        assertFalse(gm.itemState.contains(ItemState.warehouseHint));
    }

    @Test
    public void buttonPuzzleSpiralThenOk() {
        ButtonPuzzleActivity a = start(ButtonPuzzleActivity.class, null);
        for (int t : new int[] {1, 2, 3, 4, 8, 12, 16, 15, 14, 13, 9, 5, 6, 7, 11, 10}) {
            // Buttons are 157 px apart from 22,22, numbered down each column and from right to
            // left. For example, t = 6 gives column 3 - 1 = 2 and row 1, so x = 22 + 314 + 74 =
            // 410 and y = 22 + 157 + 74 = 253.
            tapBoard(a, 22 + 157 * (3 - (t - 1) / 4) + 74, 22 + 157 * ((t - 1) % 4) + 74);
        }
        // After the sixteen buttons, OK is tapped.
        tapBoard(a, 22 + ios(158) + 124, 22 + ios(273) + 46);
        assertCleared(a, 5001);
        assertTrue(gm.gameState5.contains(GameState5.clearWaterPlant));
    }

    @Test
    public void matchingStagesPlaceEveryPieceTurned() {
        gm.itemState.add(ItemState.angelaTelephoneMemo);
        MatchingPuzzleActivity a = start(MatchingPuzzleActivity.class, 0);
        // start top-left (iOS units), quarter turns, target cell; the last block is dropped
        // turned the wrong way, and the turns that put it right fill the board.
        match(a, 10, 10, new int[][] {{20, 234, 3, 0, 1}, {180, 331, 1, 1, 1}, {20, 331, 3, 2, 1}, {180, 234, 0, 0, 0}});
        // Two taps on the block lying at the grid's first cell finish its turn, each tap waiting
        // for the animation.
        for (int i = 0; i < 2; i++) {
            tapBoard(a, 10 + 123, 10 + 61);
            awaitAnimation(a);
        }
        assertCleared(a, 6001);
        assertTrue(gm.gameState6.contains(GameState6.clearBookshelf));
        assertFalse(gm.itemState.contains(ItemState.angelaTelephoneMemo));

        // Stage 1 needs no item and uses a grid offset of 138,33.
        a = start(MatchingPuzzleActivity.class, 1);
        match(a, 138, 33, new int[][] {{180, 203, 0, 0, 0}, {20, 203, 2, 2, 0}, {180, 275, 1, 0, 1},
                {180, 345, 0, 1, 1}, {20, 345, 3, 3, 1}, {20, 275, 2, 1, 2}});
        assertCleared(a, 7002);
        assertTrue(gm.gameState7.contains(GameState7.clearUnderpathDoor));
    }

    /** Turns each piece below the board by taps, then drags it so its turned box lands on its cell. */
    private static void match(PuzzleActivity a, int gridX, int gridY, int[][] pieces) {
        // Each piece is tapped at its centre, 123 and 61 from its top-left, to turn it. An odd
        // number of quarter turns makes its box 122 wide and 246 high about that centre. left and
        // top are that box's corner, and the drag puts it on the target cell, with cells 123 px
        // apart. For example, {20, 234, 3, 0, 1} is upright, so left = cx - 61.
        int bx = a.getBoardPos().x + gridX, by = a.getBoardPos().y + gridY;
        for (int[] p : pieces) {
            int cx = ios(p[0]) + 123, cy = ios(p[1]) + 61;
            for (int i = 0; i < p[2]; i++) {
                tap(a.mPuzzleView, cx, cy);
                awaitAnimation(a);
            }
            boolean vert = p[2] % 2 == 1;
            int left = vert ? cx - 61 : ios(p[0]), top = vert ? cy - 123 : ios(p[1]);
            drag(a.mPuzzleView, cx, cy, cx + bx + 123 * p[3] - left, cy + by + 123 * p[4] - top);
        }
    }

    @Test
    public void rotationDiscsSortTheColours() {
        gm.itemState.add(ItemState.angelaLockMemo);
        RotationPuzzleActivity a = start(RotationPuzzleActivity.class, null);
        // a point on each disc that no other disc covers, by tag
        int[][] discs = {{}, {331, 60}, {330, 367}, {60, 508}, {610, 508}};
        // Each tap waits for its disc's turn before the next.
        for (int t : new int[] {1, 3, 4, 2, 2, 1, 3}) {
            tapBoard(a, discs[t][0], discs[t][1]);
            awaitAnimation(a);
        }
        // The last two discs are tapped within one turn: the clear screen starts once.
        tapBoard(a, discs[4][0], discs[4][1]);
        // Disc 2 is tapped before disc 4's turn has ended.
        tapBoard(a, discs[2][0], discs[2][1]);
        assertCleared(a, 6003);
        awaitAnimation(a);
        // After the animation, no other screen is queued behind the clear.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(gm.gameState6.contains(GameState6.clearAngela));
        assertFalse(gm.itemState.contains(ItemState.angelaLockMemo));
    }

    @Test
    public void bombDefusedByTheNumber() {
        BombPuzzleActivity a = start(BombPuzzleActivity.class, null);
        ((EditText) a.findViewById(R.id.keyword)).setText("17931");
        // The number is typed into the keyword field and OK is clicked.
        a.findViewById(R.id.okbtn).performClick();
        assertCleared(a, 7000);
        assertTrue(gm.gameState7.contains(GameState7.enterNumber));
    }

    /** Drags each piece by one of its cells so that its top-left lands on its target cell. */
    private void tile(PuzzleActivity a, int[][] pieces, int gridX, int gridY, float cw, float ch) {
        // Each piece is grabbed at the centre of its cell p[2],p[3] and moved so its top-left
        // lands on board cell p[4],p[5]. For example, stage 0's second piece starts at
        // ios(20),ios(200), is grabbed in its cell 2,0, and lands on cell 5,0.
        int bx = a.getBoardPos().x + gridX, by = a.getBoardPos().y + gridY;
        for (int[] p : pieces) {
            int x = ios(p[0]), y = ios(p[1]);
            float gx = x + (p[2] + 0.5f) * cw, gy = y + (p[3] + 0.5f) * ch;
            drag(a.mPuzzleView, gx, gy, gx + (int) (bx + cw * p[4]) - x, gy + (int) (by + ch * p[5]) - y);
        }
    }

    private static View okButton(PuzzleActivity a) {
        // The OK image button is the last view these dial puzzles add.
        return a.mainLayout.getChildAt(a.mainLayout.getChildCount() - 1);
    }
}
