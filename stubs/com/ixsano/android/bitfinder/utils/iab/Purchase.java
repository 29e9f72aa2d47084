/*
 * Stand-in for the Play billing client's Purchase: the SKU bought and its state (0 = purchased).
 */
package com.ixsano.android.bitfinder.utils.iab;

public class Purchase {
    private final String sku;
    private final int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() { return sku; }

    public int getPurchaseState() { return purchaseState; }
}
