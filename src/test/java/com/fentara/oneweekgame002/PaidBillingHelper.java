package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import com.fentara.util.IabHelper;
import com.fentara.util.IabResult;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test-only billing helper: a store where the player pays. Its purchase screen answers through the
 * onActivityResult of the screen that asked, which must hand the result to the billing helper.
 */
class PaidBillingHelper extends IabHelper {
    final List<String> owned = new ArrayList<String>();
    private int requestCode = -1;
    private String sku;
    private OnIabPurchaseFinishedListener listener;

    PaidBillingHelper() {
        super(RuntimeEnvironment.getApplication());
    }

    /** Hands this helper to the game's purchase manager, creating one on host as the screens do. */
    static PaidBillingHelper install(Activity host) {
        GameManager gm = GameManager.getInstance();
        if (gm.mPurchaseManager == null) {
            gm.mPurchaseManager = new PurchaseManager(host);
        }
        PaidBillingHelper helper = new PaidBillingHelper();
        gm.mPurchaseManager.mBillingHelper = helper;
        return helper;
    }

    @Override
    public void queryInventoryAsync(QueryInventoryFinishedListener l) {
        l.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, null), new ArrayList<String>(owned));
    }

    @Override
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener l) {
        this.requestCode = requestCode;
        this.sku = sku;
        this.listener = l;
    }

    /** The store's purchase screen closes: its result goes to screen's onActivityResult. */
    void finishPurchase(Activity screen) {
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult",
                ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent()));
    }

    boolean purchasePending() {
        return listener != null;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener l = listener;
        listener = null;
        owned.add(sku);
        l.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, null), sku);
        return true;
    }

    @Override
    public void consumeAsync(String sku, OnConsumeFinishedListener l) {
        owned.remove(sku);
        l.onConsumeFinished(sku, new IabResult(BILLING_RESPONSE_RESULT_OK, null));
    }
}
