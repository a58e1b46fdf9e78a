// Stand-in for the Google Play in-app billing helper: answers synchronously, with no store, as unpaid.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final Set<String> paidSkus = new HashSet<String>();

    private boolean debugLogging;
    private boolean setupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** The key is neither kept nor checked: there is no store to ask. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Makes every helper answer as if the given SKUs were bought. Only tests call this;
     * with no call (or an empty call) the helper answers unpaid.
     */
    public static void setPaidSkusForTest(String... skus) {
        paidSkus.clear();
        paidSkus.addAll(Arrays.asList(skus));
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        log("setup finished");
        listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean ismSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return false;
    }

    public void flagEndAsync() {
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        log("inventory queried");
        listener.onQueryInventoryFinished(
                new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(paidSkus));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        log("purchase flow for " + sku);
        if (paidSkus.contains(sku)) {
            listener.onIabPurchaseFinished(
                    new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable: no store on this device"), null);
        }
    }

    public void dispose() {
        setupDone = false;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
