/*
 * Stand-in for the Play billing client (IabHelper). There is no Play Store here: setup succeeds,
 * inventories hold no purchase (the user is unpaid) and every purchase flow fails with "billing
 * unavailable". Only a test's own call may add to OWNED_PURCHASES.
 */
package com.ixsano.android.bitfinder.utils.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final String TAG = "IabHelper";

    /** The purchases of the store account. No start or setting adds to it. */
    public static final List<Purchase> OWNED_PURCHASES = new ArrayList<Purchase>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    public IabHelper(Context context, String base64PublicKey) {
        Log.i(TAG, "created for " + context.getPackageName());
    }

    /** Answers on the main thread later, as the real client does once its service connects. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public Inventory queryInventory() {
        return queryInventory(false, null, null);
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) {
        Inventory inventory = new Inventory();
        for (Purchase purchase : OWNED_PURCHASES) {
            inventory.addPurchase(purchase);
        }
        if (querySkuDetails) {
            addSkuDetails(inventory, "inapp", moreItemSkus);
            addSkuDetails(inventory, "subs", moreSubsSkus);
        }
        Log.i(TAG, "queryInventory: " + OWNED_PURCHASES.size() + " purchases");
        return inventory;
    }

    private void addSkuDetails(Inventory inventory, String type, List<String> skus) {
        if (skus != null) {
            for (String sku : skus) {
                inventory.addSkuDetails(new SkuDetails(type, sku));
            }
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        launchFlow("inapp", sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        launchFlow("subs", sku, listener);
    }

    /** Each flow answers at once, so none is ever left in progress. */
    private void launchFlow(String type, String sku, OnIabPurchaseFinishedListener listener) {
        Log.i(TAG, "purchase " + type + " " + sku + ": no Play Store here");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing Unavailable"), null);
    }

    /** No flow waits for a result: every flow has already answered. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleActivityResult " + requestCode + ": no purchase pending");
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
        Log.i(TAG, "disposed");
    }
}
