/*
 * Collects a Context and an optional purchases-updated listener, then build passes both to a new
 * LeiaIAPClient. The listener stays null unless it is set before build is called.
 */
package com.selvaria.client.purchase;

import android.content.Context;

public class IAPClientBuilder {
    private final Context context;
    private IAPClient.PurchasesUpdatedListener purchasesUpdatedListener;

    private IAPClientBuilder(Context context) {
        this.context = context;
    }

    public static IAPClientBuilder newBuilder(Context context) {
        return new IAPClientBuilder(context);
    }

    /**
     * Returns the same builder so setter and build calls can be chained.
     */
    public IAPClientBuilder setPurchasesUpdatedListener(
            IAPClient.PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        return this;
    }

    public IAPClient build() {
        return new LeiaIAPClient(context, purchasesUpdatedListener);
    }
}
