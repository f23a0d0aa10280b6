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
import android.view.View;
import android.widget.ImageButton;
import com.fentara.util.IabHelper;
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

    @Before
    public void setUp() {
        gm = GameTestSupport.initGame();
        gm.mPurchaseManager = null;
    }

    private HintActivity openHint(Intent intent) {
        HintActivity hint = Robolectric.buildActivity(HintActivity.class, intent).setup().get();
        hint.onWindowFocusChanged(true);
        return hint;
    }

    private HintActivity openHint(int id) {
        return openHint(new Intent(RuntimeEnvironment.getApplication(), HintActivity.class).putExtra("id", id));
    }

    private static ImageButton button(HintActivity hint, String name) {
        return ReflectionHelpers.getField(hint, name);
    }

    /** Answers the dialog now showing with Yes, after checking its message. */
    static void answerYes(int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(messageId), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameTestSupport.settle();
    }

    private static int savedHintRest() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).getInt("hintRestKey", -1);
    }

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
        ShadowAlertDialog.reset();
        button(again, "mNextHintBtn").performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1031, shadowOf(again).getNextStartedActivity().getIntExtra("id", 0));
        assertEquals(4, gm.getHintRest());
    }

    @Test
    public void hintWithoutSecondOffersNoNextAndMissingHintCloses() {
        HintActivity only = openHint(1060);
        assertEquals(View.INVISIBLE, button(only, "mNextHintBtn").getVisibility());
        assertTrue(openHint(1999).isFinishing());
    }

    @Test
    public void noCandiesLeftBuyingFromTheStandInLeavesCountUnchanged() {
        gm.mHintRest = 0;
        HintActivity hint = openHint(1030);
        button(hint, "mNextHintBtn").performClick();
        answerYes(R.string.buy_candy);
        assertNotNull(gm.mPurchaseManager.mBillingHelper);
        assertEquals(0, gm.getHintRest());
        assertFalse(gm.isUsedHint(1031));
        assertNull(shadowOf(hint).getNextStartedActivity());
    }

    @Test
    public void storeWithoutBillingSaysSo() {
        gm.mHintRest = 0;
        HintActivity hint = openHint(1030);
        PaidBillingHelper store = PaidBillingHelper.install(hint);
        store.purchaseResponse = IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        button(hint, "mNextHintBtn").performClick();
        answerYes(R.string.buy_candy);
        store.finishPurchase(hint);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hint.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle().toString());
        assertEquals(0, gm.getHintRest());
    }

    @Test
    public void ownedUnlockFoundAtStartUnlocksTheGame() {
        gm.isPurchased = false;
        gm.savePreferences();
        GameTestSupport.settle();
        ActivityController<StartActivity> title = Robolectric.buildActivity(StartActivity.class).setup();
        PaidBillingHelper store = PaidBillingHelper.install(title.get());
        store.owned.add("unlock");
        title.pause().stop().restart().start().resume();
        GameTestSupport.settle();
        assertTrue(gm.isPurchased);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
                .getBoolean("isPurchased", false));
    }
}
