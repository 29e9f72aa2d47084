/*
 * Stand-in for the Play billing client's SkuDetails: the type ("inapp" or "subs") and the SKU.
 */
package com.ixsano.android.bitfinder.utils.iab;

public class SkuDetails {
    private final String type;
    private final String sku;

    public SkuDetails(String type, String sku) {
        this.type = type;
        this.sku = sku;
    }

    public String getSku() { return sku; }

    public String getType() { return type; }
}
