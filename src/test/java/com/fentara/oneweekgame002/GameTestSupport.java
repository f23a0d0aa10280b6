package com.fentara.oneweekgame002;

import java.util.HashSet;
import java.util.Set;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared test helpers: the game's singleton and its background threads. */
public final class GameTestSupport {
    /** Worker threads of earlier tests (their environment is gone, some never end): not waited for. */
    private static final Set<Thread> earlier = new HashSet<>();

    private GameTestSupport() {
    }

    /** Initialises the GameManager singleton the way SplashScreenActivity does, then settles. */
    public static GameManager initGame() {
        earlier.removeIf(t -> !t.isAlive());
        earlier.addAll(Thread.getAllStackTraces().keySet());
        GameManager gm = GameManager.getInstance();
        gm.initGameManager(RuntimeEnvironment.getApplication());
        settle();
        return gm;
    }

    /**
     * Runs what is queued on the main looper (a dialog button's click arrives there), waits for the
     * game's worker threads (savePreferences, tweet loading) to end, then runs what they posted.
     */
    public static void settle() {
        ShadowLooper.idleMainLooper();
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
            if (t.isAlive() && t.getName().startsWith("Thread-") && !earlier.contains(t)) {
                return true;
            }
        }
        return false;
    }
}
