package com.fentara.oneweekgame002;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared test helpers: the game's singleton and its background threads. */
public final class GameTestSupport {
    private GameTestSupport() {
    }

    /** Initialises the GameManager singleton the way SplashScreenActivity does, then settles. */
    public static GameManager initGame() {
        GameManager gm = GameManager.getInstance();
        gm.initGameManager(RuntimeEnvironment.getApplication());
        settle();
        return gm;
    }

    /**
     * Waits for the game's worker threads (savePreferences, tweet loading) to end, then runs what
     * they posted to the main looper.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        GameManager gm = GameManager.getInstance();
        while (System.currentTimeMillis() < end && (gm.mAccessingDB || workersAlive())) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean workersAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Thread-") && t != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }
}
