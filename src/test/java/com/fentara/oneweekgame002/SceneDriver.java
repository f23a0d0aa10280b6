package com.fentara.oneweekgame002;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import com.fentara.oneweekgame002.scene.SceneActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays scenes the way a player does: a MapActivity opens a scene, taps land on the scene's
 * background at image points, the running conversation is tapped through, background fades run to
 * their end. The wall clock is set through the default time zone (the game reads hours and minutes
 * from Calendar).
 */
public final class SceneDriver {
    private static final TimeZone ORIGINAL_ZONE = TimeZone.getDefault();

    public final MapActivity map;
    public final ActivityController<MapActivity> controller;

    public SceneDriver() {
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        map = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /** Local time of day from now on: hour:minute:00, on today's date. */
    public static void setClock(int hour, int minute) {
        long day = 24L * 3600 * 1000;
        long utc = System.currentTimeMillis() % day;
        long offset = (hour * 60L + minute) * 60000L - utc;
        offset = ((offset % day) + day) % day;
        if (offset >= day / 2) {
            offset -= day;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    public static void resetClock() {
        TimeZone.setDefault(ORIGINAL_ZONE);
    }

    /** Ends the map and its scene, which stops the scene's timers. */
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Starts the game on day nDay at hour:minute, with that day's starting items (the game's own
     * day restart).
     */
    public static GameManager startDay(int nDay, int hour, int minute) {
        setClock(hour, minute);
        GameManager gm = GameTestSupport.initGame();
        if (nDay > 1) {
            gm.restartFromDayDebug(nDay);
        }
        gm.mRadioNum = 0;
        gm.mUseTweedID = -1;
        GameTestSupport.settle();
        return gm;
    }

    public SceneActivity scene() {
        return (SceneActivity) map.getLocalActivityManager().getActivity("Scene");
    }

    /** Opens a scene as its map marker does (through the map when that scene is already open). */
    public SceneActivity open(Class<? extends SceneActivity> cls) {
        if (scene() != null && scene().getClass() == cls) {
            map.openMap();
        }
        map.openScene(cls);
        idle();
        return scene();
    }

    /** Lets the looper run layouts, posted work and fades that have started. */
    public void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            finishAnimations();
        }
        GameTestSupport.settle();
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    public void touch(int action, int x, int y) {
        SceneActivity s = scene();
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                x * s.backScale, y * s.backScale, 0);
        s.onTouch(s.m_backView, e);
        e.recycle();
    }

    /** Taps the message frame until the running conversation (and any it chains to) has ended. */
    public void finishTalk() {
        for (int i = 0; i < 200 && scene() != null && scene().isStory(); i++) {
            scene().showNextMessage();
            idle();
        }
    }

    /** Opens a scene and taps through whatever conversation it starts. */
    public SceneActivity visit(Class<? extends SceneActivity> cls) {
        open(cls);
        finishTalk();
        return scene();
    }

    /** Leaves and comes back to the map tab: the scene restarts, as after a puzzle closes. */
    public void resume() {
        controller.pause();
        controller.resume();
        map.getWindow().getDecorView().requestLayout();
        idle();
    }

    /** The puzzle that was opened is solved (its flag set by the caller), and the player is back. */
    public void solved(Runnable setFlag) {
        setFlag.run();
        GameManager.getInstance().savePreferences();
        resume();
        finishTalk();
    }

    /** Uses a remembered tweet from the saved-tweets tab on the open scene. */
    public void useTweet(int id) {
        GameManager.getInstance().mUseTweedID = id;
        resume();
        finishTalk();
    }

    /** Picks an item from the item button's list. */
    public void useItem(int id) {
        scene().onSelectItem(id);
        idle();
        finishTalk();
    }

    /** Taps an image point, then the conversation it starts. */
    public void tapTalk(int x, int y) {
        tap(x, y);
        finishTalk();
    }

    public void back() {
        map.findViewById(R.id.back_btn).performClick();
        idle();
        finishTalk();
    }

    public boolean backShown() {
        return map.findViewById(R.id.back_btn).getVisibility() == View.VISIBLE;
    }

    /** Class names of the activities started since the last call. */
    public List<String> started() {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    /** Polls (the game's timers are real threads) until the condition holds or 15 s pass. */
    public void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            idle();
        }
    }

    /** Lets the game's timers run for a while. */
    public void waitMillis(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    private void finishAnimations() {
        SceneActivity s = scene();
        if (s != null && s.mainLayout != null) {
            finishAnimations(s.mainLayout);
        }
    }

    private static void finishAnimations(View v) {
        Animation a = v.getAnimation();
        if (a != null && a.getRepeatCount() == 0 && !a.hasEnded()) {
            long start = Math.max(a.getStartTime(), 0);
            Transformation t = new Transformation();
            a.getTransformation(start, t);
            a.getTransformation(start + 600_000, t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                finishAnimations(g.getChildAt(i));
            }
        }
    }
}
