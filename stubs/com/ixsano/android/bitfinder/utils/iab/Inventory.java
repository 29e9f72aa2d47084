/*
 * Stand-in for the Play billing client's Inventory: the purchases owned and the SKU details asked
 * for, by SKU.
 */
package com.ixsano.android.bitfinder.utils.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    void addPurchase(Purchase purchase) { purchases.put(purchase.getSku(), purchase); }

    void addSkuDetails(SkuDetails details) { skuDetails.put(details.getSku(), details); }

    public Purchase getPurchase(String sku) { return purchases.get(sku); }

    public SkuDetails getSkuDetails(String sku) { return skuDetails.get(sku); }
}
