package com.fentara.oneweekgame002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings tab: sound settings GameManager uses, restart and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private GameManager gm;
    private PreferencesActivity settings;

    @Before
    public void openSettingsTab() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        gm = GameTestSupport.initGame();
        gm.mPlayerName = "Kim";
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        layOut(settings.getListView());
    }

    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    private int position(String key) {
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError(key);
    }

    private void click(String key) {
        ListView list = settings.getListView();
        int i = position(key);
        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
    }

    /** Taps the level's seek bar at the given fraction of its width; returns the level it shows. */
    private int tapLevel(String key, float fraction) {
        SeekBar bar = settings.getListView().getChildAt(position(key)).findViewById(R.id.pref_seekbar);
        float x = bar.getWidth() * fraction;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        return bar.getProgress();
    }

    private SharedPreferences prefs() {
        return TweetPreferences.getDefaultSharedPreferences();
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    @Test
    public void soundEffectSettingsAreStoredAndUsed() {
        click("disableSound");
        assertTrue(prefs().getBoolean("disableSound", false));
        int before = players.size();
        gm.playSound(settings, 1);
        assertEquals(before, players.size());

        click("disableSound");
        int level = tapLevel("soundLevel", 0.3f);
        assertTrue(level > 0 && level < 100);
        assertEquals(level, prefs().getInt("soundLevel", -1));
        gm.playSound(settings, 1);
        assertEquals(before + 1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        assertEquals(level / 100f, lastPlayer().getLeftVolume(), 0.001f);
    }

    @Test
    public void musicSettingsApplyToThePlayingMusic() {
        gm.playBGM(settings, 1, false);
        ShadowMediaPlayer music = lastPlayer();
        int level = tapLevel("bgmLevel", 0.6f);
        assertEquals(level, prefs().getInt("bgmLevel", -1));
        assertEquals(level / 100f, music.getLeftVolume(), 0.001f);

        click("disableBGM");
        assertTrue(prefs().getBoolean("disableBGM", false));
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        int before = players.size();
        gm.playBGM(settings, 1, false);
        assertEquals(before, players.size());

        click("disableBGM");
        click("disableTweetBGM");
        assertTrue(gm.disableBGMonTsubuyaki);
    }

    @Test
    public void restartStartsOverFromDayOneOnTheTitleScreen() {
        gm.gameState1.add(GameManager.GameState1.meetMarcus);
        gm.itemState.add(GameManager.ItemState.Rope);
        gm.mSavedTweets.add(1072);
        click("restartGame");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameTestSupport.settle();

        assertEquals(1, gm.getToday());
        assertNull(gm.mPlayerName);
        assertTrue(gm.gameState1.isEmpty());
        assertTrue(gm.itemState.isEmpty());
        assertTrue(gm.mSavedTweets.isEmpty());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void helpShowsTwoPagesThenCloses() {
        click("help");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ImageView image = help.findViewById(R.id.imgHelp);
        Bitmap page1 = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotNull(page1);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        Bitmap page2 = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotSame(page1, page2);
        assertTrue(page1.isRecycled());
        assertFalse(help.isFinishing());
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(help.isFinishing());
    }
}
