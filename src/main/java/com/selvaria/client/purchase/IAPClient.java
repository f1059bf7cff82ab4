package com.selvaria.client.purchase;

import java.util.List;

/**
 * Client API over the purchase service. Results are delivered through listeners rather than return
 * values.
 */
public interface IAPClient {

    /**
     * Starts up IAP client setup process.
     *
     * @param listener The listener to notify when the IAP client has connected or been disconnected
     */
    void startConnection(StateListener listener);

    void disconnect();

    void queryProducts(List<String> SKUList, QueryProductsListener queryProductsListener);

    /**
     * Initiates a purchase operation.
     */
    void startPurchase(String sku);

    /**
     * Results are delivered to the PurchasesUpdatedListener given to the builder, not to a
     * listener passed here.
     */
    void queryPurchases();

    void consumePurchase(String purchaseToken, ConsumePurchaseListener consumePurchaseListener);


    interface StateListener {
        void onIAPClientConnectionSuccess();

        void onIAPClientDisconnected();
    }

    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(IAPPurchasesResponse purchasesResponse);
    }

    interface QueryProductsListener {
        void onQueryProductResponse(IAPProductsResponse productsResponse);
    }

    interface ConsumePurchaseListener {
        void onConsumePurchaseResponse(IAPResponseStatus status);
    }
}
