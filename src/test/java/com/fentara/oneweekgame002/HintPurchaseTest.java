/*
 * Drives the candy-paid hints and the purchase flows through real activities under Robolectric,
 * checking the GameManager singleton, the saved "app" preferences and the views. Each test starts
 * from setUp, which initialises the singleton through GameTestSupport and clears its purchase
 * manager. Confirmation dialogs are answered with answerYes, which settles afterwards so saves and
 * posted work finish before the asserts. Purchases only go through once a PaidBillingHelper is
 * installed on the activity that asks; finishPurchase then completes them on that activity. Hint
 * screens are opened with openHint, which also hands the activity window focus.
 */
package com.fentara.oneweekgame002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.ImageButton;
import com.fentara.oneweekgame002.puzzle.DoorDiningActivity;
import com.fentara.oneweekgame002.scene.Scene01_5;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Hints paid with candies, and candies bought through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HintPurchaseTest {
    private GameManager gm;
    /**
     * Set only by openGuestRoomScene; tests that never call it leave these three null.
     */
    private ActivityController<MapActivity> mapHost;
    private MapActivity map;
    private CandyView candyView;

    /**
     * Runs before each test: initGame reuses the singleton, then mPurchaseManager is cleared so
     * none carries over from an earlier test, and a test that needs one gets it from the flow it
     * drives.
     */
    @Before
    public void setUp() {
        gm = GameTestSupport.initGame();
        gm.mPurchaseManager = null;
    }

    /**
     * Builds HintActivity through create, start and resume, then reports window focus by hand so
     * whatever the activity does on gaining focus has run before the test reads its views.
     */
    private HintActivity openHint(Intent intent) {
        HintActivity hint = Robolectric.buildActivity(HintActivity.class, intent).setup().get();
        hint.onWindowFocusChanged(true);
        return hint;
    }

    /**
     * Wraps openHint(Intent) with an explicit intent whose int extra "id" picks the hint.
     */
    private HintActivity openHint(int id) {
        return openHint(new Intent(RuntimeEnvironment.getApplication(), HintActivity.class).putExtra("id", id));
    }

    /**
     * Reads a private ImageButton field by name through reflection, so a misspelt name fails only
     * when the test runs.
     */
    private static ImageButton button(HintActivity hint, String name) {
        return ReflectionHelpers.getField(hint, name);
    }

    /** Answers the dialog now showing with Yes, after checking its message. */
    static void answerYes(int messageId) {
        // The latest dialog is taken, so if the click opened none, an older one from earlier in
        // the same test would be used; the message check catches that.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(messageId), shadowOf(dialog).getMessage().toString());
        // Clicking Yes queues work on the main looper and may start a save thread, so settle runs
        // before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameTestSupport.settle();
    }

    /**
     * The default of -1 tells a missing key apart from a saved count of zero.
     */
    private static int savedHintRest() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).getInt("hintRestKey", -1);
    }

    /** Day 1, Scene01_5 inside the map, its hint (1020) offered and no story running. */
    private void openGuestRoomScene() {
        gm.gameState1.add(GameManager.GameState1.enterGuestroom);
        gm.gameState1.add(GameManager.GameState1.enterRoom1);
        // setup() takes the map through create, start and resume before a scene is opened inside
        // it.
        mapHost = Robolectric.buildActivity(MapActivity.class).setup();
        map = mapHost.get();
        map.openScene(Scene01_5.class);
        // Lets the scene's posted work and any worker threads finish before the candy view is
        // looked up.
        GameTestSupport.settle();
        candyView = map.findViewById(R.id.candyview);
        assertEquals(View.VISIBLE, candyView.getVisibility());
    }

    /**
     * Robolectric removes the intent it returns from the application's queue, so each call sees
     * the next start, and null once none is left, which the purchase test relies on.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Trace: one Yes on the use_candy dialog takes the count from 5 to 4 on screen and in
     * preferences and starts hint 1020; a second press of the same button shows no dialog, starts
     * 1020 again and leaves the count at 4.
     */
    @Test
    public void sceneCandyButtonSpendsOneCandyOnAHintOnlyOnce() {
        openGuestRoomScene();
        candyView.mCandyButton.performClick();
        answerYes(R.string.use_candy);
        assertEquals("4", candyView.mTextView.getText().toString());
        assertEquals(4, savedHintRest());
        Intent shown = nextStarted();
        assertEquals(1020, shown.getIntExtra("id", 0));
        assertEquals(gm.getHintMessage(1020).message, openHint(shown).mHintText.getText().toString());

        // Clears the latest dialog so the null check below proves the second press opened none.
        ShadowAlertDialog.reset();
        candyView.mCandyButton.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1020, nextStarted().getIntExtra("id", 0));
        assertEquals(4, gm.getHintRest());
    }

    /**
     * With mHintRest at 0 before the scene opens, the candy button offers buy_candy instead of
     * use_candy; with no PaidBillingHelper the purchase ends in the billing_not_supported dialog,
     * no hint starts and the count stays 0.
     */
    @Test
    public void sceneWithoutCandiesOffersToBuyAndTheStandInLeavesThemAtZero() {
        gm.mHintRest = 0;
        openGuestRoomScene();
        candyView.mCandyButton.performClick();
        answerYes(R.string.buy_candy);
        // setUp cleared mPurchaseManager, so this one and its billing helper were created by the
        // Yes.
        assertNotNull(gm.mPurchaseManager.mBillingHelper);
        assertEquals("0", candyView.mTextView.getText().toString());
        assertEquals(0, gm.getHintRest());
        assertNull(nextStarted());
        assertEquals(map.getString(R.string.billing_not_supported_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * The helper is installed on the map before the click and the purchase is finished on the map,
     * which passes the result on; the count goes from 0 to 5 on screen and in preferences.
     */
    @Test
    public void paidCandiesAddFiveThroughTheMapsActivityResult() {
        gm.mHintRest = 0;
        openGuestRoomScene();
        PaidBillingHelper store = PaidBillingHelper.install(map);
        candyView.mCandyButton.performClick();
        answerYes(R.string.buy_candy);
        assertTrue(store.purchasePending());
        store.finishPurchase(map);
        GameTestSupport.settle();
        assertEquals("5", candyView.mTextView.getText().toString());
        assertEquals(5, savedHintRest());
        // The bought candies are not left in the helper's owned set once the purchase completes.
        assertTrue(store.owned.isEmpty());
    }

    /**
     * Trace: hint 1030 has a disabled previous button and a visible next; next costs one candy (5
     * to 4), finishes the activity and starts 1031, whose next is disabled and whose previous
     * starts 1030 with "second" false.
     */
    @Test
    public void secondHintCostsACandyOnceThenOpensFree() {
        HintActivity first = openHint(1030);
        assertEquals(gm.getHintMessage(1030).message, first.mHintText.getText().toString());
        assertFalse(button(first, "mPrevHintBtn").isEnabled());
        assertEquals(View.VISIBLE, button(first, "mNextHintBtn").getVisibility());

        button(first, "mNextHintBtn").performClick();
        answerYes(R.string.use_candy);
        assertEquals(4, gm.getHintRest());
        assertEquals(4, savedHintRest());
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(1031, next.getIntExtra("id", 0));

        HintActivity second = openHint(next);
        assertEquals(gm.getHintMessage(1031).message, second.mHintText.getText().toString());
        assertFalse(button(second, "mNextHintBtn").isEnabled());
        button(second, "mPrevHintBtn").performClick();
        Intent prev = shadowOf(second).getNextStartedActivity();
        assertEquals(1030, prev.getIntExtra("id", 0));
        assertFalse(prev.getBooleanExtra("second", false));

        // Back on the first hint, the paid second hint opens without a dialog or a candy.
        HintActivity again = openHint(prev);
        // Reset again so the null check covers only this press.
        ShadowAlertDialog.reset();
        button(again, "mNextHintBtn").performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1031, shadowOf(again).getNextStartedActivity().getIntExtra("id", 0));
        assertEquals(4, gm.getHintRest());
    }

    /**
     * A hint with no second part hides the next button (INVISIBLE, where 1031's was only
     * disabled), and id 1999 finishes the activity as soon as it opens.
     */
    @Test
    public void hintWithoutSecondOffersNoNextAndMissingHintCloses() {
        HintActivity only = openHint(1060);
        assertEquals(View.INVISIBLE, button(only, "mNextHintBtn").getVisibility());
        assertTrue(openHint(1999).isFinishing());
    }

    @Test
    public void ownedUnlockFoundAtStartUnlocksTheGame() {
        // isPurchased is saved as false first, so the final preference check can only pass through
        // the unlock found at start.
        gm.isPurchased = false;
        gm.savePreferences();
        GameTestSupport.settle();
        ActivityController<StartActivity> title = Robolectric.buildActivity(StartActivity.class).setup();
        PaidBillingHelper store = PaidBillingHelper.install(title.get());
        // Marks the unlock as already owned in the helper, with no purchase flow.
        store.owned.add("unlock");
        // Cycling the title through stop and restart runs its start-up path again, now with the
        // helper in place.
        title.pause().stop().restart().start().resume();
        GameTestSupport.settle();
        assertTrue(gm.isPurchased);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
                .getBoolean("isPurchased", false));
    }

    /**
     * Sends a down then an up at (5, 5), inside the view, through dispatchTouchEvent so the view's
     * touch handling runs as for a finger tap, then settles.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        GameTestSupport.settle();
    }

    /**
     * Trace: unpaid, OK stays hidden and a tap on purchase without the helper changes nothing;
     * with the helper, the purchase completes while the map that opened the day-clear screen is
     * destroyed, and on resume OK shows and purchase hides.
     */
    @Test
    public void dayClearUnlockStaysLockedUnpaidAndShowsOkOncePaid() {
        gm.isPurchased = false;
        openGuestRoomScene();
        ActivityController<DayClearActivity> shown = Robolectric.buildActivity(DayClearActivity.class).setup();
        DayClearActivity clear = shown.get();
        View ok = clear.findViewById(R.id.okbtn);
        View buy = clear.findViewById(R.id.purchasebtn);
        assertEquals(View.INVISIBLE, ok.getVisibility());
        tap(buy);
        assertFalse(gm.isPurchased);
        assertEquals(View.INVISIBLE, ok.getVisibility());
        assertEquals(View.VISIBLE, buy.getVisibility());

        PaidBillingHelper store = PaidBillingHelper.install(clear);
        tap(buy);
        // The store's screen pauses this one; meanwhile the scene that opened it stops and goes.
        shown.pause();
        mapHost.pause().stop().destroy();
        // The result reaches the day-clear screen after the map is gone, so the unlock checked
        // below cannot rely on the map.
        store.finishPurchase(clear);
        shown.resume();
        GameTestSupport.settle();
        assertTrue(gm.isPurchased);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
                .getBoolean("isPurchased", false));
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.INVISIBLE, buy.getVisibility());
    }

    /**
     * One PaidBillingHelper, installed on the puzzle, serves both purchases; the unlock is
     * requested through the purchase manager left on the singleton by the steps above, since setUp
     * cleared it.
     */
    @Test
    public void puzzleAndTitleHandTheirResultsToTheBillingHelper() {
        gm.mHintRest = 0;
        DoorDiningActivity puzzle = Robolectric.buildActivity(DoorDiningActivity.class).setup().get();
        puzzle.onWindowFocusChanged(true);
        CandyView candies = puzzle.findViewById(R.id.candyview);
        PaidBillingHelper store = PaidBillingHelper.install(puzzle);
        candies.mCandyButton.performClick();
        answerYes(R.string.buy_candy);
        store.finishPurchase(puzzle);
        GameTestSupport.settle();
        assertEquals("5", candies.mTextView.getText().toString());

        gm.isPurchased = false;
        StartActivity title = Robolectric.buildActivity(StartActivity.class).setup().get();
        gm.mPurchaseManager.requestPurchaseUnlock(title, title);
        store.finishPurchase(title);
        assertTrue(gm.isPurchased);
    }

    /**
     * Trace: the purchase entry is found by its key, clicked once without the helper (still
     * locked) and once with it, then the purchase is completed on the settings activity.
     */
    @Test
    public void settingsUnlockEntryStaysLockedUnpaidAndUnlocksWhenPaid() {
        gm.isPurchased = false;
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListView list = settings.getListView();
        // Measuring and laying the list out at 480 by 2000 creates its child views, which
        // getChildAt needs; entry is used as a child index, so it must fall within the laid-out
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        int entry = 0;
        // Walks the adapter to the item keyed "purchase"; with no such item it would run past the
        // end and throw.
        while (!"purchase".equals(((Preference) list.getAdapter().getItem(entry)).getKey())) {
            entry++;
        }
        list.performItemClick(list.getChildAt(entry), entry, list.getAdapter().getItemId(entry));
        assertFalse(gm.isPurchased);

        PaidBillingHelper store = PaidBillingHelper.install(settings);
        list.performItemClick(list.getChildAt(entry), entry, list.getAdapter().getItemId(entry));
        store.finishPurchase(settings);
        assertTrue(gm.isPurchased);
    }
}
