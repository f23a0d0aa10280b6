package com.fentara.oneweekgame002;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
import android.app.Activity;
import com.fentara.util.IabHelper;
public class PurchaseManager {
    public interface PurchaseCallback {
        void onInventory(boolean owned);
        void onPurchase(boolean success);
    }
    public IabHelper mBillingHelper;
    public PurchaseManager(Activity activity) {}
    public void requestPurchaseUnlock(Activity activity, PurchaseCallback cb) {}
    public void requestPurchaseCandy(Activity activity, PurchaseCallback cb) {}
    public void onStartActivity(Activity activity, PurchaseCallback cb) {}
    public void onResumeActivity(Activity activity) {}
    public void onStopActivity() {}
    public void onDestroyActivity() {}
}
