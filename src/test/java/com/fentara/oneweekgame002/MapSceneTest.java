/*
 * Tests the map tab and the scenes it embeds in its place, driving MapActivity through Robolectric
 * the way a player would. Each test saves a game day, builds and focuses the map, then taps map
 * markers, scene background points, the message frame, the item list or Back. The checks cover
 * marker colours, scrolling, which scene is embedded, conversation text and commands, started
 * puzzle activities, the quit prompt and the background music. The helpers share the map field, so
 * startMap must run before any helper that reads the map or its embedded scene.
 */
package com.fentara.oneweekgame002;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentara.oneweekgame002.GameManager.ItemState;
import com.fentara.oneweekgame002.puzzle.AttacheCaseActivity;
import com.fentara.oneweekgame002.puzzle.CircuitBlockActivity;
import com.fentara.oneweekgame002.puzzle.MapPuzzleActivity;
import com.fentara.oneweekgame002.scene.Scene01_0;
import com.fentara.oneweekgame002.scene.Scene01_1;
import com.fentara.oneweekgame002.scene.Scene01_5;
import com.fentara.oneweekgame002.scene.Scene03_0;
import com.fentara.oneweekgame002.scene.Scene06_1;
import com.fentara.oneweekgame002.scene.SceneActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The map tab and the scenes it embeds (MapActivity started as the map tab starts it). */
@RunWith(RobolectricTestRunner.class)
public class MapSceneTest {
    /**
     * The Robolectric application whose preferences, assets and started-activity queue every test
     * reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MapActivity map;

    /** Top-left map pixels of points 1-12 (point/PointNN.getMapPoint). */
    private static final int[][] MARKERS = {{1258, 290}, {895, 69}, {93, 61}, {519, 337}, {480, 88}, {897, 273},
            {517, 667}, {226, 295}, {1150, 505}, {1210, 705}, {90, 502}, {852, 576}};

    /** A saved game on the given day, started today. */
    private GameManager startGame(int day) {
        // The day and its start time are committed synchronously under "todayKey" and
        // "todayDateKey" before GameTestSupport.initGame runs; the test's state is then added to
        // the returned manager.
        app.getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putInt("todayKey", day).putLong("todayDateKey", System.currentTimeMillis()).commit();
        return GameTestSupport.initGame();
    }

    /** The map tab shown and focused. */
    private void startMap() {
        // setup() runs create, start and resume; the focus gain is sent as well, because a scene
        // kept from an earlier visit is only reopened on the first focus of the map tab.
        map = Robolectric.buildActivity(MapActivity.class).setup().windowFocusChanged(true).get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, such as layouts and posted work, so
        // the checks see their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RelativeLayout mapLayout() {
        // Child 0 of this layout is whatever is shown in the map's place: the MapView, or an
        // embedded scene's decor view.
        return (RelativeLayout) map.findViewById(R.id.map_view);
    }

    private SceneActivity scene() {
        // The embedded scene is kept under the id "Scene" by the local activity manager; this is
        // null while the map itself is shown.
        return (SceneActivity) map.getLocalActivityManager().getActivity("Scene");
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event with meta state 0; down and up share the same timestamp, so a tap
        // has no hold time.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the platform's pool once it has been dispatched.
        e.recycle();
    }

    /** A tap at background-image pixel (x, y) of the shown scene. */
    private void tapScene(int x, int y) {
        SceneActivity s = scene();
        View back = s.m_backView;
        // Image pixels are scaled to view coordinates; with a backScale of 0.5, for example, (400,
        // 600) becomes (200, 300).
        touch(back, MotionEvent.ACTION_DOWN, x * s.backScale, y * s.backScale);
        touch(back, MotionEvent.ACTION_UP, x * s.backScale, y * s.backScale);
        idle();
    }

    /** A tap on the map at map pixel (x, y). */
    private void tapMap(int x, int y) {
        MapView mapView = (MapView) mapLayout().getChildAt(0);
        // Map pixels become view coordinates by removing the current scroll; with scrollX 50, for
        // example, map x 133 lands at view x 83.
        touch(mapView, MotionEvent.ACTION_DOWN, x - mapView.getScrollX(), y - mapView.getScrollY());
        touch(mapView, MotionEvent.ACTION_UP, x - mapView.getScrollX(), y - mapView.getScrollY());
        idle();
    }

    /** Opens a scene in the map's place, as a scene's door or the last-view restore does. */
    private void openScene(Class<?> cls) {
        map.openScene(cls);
        idle();
    }

    /** Item button, then the entry at position index of the item list. */
    private void chooseItem(int index) {
        map.findViewById(R.id.item_btn).performClick();
        idle();
        // The item list is the latest alert dialog, and index is a position in the list as shown,
        // not an item id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    private String nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Each call removes one intent from the application's queue of started activities, so null
        // means nothing else has been started since the last call.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** A tap on the message frame (SceneActivity.MESSAGEFRAME_ID). */
    private void tapMessage() {
        // Only a down event is sent, because that is enough to move the conversation on.
        touch(scene().mainLayout.findViewById(1000), MotionEvent.ACTION_DOWN, 10, 10);
        idle();
    }

    /** The texts the scene shows: the speaker's name plate when there is one, then the line. */
    private List<String> sceneTexts() {
        List<String> texts = new ArrayList<>();
        RelativeLayout layout = scene().mainLayout;
        // Only direct children of mainLayout are read, in child order, so the name plate comes
        // before the line when both are there.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private void pressBack() {
        // Back is delivered straight to the map's onKeyDown rather than through a view.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Point 2 is marked as visited before the map is built, so it is the only marker that should
     * be drawn grey.
     */
    @Test
    public void mapShowsMarkersScrollsAndOpensTheTappedPointsScene() {
        GameManager gm = startGame(1);
        gm.pointState.add(GameManager.PointState.point02);
        startMap();
        MapView mapView = (MapView) mapLayout().getChildAt(0);

        // twelve markers: the visited one (point 2) grey, the new ones red
        Bitmap shot = Bitmap.createBitmap(mapView.mapBitmap.getWidth(), mapView.mapBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.onDraw(new Canvas(shot));
        for (int i = 0; i < MARKERS.length; i++) {
            // One pixel is sampled at the same fixed offset from each marker's top-left corner.
            int c = shot.getPixel(MARKERS[i][0] + 10, MARKERS[i][1] + 48);
            // Grey means all three channels are equal and above 100; red means red above 200 and
            // green below 100. Index 1 is point 2.
            boolean grey = Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.red(c) > 100;
            boolean red = Color.red(c) > 200 && Color.green(c) < 100;
            assertTrue("marker " + (i + 1), i == 1 ? grey : red);
        }

        // a drag scrolls the map; the offset is kept in prefs "map"
        int x0 = mapView.getScrollX(), y0 = mapView.getScrollY();
        touch(mapView, MotionEvent.ACTION_DOWN, 200, 200);
        // The finger moves by (-50, -30), and the scroll is expected to grow by (+50, +30): the
        // map moves with the finger.
        touch(mapView, MotionEvent.ACTION_MOVE, 150, 170);
        touch(mapView, MotionEvent.ACTION_UP, 150, 170);
        assertEquals(x0 + 50, mapView.getScrollX());
        assertEquals(y0 + 30, mapView.getScrollY());

        // a tap on point 3 records the visit and embeds its scene in the map's place
        tapMap(MARKERS[2][0] + 40, MARKERS[2][1] + 40);
        // The offset is only read back after the tap on point 3, which leaves the map and keeps it
        // under "moveX" and "moveY".
        assertEquals(x0 + 50, app.getSharedPreferences("map", Context.MODE_PRIVATE).getInt("moveX", -1));
        assertEquals(y0 + 30, app.getSharedPreferences("map", Context.MODE_PRIVATE).getInt("moveY", -1));
        assertTrue(gm.pointState.contains(GameManager.PointState.point03));
        assertTrue(scene() instanceof Scene03_0);
        // The scene's decor view has replaced the MapView as child 0 of the map layout.
        assertSame(scene().getWindow().getDecorView(), mapLayout().getChildAt(0));
        assertEquals(View.VISIBLE, map.findViewById(R.id.back_btn).getVisibility());

        // the scene opened last reopens on the next first focus of the map tab
        startMap();
        assertTrue(scene() instanceof Scene03_0);

        // Back from the scene shows the map again, at the kept offset
        pressBack();
        MapView again = (MapView) mapLayout().getChildAt(0);
        // The rebuilt MapView starts at the kept offset, not at the origin.
        assertEquals(x0 + 50, again.getScrollX());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.back_btn).getVisibility());
    }

    @Test
    public void aDoorOpensTheSceneItNamesAndBackOpensTheParent() {
        startGame(2);
        startMap();
        // Day 2 is used here; in this test, tapping the mansion opens its scene without a
        // conversation, so the door taps that follow reach the background.
        tapMap(MARKERS[0][0] + 40, MARKERS[0][1] + 40);   // point 1: the mansion
        assertTrue(scene() instanceof Scene01_0);
        tapScene(400, 600);                                  // its door
        assertTrue(scene() instanceof Scene01_1);
        tapScene(280, 200);                                  // the hall's upper-left door
        assertTrue(scene() instanceof Scene01_5);

        // Each Back opens the parent of the scene being shown, in the reverse order of the doors,
        // and the last one brings back the map.
        pressBack();
        assertTrue(scene() instanceof Scene01_1);
        pressBack();
        assertTrue(scene() instanceof Scene01_0);
        pressBack();
        assertTrue(mapLayout().getChildAt(0) instanceof MapView);
    }

    @Test
    public void aConversationShowsLineByLineAndItsCommandsRun() {
        GameManager gm = startGame(1);
        // These flags are set before the shop is opened, so the tap on the cookie starts the story
        // checked below.
        gm.gameState1.addAll(EnumSet.of(GameManager.GameState1.meetLeroy, GameManager.GameState1.enterShopping,
                GameManager.GameState1.enterGuestroom, GameManager.GameState1.enterRoom1));
        gm.itemState.add(ItemState.cookie);
        startMap();
        tapMap(MARKERS[11][0] + 40, MARKERS[11][1] + 40);   // the shop
        // The shop may or may not start a greeting, depending on the hour; at most 10 taps are
        // made, so a story that never ends cannot hang the test.
        for (int i = 0; i < 10 && scene().isStory(); i++) {
            tapMessage();                                    // the shopkeeper's greeting of the hour, if any
        }

        // The cookie is the only item held, so it is at position 0 of the list.
        chooseItem(0);                                       // the cookie: story 10904
        assertEquals(Arrays.asList("Madge", "A cookie! Thank you."), sceneTexts());
        assertNotNull(ReflectionHelpers.getField(scene(), "m_UserImageView"));
        // While a story runs, Back is hidden and the item button is disabled.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.back_btn).getVisibility());
        assertFalse(map.findViewById(R.id.item_btn).isEnabled());

        tapMessage();                                        // #DELITEM 1, then the next line
        assertEquals(Arrays.asList("Madge", "Here is the rope I promised."), sceneTexts());
        assertFalse(gm.itemState.contains(ItemState.cookie));

        tapMessage();                                        // #GETITEM 0 ends the story
        // The item is announced in a toast as "You got: " followed by its name.
        assertEquals("You got: Rope", ShadowToast.getTextOfLatestToast());
        assertTrue(gm.itemState.contains(ItemState.Rope));
        assertFalse(scene().isStory());
        assertTrue(gm.gameState1.contains(GameManager.GameState1.clearCookie));   // Scene12_0.onEndStory
        assertEquals(View.VISIBLE, map.findViewById(R.id.back_btn).getVisibility());
        assertTrue(map.findViewById(R.id.item_btn).isEnabled());

        // A second story starts in another scene, to check a picture command and a line with no
        // speaker.
        openScene(Scene01_5.class);                          // as the hall's door opens it
        tapScene(500, 400);                                  // the notice: story 10405
        assertNotNull(scene().m_itemImageView);              // #SHOWPICTURE 2
        assertEquals(Arrays.asList("A notice written in a strange code."), sceneTexts());   // narration: no name
        tapMessage();
        assertFalse(scene().isStory());
        // The shown picture is cleared when the story ends.
        assertNull(scene().m_itemImageView);
    }

    @Test
    public void itemButtonListsHeldItemsAndEachItemDoesItsJob() {
        GameManager gm = startGame(3);
        gm.itemState.addAll(EnumSet.of(ItemState.Rope, ItemState.mayorSchedule, ItemState.attacheCase,
                ItemState.bluePrint, ItemState.leloyMemo));
        startMap();
        openScene(Scene01_1.class);

        map.findViewById(R.id.item_btn).performClick();
        // The list has the title "Items" and shows the held items' names in the order asserted
        // below.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Items", shadowOf(list).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Rope", "Mayor's schedule", "Attache case", "Blueprint", "Leroy's memo"},
                shadowOf(list).getItems());
        // The dialog is dismissed before chooseItem opens a new one, so getLatestAlertDialog
        // returns the new dialog.
        list.dismiss();

        chooseItem(0);                               // the rope: its picture
        assertNotNull(scene().m_itemImageView);
        // Each puzzle item is checked by the activity it starts; nextStarted removes that intent,
        // so the next check only sees later starts.
        chooseItem(1);                               // day 3: the map puzzle
        assertEquals(MapPuzzleActivity.class.getName(), nextStarted());
        chooseItem(2);                               // day 3: the attache case
        assertEquals(AttacheCaseActivity.class.getName(), nextStarted());
        chooseItem(3);
        assertEquals(BlueprintActivity.class.getName(), nextStarted());
        chooseItem(4);                               // nothing to do with it
        assertEquals("Nothing happens.", ShadowToast.getTextOfLatestToast());
        // The item with nothing to do shows a toast and starts no activity.
        assertNull(nextStarted());
    }

    @Test
    public void circuitBoardOpensTheDaysCircuitStageAndOtherDaysPuzzlesDoNot() {
        GameManager gm = startGame(5);
        gm.gameState5.add(GameManager.GameState5.enterWaterPlant);
        gm.itemState.addAll(EnumSet.of(ItemState.circuitBlock5, ItemState.circuitBoard, ItemState.mayorSchedule));
        startMap();
        openScene(Scene06_1.class);

        // Position 1 in the list is the circuit board; the water-plant flag and day 5 decide which
        // stage is started.
        chooseItem(1);                               // circuit board in the water plant, day 5
        Intent circuit = shadowOf(app).getNextStartedActivity();
        assertEquals(CircuitBlockActivity.class.getName(), circuit.getComponent().getClassName());
        // The default of -1 makes the check fail if the "stage" extra is missing.
        assertEquals(2, circuit.getIntExtra("stage", -1));
        // Day 3's map puzzle item on day 5 only shows the toast.
        chooseItem(2);                               // the map puzzle is day 3's
        assertEquals("Nothing happens.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void backDuringAConversationAsksToQuit() {
        GameManager gm = startGame(1);
        gm.gameState1.add(GameManager.GameState1.meetLeroy);
        startMap();
        // With meetLeroy set on day 1, the mansion starts an arrival story as soon as it opens.
        tapMap(MARKERS[0][0] + 40, MARKERS[0][1] + 40);   // the mansion: its arrival story starts
        assertTrue(scene().isStory());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.back_btn).getVisibility());

        // Back during a story asks first; the scene stays in place while the dialog is showing.
        pressBack();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("Quit the game?", shadowOf(ask).getMessage().toString());
        assertTrue(scene() instanceof Scene01_0);
    }

    @Test
    public void mapResumedWithNoDayClosesWithoutStartingItsMusic() {
        // Day 0 is saved, which this test treats as there being no day.
        startGame(0);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Unlike startMap, no focus is given and no looper idle is run: the map must finish during
        // setup without creating a media player.
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertTrue(map.isFinishing());
        assertTrue(players.isEmpty());
    }

    @Test
    public void reopeningTheShownSceneShowsItAfresh() {
        startGame(2);
        startMap();
        openScene(Scene01_1.class);
        // Opening the scene that is already shown rebuilds it, and its background view must exist
        // again.
        openScene(Scene01_1.class);
        assertNotNull(scene().m_backView);   // its background
    }

    @Test
    public void musicPlaysItsAssetsAtTheSetLevel() throws Exception {
        // A music level of 60 should reach the player as a volume of 0.6.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("bgmLevel", 60).commit();
        GameManager gm = startGame(2);
        // Each asset descriptor becomes a data source keyed by its offset, so sound(name) gives a
        // key equal to the one the game's player records for the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (String name : new String[] {"bgm01", "bgm03"}) {
            // Each track is registered with a 200 ms duration and no preparation delay, so it can
            // be prepared and started at once.
            ShadowMediaPlayer.addMediaInfo(sound(name), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        startMap();                                  // the map's music
        assertEquals(1, players.size());
        ShadowMediaPlayer map1 = shadowOf(players.get(0));
        assertEquals(sound("bgm01"), map1.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, map1.getState());
        assertEquals(0.6f, map1.getLeftVolume(), 0.001f);
        assertTrue(players.get(0).isLooping());

        // Scene03_0 asks for the map's track, so no new player is created and the first one keeps
        // playing.
        openScene(Scene03_0.class);                  // same track asked again: not restarted
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, map1.getState());
        openScene(Scene01_1.class);                  // the mansion's track replaces it
        assertEquals(2, players.size());
        assertEquals(sound("bgm03"), shadowOf(players.get(1)).getDataSource());
        // END means the first player was released when the mansion's track replaced it.
        assertEquals(ShadowMediaPlayer.State.END, map1.getState());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("disableBGM", true).commit();
        pressBack();
        // Two Backs lead from Scene01_1 through Scene03_0 to the map; with music off, no third
        // player is created.
        pressBack();                                 // back on the map: its music is asked for, but off
        assertTrue(mapLayout().getChildAt(0) instanceof MapView);
        assertEquals(2, players.size());
    }

    private DataSource sound(String name) throws Exception {
        // Sounds are read from the assets under gamedata/sound as .m4a files.
        AssetFileDescriptor afd = app.getAssets().openFd("gamedata/sound/" + name + ".m4a");
        // left open like the game's own descriptors (closing one needs java.io opened to Robolectric)
        return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    @After
    public void resetDataSources() {
        // The descriptor transform is static, so it is reset after every test to keep it from
        // reaching the next one.
        DataSource.reset();
    }
}
