package com.selvaria.leialoft;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.selvaria.client.ILeiaPurchaseService;
import com.selvaria.client.ILeiaPurchaseServiceInitCallback;
import com.selvaria.client.ILeiaPurchaseServicePurchaseCallback;
import com.selvaria.client.ILeiaPurchaseServiceQueryProductsCallback;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's purchase service, a billing service that these machines lack. It
 * answers from its own catalogue and the purchases its caller records; nothing here pays, so every
 * purchase of a product not yet owned is answered unpaid.
 */
public class StandInPurchaseService extends ILeiaPurchaseService.Stub {
    private final Map<String, HashMap<String, String>> catalogue = new LinkedHashMap<>();
    private final Map<String, List<HashMap<String, String>>> ownedByApp = new HashMap<>();
    private String unpaidReason = "Payment not completed";

    public void addProduct(String sku, String name, String description, String price) {
        HashMap<String, String> product = new HashMap<>();
        product.put("sku", sku);
        product.put("name", name);
        product.put("description", description);
        product.put("price", price);
        catalogue.put(sku, product);
    }

    /** Records that the app owns the product under this token; only a test's own call does so. */
    public void recordPurchase(String appId, String sku, String token) {
        HashMap<String, String> purchase = new HashMap<>();
        purchase.put("sku", sku);
        purchase.put("token", token);
        owned(appId).add(purchase);
    }

    /** The reason given when a purchase is answered unpaid. */
    public void setUnpaidReason(String reason) {
        unpaidReason = reason;
    }

    /**
     * Lets {@code context.bindService} reach this service, as a binder of another process, for the
     * intent the store's clients bind with.
     */
    public void register(Application application) {
        Intent intent = new Intent("com.selvaria.leiaservices.purchase.PurchaseService");
        intent.setPackage("com.selvaria.leialoft");
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return StandInPurchaseService.this.onTransact(code, data, reply, flags);
            }
        };
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.selvaria.leialoft", getClass().getName()), remote);
    }

    private List<HashMap<String, String>> owned(String appId) {
        return ownedByApp.computeIfAbsent(appId, id -> new ArrayList<>());
    }

    /** What the app owns now, as a list of its own, as it would arrive from another process. */
    private List<HashMap<String, String>> ownedNow(String appId) {
        return new ArrayList<>(owned(appId));
    }

    @Override
    public void initialize(String appId, ILeiaPurchaseServiceInitCallback callback) throws RemoteException {
        callback.onInitSuccessful(ownedNow(appId));
    }

    @Override
    public void startPurchase(String appId, String sku, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException {
        for (HashMap<String, String> purchase : owned(appId)) {
            if (purchase.get("sku").equals(sku)) {
                callback.onPurchaseSuccessful(ownedNow(appId), true);
                return;
            }
        }
        callback.onPurchaseFailed(unpaidReason);
    }

    @Override
    public void queryProducts(String appId, List productIDs, ILeiaPurchaseServiceQueryProductsCallback callback) throws RemoteException {
        List<HashMap<String, String>> products = new ArrayList<>();
        for (Object sku : productIDs) {
            if (catalogue.containsKey(sku)) {
                products.add(catalogue.get(sku));
            }
        }
        if (products.isEmpty()) {
            callback.onRequestFailed();
        } else {
            callback.onProductsReceived(products);
        }
    }

    @Override
    public void queryPurchases(String appId, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException {
        callback.onPurchaseSuccessful(ownedNow(appId), false);
    }

    @Override
    public void consumePurchase(String appId, String token, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException {
        if (owned(appId).removeIf(purchase -> purchase.get("token").equals(token))) {
            callback.onPurchaseSuccessful(ownedNow(appId), false);
        } else {
            callback.onPurchaseFailed("Unknown purchase token");
        }
    }
}
