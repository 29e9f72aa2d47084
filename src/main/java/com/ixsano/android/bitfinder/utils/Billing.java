/*
 * Runs in-app billing through an IabHelper. The private constructor starts asynchronous setup.
 * When setup finishes, the callback gets onSetupComplete, and on success the inventory is queried,
 * stored and passed to onInventory. Premium and subscription checks read that stored inventory, so
 * they give false, and isPaid gives null, until it is loaded. upgradeApp launches a purchase flow
 * whose listener notifies the callback and shows a toast, and the activity must pass its results
 * through handleActivityResult. The static showAds value is shared by all instances.
 */
package com.ixsano.android.bitfinder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.utils.iab.IabHelper;
import com.ixsano.android.bitfinder.utils.iab.IabResult;
import com.ixsano.android.bitfinder.utils.iab.Inventory;
import com.ixsano.android.bitfinder.utils.iab.Purchase;
import com.ixsano.android.bitfinder.utils.iab.SkuDetails;

import java.util.Arrays;

/**
 * Handles In-App_Billing
 */
public class Billing {
    public static String BITFINDER_PREMIUM_SKU = "bitfinder_premium";
    public static String BITFINDER_SUBSCRIPTION_SKU = "bitfinder_subscription";
    /**
     * Read from a string resource in the constructor and overwritten each time an instance is
     * created.
     */
    public static String base64EncodedPublicKey;
    public static String[] SKUS = new String[] {BITFINDER_PREMIUM_SKU, BITFINDER_SUBSCRIPTION_SKU};

    public enum EnumShowAds {Yes, No, Placeholders}

    /**
     * Starts as Placeholders. getShowAds is true only for Yes, so both Placeholders and No
     * suppress ads.
     */
    private static EnumShowAds showAds = EnumShowAds.Placeholders;
    public static boolean getShowAds() { return showAds == EnumShowAds.Yes; }

    private IabHelper iabHelper;
    private final Callback callback;
    private Inventory inventory;

    public interface Callback {
        void onSetupComplete(final IabResult success);
        void onInventory(final Billing billing, final Inventory inventory);
        void onPremium(final Billing billing);
        void onPurchase(final Billing billing, final IabResult result);
    }

    /**
     * Try to enable in app billing and check for purchases already.
     *
     * @param context The context of the application
     * @param queryPremium Is the user sub/premium?
     * @param callback Callback called with the result and any purchases
     */
    public static Billing initialize(Context context, boolean queryPremium, Callback callback) {
        return new Billing(context, queryPremium, callback);
    }
    private Billing(final Context context, final boolean queryPremium, final Callback callback) {
        this.callback = callback;
        base64EncodedPublicKey = context.getString(R.string.in_app_billing_rsa_1);
        iabHelper = new IabHelper(context, base64EncodedPublicKey);
        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(final IabResult success) {
                try {
                    // onSetupComplete is sent for failed setups as well, and before any inventory
                    // work.
                    if (callback != null) callback.onSetupComplete(success);
                    if (success.isSuccess()) {
                        // queryPremium selects the overload that is also given the premium and
                        // subscription SKUs.
                        inventory = queryPremium
                                ? iabHelper.queryInventory(true, Arrays.asList(BITFINDER_PREMIUM_SKU), Arrays.asList(BITFINDER_SUBSCRIPTION_SKU))
                                : iabHelper.queryInventory();
                        showAds = isPaid() ? EnumShowAds.No : EnumShowAds.Yes;
                        if (callback != null) callback.onInventory(Billing.this, inventory);
                    } else {
                        BitFinderApplication.log("startSetup: " + success.getMessage());
                    }
                } catch (Exception e) {
                    BitFinderApplication.report(e);
                }
            }
        });
    }

    public void dispose() {
        try {
            if (iabHelper != null) iabHelper.dispose();
            // After dispose, handleActivityResult returns false.
            iabHelper = null;
        } catch (Exception e) { BitFinderApplication.report(e); }
    }

    private void logAndToast(final Activity activity, final int priority, final String message, final String toastMessage) {
        BitFinderApplication.log("IAB: " + message + " (" + toastMessage + ")");
        BitFinderApplication.getInstance(activity).trackPremiumEvent("IAB");
        // The toast is posted to the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isInitialized() { return inventory != null; }

    /**
     * Boxed so that null can mean the inventory is not loaded yet.
     */
    public Boolean isPaid() { return isInitialized() ? isPremium() || isSubscribed() : null; }

    public boolean isSubscribed() {
        if (isInitialized()) {
            Purchase purchase = inventory.getPurchase(BITFINDER_SUBSCRIPTION_SKU);
            // Only a purchase with state 0 counts as owned. No purchase for the SKU means not
            // subscribed.
            return (purchase != null) && (purchase.getPurchaseState() == 0);
        }
        return false;
    }

    public boolean isPremium() {
        // Build flavor check: the amazon flavor is always treated as premium
        if ("google".equals("amazon")) { return true; }
        if (isInitialized()) {
            Purchase purchase = inventory.getPurchase(BITFINDER_PREMIUM_SKU);
            return (purchase != null) && (purchase.getPurchaseState() == 0);
        }
        return false;
    }

    public void upgradeApp(final Activity activity, final SkuDetails skuDetails) {
        final String sku = skuDetails.getSku();
        BitFinderApplication.getInstance(activity).trackUxEvent("Upgrade App with: " + sku);
        IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isSuccess()) {
                    if (info != null) {
                        BitFinderApplication.log("In-app Billing purchase got SKU: " + info.getSku());
                        // A successful purchase of a different SKU is only logged, with no
                        // callback or toast.
                        if (sku.equals(info.getSku())) {
                            if (callback != null) callback.onPremium(Billing.this);
                            logAndToast(activity, Log.INFO, "In-app Billing convert to premium", activity.getString(R.string.welcome_to_premium));
                            // showAds is recomputed here only when a callback exists.
                            if (callback != null) {
                                showAds = isPaid() ? EnumShowAds.No : EnumShowAds.Yes;
                                callback.onPurchase(Billing.this, result);
                            }
                        }
                    } else {
                        logAndToast(activity, Log.ERROR, "In-app Billing purchase: info == null", "Billing Error: info == null");
                    }
                } else {
                    // A failure with response -1005 ends silently. All other failures show the
                    // helper's message.
                    if (result.getResponse() != -1005) {
                        logAndToast(activity, Log.ERROR, "In-app Billing purchase: success == false", "Billing Error: " + result.getMessage());
                    }
                }
            }
        };
        // If an operation is still in progress at launch, IabAsyncInProgressException is thrown
        // and turned into a toast below.
        try {
            iabHelper.flagEndAsync();
            // A type of "subs" selects the subscription flow. Every other type selects the
            // one-time purchase flow, and each flow has its own request number.
            if (skuDetails.getType().equals("subs")) {
                iabHelper.launchSubscriptionPurchaseFlow(activity, sku, 1011, listener);
            } else {
                iabHelper.launchPurchaseFlow(activity, sku, 1010, listener);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            logAndToast(activity, Log.ERROR, e.getMessage(), e.getMessage());
        }
    }
}
