/*
 * Bridges an IAP client to a Unity game. start adds a headless fragment to Unity's current
 * activity. onCreate then builds and connects the client, with the fragment acting as both its
 * state listener and its purchase listener. Client events are forwarded to the named Unity
 * GameObject through UnitySendMessage. The fragment keeps the latest product and purchase lists
 * and marks a product purchased when its SKU appears among the purchases.
 */
package com.selvaria.client.purchase;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class IAPFragment extends Fragment implements IAPClient.StateListener,
        IAPClient.PurchasesUpdatedListener {

    /**
     * Replaced on every start call; the calls made from Unity act on whichever fragment was
     * created last.
     */
    public static IAPFragment instance;

    private IAPClient iapClient;
    private boolean mInitialized;
    private List<IAPProduct> products;
    private List<IAPPurchase> purchases;
    private String gameObjectName;
    Gson gson = new Gson();

    public IAPFragment() {

    }

    public static void start(String gameObjectName) {
        instance = new IAPFragment();
        instance.gameObjectName = gameObjectName;
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                .add(instance, "IAPFragment")
                .commit();

        // commit runs the transaction later, so start polls for up to one second until onCreate
        // sets mInitialized. After the timeout it returns anyway, even if iapClient has not been
        // created yet.
        long timeout = System.currentTimeMillis() + 1_000;

        // Busy-waits up to one second for onCreate to run.
        while (!instance.mInitialized && System.currentTimeMillis() < timeout) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIAPClient();
        mInitialized = true;
    }

    public void disconnect() {
        iapClient.disconnect();
    }

    /**
     * Throws NullPointerException when no Context is attached; in that case onCreate never sets
     * mInitialized.
     */
    private void initIAPClient() {
        Context context = getContext();
        if (context != null) {
            iapClient = IAPClientBuilder.newBuilder(context)
                    .setPurchasesUpdatedListener(this)
                    .build();
            iapClient.startConnection(this);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Wraps the caller's listener so the products are stored and their purchase flags refreshed
     * before the caller sees the response.
     */
    public void queryProducts(List<String> SKUList, IAPClient.QueryProductsListener queryProductsListener) {
        iapClient.queryProducts(SKUList, new IAPClient.QueryProductsListener() {
            @Override
            public void onQueryProductResponse(IAPProductsResponse productsResponse) {
                products = productsResponse.getProducts();
                updatePurchases();
                queryProductsListener.onQueryProductResponse(productsResponse);
            }
        });
    }

    /**
     * Does nothing until both lists are known. Every flag is reset before matching, so a product
     * missing from the purchases ends up false. For example, products A and B with purchases [B]
     * give A false and B true.
     */
    private void updatePurchases() {
        if (products == null || purchases == null) {
            return;
        }

        for (IAPProduct product : products) {
            product.setPurchased(false);

            for (IAPPurchase purchase : purchases) {
                if (product.getSku().equals(purchase.getSku())) {
                    product.setPurchased(true);
                }
            }
        }
    }

    /**
     * Initiates a purchase operation.
     */
    public void startPurchase(String sku) {
        iapClient.startPurchase(sku);
    }

    /**
     * Queries the purchases.
     */
    public void queryPurchases() {
        iapClient.queryPurchases();
    }

    /**
     * Consumes the purchase made for the given SKU.
     */
    public void consumePurchase(String sku, IAPClient.ConsumePurchaseListener consumePurchaseListener) {
        // Expects a purchase for this sku to be in the list last stored by onPurchasesUpdated.
        String purchaseToken = getPurchaseBySku(sku).getToken();
        iapClient.consumePurchase(purchaseToken, consumePurchaseListener);
    }

    @Override
    public void onIAPClientConnectionSuccess() {
        UnityPlayer.UnitySendMessage(gameObjectName, "onIAPClientConnectionSuccess", "onIAPClientConnectionSuccess called");
    }

    @Override
    public void onIAPClientDisconnected() {
        UnityPlayer.UnitySendMessage(gameObjectName, "onIAPClientDisconnected", "onIAPClientDisconnected called");
    }

    @Override
    public void onPurchasesUpdated(IAPPurchasesResponse purchasesResponse) {
        // Only OK and ALREADY_PURCHASED replace the stored purchases. Any other status keeps the
        // previous list, but Unity still receives the message.
        switch (purchasesResponse.getStatus()) {
            case OK:
                // fall through
            case ALREADY_PURCHASED:
                purchases = purchasesResponse.getPurchaseList();
                break;
            default:
                break;
        }

        updatePurchases();
        // The message is the status name, then ":status:", then the purchase list as JSON. For
        // example, "FAILED:status:null" is sent when the list is null, since Gson writes null as
        // "null".
        UnityPlayer.UnitySendMessage(gameObjectName, "onPurchasesUpdated", purchasesResponse.getStatus() + ":status:" + gson.toJson(purchasesResponse.getPurchaseList()));
    }

    @Nullable
    private IAPPurchase getPurchaseBySku(String sku) {
        if (purchases == null) return null;

        for (IAPPurchase purchase : purchases) {
            if (purchase.getSku().equals(sku))
                return purchase;
        }

        return null;
    }
}
