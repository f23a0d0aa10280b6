package com.fentara.oneweekgame002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import com.fentara.oneweekgame002.GameManager.GameState1;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState3;
import com.fentara.oneweekgame002.GameManager.GameState4;
import com.fentara.oneweekgame002.GameManager.GameState5;
import com.fentara.oneweekgame002.GameManager.GameState6;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.GameManager.SystemState;
import com.fentara.oneweekgame002.scene.*;
import java.util.EnumSet;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each day played from its first story to its clear along the day's path, through the scenes'
 * handlers inside MapActivity. Puzzles that open their own activity are marked solved through the
 * flag they set (they have tests of their own).
 */
@RunWith(RobolectricTestRunner.class)
public class DayWalkthroughTest {
    private SceneDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.close();
        }
        SceneDriver.resetClock();
    }

    private GameManager start(int day, int hour, int minute) {
        GameManager gm = SceneDriver.startDay(day, hour, minute);
        d = new SceneDriver();
        d.visit(Scene02_0.class);
        assertTrue(d.started().contains("DayStartActivity"));
        return gm;
    }

    private void expect(String activity) {
        List<String> started = d.started();
        assertTrue(activity + " not in " + started, started.contains(activity));
    }

    @Test
    public void day1() {
        GameManager gm = start(1, 11, 30);
        d.visit(Scene05_0.class);
        d.visit(Scene02_0.class);
        assertTrue(gm.gameState1.contains(GameState1.meetLeroy));

        d.visit(Scene07_0.class);
        d.useTweet(1080);
        assertTrue(gm.itemState.contains(ItemState.cookie));
        d.visit(Scene12_0.class);
        d.useItem(1);
        assertTrue(gm.itemState.contains(ItemState.Rope));
        assertFalse(gm.itemState.contains(ItemState.cookie));

        d.visit(Scene01_0.class);
        d.useItem(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
        d.finishTalk();
        assertTrue(d.scene() instanceof Scene01_2);
        d.tapTalk(430, 740);                       // the memo on the floor
        d.back();

        d.tap(280, 180);                           // room with the notice
        d.finishTalk();
        d.useTweet(1072);
        d.back();
        d.tapTalk(650, 180);                       // bedroom
        d.tapTalk(550, 690);
        expect("TiltBlockActivity");
        d.solved(() -> gm.gameState1.add(GameState1.clearTiltBlock));
        d.back();
        d.tapTalk(650, 550);                       // library door: knock seven times
        for (int i = 0; i < 7; i++) {
            d.tap(300, 600);
        }
        expect("QuizClearActivity");
        d.resume();
        d.finishTalk();
        assertTrue(d.scene() instanceof Scene01_3);
        d.back();
        d.tapTalk(200, 550);                       // dining door
        d.tap(550, 440);
        expect("DoorDiningActivity");
        d.solved(() -> gm.gameState1.add(GameState1.clearDinning));
        assertTrue(d.scene() instanceof Scene01_4);
        d.back();

        d.tapTalk(330, 550);                       // guest room: hold the picture
        d.touch(MotionEvent.ACTION_DOWN, 500, 420);
        d.waitFor(() -> gm.gameState1.contains(GameState1.clearGuestroom));
        d.finishTalk();
        d.tapTalk(50, 500);                        // out through the opened wall
        assertTrue(d.scene() instanceof Scene02_0);
        assertTrue(gm.itemState.contains(ItemState.day1Memo));

        d.tap(660, 680);
        expect("RadioActivity");
        d.solved(() -> gm.mRadioNum = 937);
        assertTrue(gm.gameState1.contains(GameState1.clear));
        expect("DayClearActivity");
    }

    @Test
    public void day2() {
        GameManager gm = start(2, 15, 30);
        d.visit(Scene05_0.class);
        expect("PolyominoActivity");
        d.solved(() -> gm.gameState2.add(GameState2.clearPolyomio));
        d.visit(Scene06_0.class);
        d.useTweet(2045);
        expect("CylinderPuzzleActivity");
        d.solved(() -> gm.gameState2.add(GameState2.clearCylinder));
        d.visit(Scene07_0.class);
        d.tapTalk(65, 627);
        expect("LightBoxActivity");
        d.solved(() -> gm.gameState2.add(GameState2.clearLightbox));
        assertTrue(gm.itemState.containsAll(EnumSet.of(ItemState.sheet1, ItemState.sheet2, ItemState.sheet3)));

        d.visit(Scene02_0.class);
        d.tap(660, 680);
        expect("RadioActivity");
        d.solved(() -> gm.gameState2.add(GameState2.clearRadio));

        SceneDriver.setClock(15, 30);
        d.visit(Scene01_10.class);                 // the cuckoo clock on the half hour
        d.visit(Scene01_6.class);                  // the light by the bed, from 15:00
        d.tapTalk(245, 740);
        SceneDriver.setClock(15, 30);
        d.visit(Scene12_0.class);                  // the phone on the quarter hour
        d.waitFor(() -> gm.gameState2.contains(GameState2.clearTelephon));
        d.finishTalk();
        assertTrue(gm.itemState.containsAll(EnumSet.of(ItemState.circuitBlock1, ItemState.circuitBlock2)));

        d.visit(Scene08_0.class);
        assertTrue(gm.itemState.contains(ItemState.manual));
        d.tap(580, 380);
        expect("TenkeyActivity");
        d.solved(() -> gm.gameState2.add(GameState2.clearTenkey));
        assertTrue(d.scene() instanceof Scene08_1);
        d.tapTalk(150, 495);
        assertTrue(gm.itemState.containsAll(EnumSet.of(ItemState.circuitBlock3, ItemState.circuitBoard)));
        d.useItem(14);

        d.visit(Scene03_0.class);
        d.useTweet(2033);
        assertTrue(gm.gameState2.contains(GameState2.circuitBoardMes));
        expect("CircuitBlockActivity");
        d.solved(() -> gm.gameState2.add(GameState2.clearBoard));
        assertTrue(gm.gameState2.contains(GameState2.clear));
        expect("DayClearActivity");
    }

    @Test
    public void day3() {
        GameManager gm = start(3, 21, 30);
        d.visit(Scene11_0.class);
        d.visit(Scene02_0.class);
        assertTrue(gm.gameState3.contains(GameState3.meeting));
        d.visit(Scene03_0.class);
        d.tapTalk(370, 650);
        d.tapTalk(640, 605);                       // the memo scrap
        d.visit(Scene07_0.class);
        d.tap(40, 500);
        expect("QuizClearActivity");
        d.resume();
        d.finishTalk();
        d.tapTalk(40, 500);
        assertTrue(gm.itemState.contains(ItemState.attacheCase));
        expect("AttacheCaseActivity");
        d.solved(() -> gm.gameState3.add(GameState3.clearAttacheCase));
        expect("MapPuzzleActivity");
        d.solved(() -> gm.gameState3.add(GameState3.clearMap));
        assertTrue(gm.gameState3.contains(GameState3.clearMapMes));

        d.visit(Scene02_0.class);
        d.useTweet(3015);
        assertTrue(gm.gameState3.contains(GameState3.rememberBetsujin));
        d.visit(Scene10_0.class);                  // Nathalie in the evening
        assertTrue(gm.itemState.contains(ItemState.circuitBlock4));
        assertTrue(d.backShown());
        d.visit(Scene12_0.class);
        d.useItem(11);
        expect("CircuitBlockActivity");
        d.solved(() -> gm.gameState3.add(GameState3.circuitVoiceChanger));
        expect("TelephoneActivity");
        d.solved(() -> gm.gameState3.add(GameState3.callMayer));
        assertTrue(gm.gameState3.contains(GameState3.clear));
        expect("DayClearActivity");
    }

    @Test
    public void day4() {
        GameManager gm = start(4, 13, 30);
        d.visit(Scene04_0.class);
        d.visit(Scene02_0.class);
        d.visit(Scene01_0.class);
        d.tapTalk(400, 600);                       // into the hall
        assertTrue(gm.gameState4.contains(GameState4.enterYashiki));
        d.tapTalk(650, 550);                       // the library
        d.useTweet(4045);
        assertTrue(gm.itemState.contains(ItemState.mysteryPicture));
        d.visit(Scene04_0.class);
        d.useTweet(4060);
        assertTrue(d.scene() instanceof Scene04_6);

        d.tapTalk(200, 370);                       // science room: the skeleton
        d.tapTalk(100, 500);
        expect("SkeletonPuzzleActivity");
        d.solved(() -> gm.gameState4.add(GameState4.clearSkelton));
        d.back();
        d.tapTalk(520, 490);                       // art room: the statues
        d.tapTalk(480, 460);
        expect("PlasterPuzzleActivity");
        d.solved(() -> gm.gameState4.add(GameState4.clearStatue));
        d.back();
        d.tapTalk(250, 495);                       // classroom: the blackboard
        d.tapTalk(380, 390);
        d.tapTalk(380, 760);
        expect("BlackBoardActivity");
        d.solved(() -> gm.gameState4.add(GameState4.clearBlackboard));
        assertTrue(gm.itemState.containsAll(EnumSet.of(ItemState.pianoSheet1, ItemState.pianoSheet2,
                ItemState.pianoSheet3)));
        d.back();
        d.tapTalk(540, 370);                       // music room
        d.tapTalk(140, 670);
        expect("SlidePuzzleActivity");
        d.solved(() -> gm.gameState4.add(GameState4.clearKeyPuzzle));
        d.tapTalk(600, 600);
        expect("PianoPuzzleActivity");
        d.solved(() -> gm.gameState4.add(GameState4.clearPiano));
        assertFalse(gm.itemState.contains(ItemState.pianoSheet1));
        d.tapTalk(200, 400);                       // the hidden door
        d.tapTalk(380, 600);
        expect("DonotOpenBoxActivity");
        d.solved(() -> gm.gameState4.add(GameState4.clearBox));
        assertTrue(gm.gameState4.contains(GameState4.clear));
        expect("DayClearActivity");
    }

    @Test
    public void day5() {
        GameManager gm = start(5, 10, 0);
        gm.itemState.remove(ItemState.circuitBlock5);
        d.visit(Scene06_0.class);
        d.visit(Scene08_0.class);
        assertTrue(gm.gameState5.contains(GameState5.meetWarrent));
        d.visit(Scene08_0.class);                  // Worren's two messages: the last circuit block
        assertTrue(gm.itemState.contains(ItemState.circuitBlock5));
        assertTrue(d.backShown());
        d.visit(Scene08_0.class);                  // with the block held the first message ends alone
        assertTrue(d.backShown());

        d.visit(Scene01_0.class);
        d.tapTalk(400, 600);
        d.tapTalk(650, 550);
        d.useTweet(5041);
        assertTrue(gm.gameState5.contains(GameState5.findBook));
        d.visit(Scene09_0.class);
        d.tapTalk(200, 300);
        expect("WarehousePuzzleActivity");
        d.solved(() -> gm.gameState5.add(GameState5.clearWarehouse));
        assertTrue(d.scene() instanceof Scene09_1);
        d.tapTalk(260, 610);
        assertTrue(gm.itemState.containsAll(EnumSet.of(ItemState.bluePrint, ItemState.timeTable)));

        d.visit(Scene06_0.class);
        d.tap(370, 600);
        expect("ButtonPuzzleActivity");
        d.solved(() -> gm.gameState5.add(GameState5.clearWaterPlant));
        assertTrue(d.scene() instanceof Scene06_1);
        expect("CircuitBlockActivity");
        d.solved(() -> gm.gameState5.add(GameState5.circuitSiren));
        assertTrue(gm.gameState5.contains(GameState5.clear));
        expect("DayClearActivity");
    }

    @Test
    public void day5MessageGoesOnWhenThePlayerComesBackToTheApp() {
        GameManager gm = SceneDriver.startDay(5, 10, 0);
        gm.itemState.remove(ItemState.circuitBlock5);
        d = new SceneDriver();
        d.open(Scene08_0.class);                   // Worren's first message, left halfway
        d.resume();
        assertEquals(502, d.scene().mPart);        // it goes on to his second one
        d.finishTalk();
        assertTrue(gm.itemState.contains(ItemState.circuitBlock5));
    }

    @Test
    public void day6() {
        GameManager gm = start(6, 14, 0);
        d.visit(Scene09_0.class);
        d.useTweet(6122);
        d.visit(Scene12_0.class);
        d.tapTalk(500, 500);                       // the phone: Angela's bag
        assertTrue(gm.gameState6.contains(GameState6.angelaCipher));
        d.visit(Scene03_0.class);
        d.tapTalk(370, 650);
        assertTrue(gm.gameState6.contains(GameState6.angelaMemo));
        d.visit(Scene12_0.class);
        d.tap(500, 500);
        expect("TelephoneActivity");
        d.solved(() -> gm.gameState6.add(GameState6.telephoneAngela));
        assertTrue(gm.gameState6.contains(GameState6.telephoneAngelaMes));

        d.visit(Scene01_0.class);
        d.tapTalk(400, 600);
        d.tapTalk(650, 550);
        d.tapTalk(400, 510);                       // the bookshelf
        expect("MatchingPuzzleActivity");
        d.solved(() -> gm.gameState6.add(GameState6.clearBookshelf));
        d.tapTalk(230, 500);                       // the passage behind it
        d.tapTalk(380, 300);
        expect("SlidePuzzleActivity");
        d.solved(() -> gm.gameState6.add(GameState6.clearSecretRoom));
        d.tapTalk(380, 300);                       // the basement
        d.tapTalk(470, 600);
        d.tapTalk(470, 600);
        expect("RotationPuzzleActivity");
        d.solved(() -> gm.gameState6.add(GameState6.clearAngela));
        assertTrue(gm.gameState6.contains(GameState6.clear));
        expect("DayClearActivity");
    }

    @Test
    public void day7() {
        GameManager gm = start(7, 12, 0);
        d.visit(Scene08_0.class);
        d.tapTalk(580, 380);                       // the bomb: back stays hidden until it is defused
        assertTrue(gm.itemState.contains(ItemState.bombCipher));
        assertFalse(d.backShown());
        d.tapTalk(200, 470);
        expect("BombPuzzleActivity");
        d.solved(() -> gm.gameState7.add(GameState7.enterNumber));
        assertTrue(d.backShown());

        d.visit(Scene02_0.class);
        d.tapTalk(380, 560);
        expect("PolyominoActivity");
        d.solved(() -> gm.gameState7.add(GameState7.clearSecretDoor));
        d.tapTalk(380, 560);                       // down into the tunnel
        for (int x : new int[] {100, 380, 660, 100, 660, 100}) {
            d.tapTalk(x, 400);
        }
        assertTrue(d.scene() instanceof Scene02_3);
        d.tapTalk(370, 430);
        expect("MatchingPuzzleActivity");
        d.solved(() -> gm.gameState7.add(GameState7.clearUnderpathDoor));
        d.tapTalk(370, 430);                       // Gordon: back stays hidden until he is stopped
        assertFalse(d.backShown());
        d.useTweet(7048);
        d.useItem(11);
        expect("CircuitBlockActivity");
        d.solved(() -> gm.gameState7.add(GameState7.clearStangun));
        assertTrue(d.backShown());
        assertFalse(gm.itemState.contains(ItemState.Rope));
        d.tapTalk(370, 430);
        d.tapTalk(370, 430);
        assertTrue(d.scene() instanceof Scene01_1);
        d.tapTalk(560, 550);                       // the picture of the clock
        d.tapTalk(470, 200);

        InScenePuzzleTest.trace(d, 515, 308, 257, 738, 162, 639, 131, 525, 634, 523, 603, 400, 515, 308);
        d.idle();
        d.finishTalk();
        assertTrue(gm.gameState7.contains(GameState7.gameClear));
        assertTrue(gm.systemState.contains(SystemState.clearGame));
        expect("MovieActivity");
    }
}
