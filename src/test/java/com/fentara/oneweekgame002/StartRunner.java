/*
 * Starts SplashScreenActivity under Robolectric, plays out two seconds of main-looper time, and
 * then builds whatever activity the splash asked for from the intent it left on its shadow.
 * Finally it prints the names of both activities and the texts found on the last screen's view
 * tree. The order matters: the next intent can only be read after the looper has run, and the
 * second activity is built from that intent, not from a fixed class.
 */
package com.fentara.oneweekgame002;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game under Robolectric the way Android starts its launcher (README's start command;
 * kept out of the test run): SplashScreenActivity, its 2 s, then the activity it asks for. Prints the
 * activities gone through and the texts on the last screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("started: " + splash.getClass().getSimpleName());
        // Runs the delayed work queued on the main looper without waiting in real time. If nothing
        // was started by the end of these two seconds, getNextStartedActivity returns null and the
        // run stops with a message.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("no activity was asked for");
            return;
        }
        Activity screen;
        try {
            // The class is looked up by the intent's component name, and the same intent is passed
            // to buildActivity so the new screen gets its extras.
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("started: " + screen.getClass().getSimpleName()
                + (splash.isFinishing() ? " (splash finished)" : ""));
        System.out.println("screen texts:");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, along with all its
     * children. A TextView with non-empty text prints that text. Any other view, including an
     * empty TextView, prints its content description in brackets when it has one.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        } else if (v.getContentDescription() != null) {
            System.out.println("  [" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
