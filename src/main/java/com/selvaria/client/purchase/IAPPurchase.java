/*
 * Immutable pair of a purchased product's SKU and the token that IAPFragment passes to
 * consumePurchase.
 */
package com.selvaria.client.purchase;

/**
 * IAP Purchased Product
 */
public class IAPPurchase {
    private final String sku;
    private final String token;

    IAPPurchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
