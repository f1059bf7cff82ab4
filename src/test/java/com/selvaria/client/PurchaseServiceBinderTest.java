/*
 * These tests check that the purchase service interface and its three callback interfaces keep
 * every argument when a call crosses a binder. Each test wraps a Stub's onTransact in a plain
 * Binder and asks the interface's Stub.asInterface for a handle, then calls through that handle.
 * Each call is written into a Parcel, transacted, and read back by the Stub, whose method records
 * what it received in the shared calls list. The callback Stubs are instance fields used by both
 * tests: the first test passes them as arguments to the service, and the second test makes them
 * the receivers.
 */
package com.selvaria.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Sends every service call and every callback through its Proxy and a binder that is not local,
 * as between the app and the store, and checks what the receiving Stub is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseServiceBinderTest {
    /**
     * Each record adds one string, and every test compares the whole list. JUnit builds a new test
     * instance for each test method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Has the same signature as Binder.onTransact, so a Stub's public onTransact fits here as a
     * method reference.
     */
    private interface Transactor {
        boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
    }

    /** A binder of another process: it holds no local interface and hands each parcel on. */
    private static IBinder remote(Transactor target) {
        // Nothing is attached to this Binder with attachInterface, so queryLocalInterface finds
        // nothing and asInterface must wrap it in a Proxy instead of handing back the target Stub.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.onTransact(code, data, reply, flags);
            }
        };
    }

    /**
     * Arrays.toString joins the parts, and nested lists print through their own toString, for
     * example "[queryProducts, app, [sku.a, sku.b], true]".
     */
    private void record(Object... parts) {
        calls.add(Arrays.toString(parts));
    }

    private final ILeiaPurchaseServiceInitCallback initCallback = new ILeiaPurchaseServiceInitCallback.Stub() {
        public void onInitSuccessful(List purchases) { record("initOk", purchases); }
        public void onInitFailed(String reason) { record("initFailed", reason); }
    };
    private final ILeiaPurchaseServicePurchaseCallback purchaseCallback = new ILeiaPurchaseServicePurchaseCallback.Stub() {
        public void onPurchaseSuccessful(List purchases, boolean owned) { record("purchaseOk", purchases, owned); }
        public void onPurchaseFailed(String reason) { record("purchaseFailed", reason); }
    };
    private final ILeiaPurchaseServiceQueryProductsCallback productsCallback = new ILeiaPurchaseServiceQueryProductsCallback.Stub() {
        public void onProductsReceived(List products) { record("products", products); }
        public void onRequestFailed() { record("productsFailed"); }
    };

    @Test
    public void serviceCallsReachTheStubWithTheirArgumentsInOrder() throws RemoteException {
        // Each method records its plain arguments and whether the callback it was handed is the
        // test's own Stub object. That check is true only if the callback's binder comes out of
        // the parcel as the same object, so asInterface returns the local Stub rather than a
        // Proxy.
        ILeiaPurchaseService.Stub store = new ILeiaPurchaseService.Stub() {
            public void initialize(String appId, ILeiaPurchaseServiceInitCallback cb) { record("initialize", appId, cb == initCallback); }
            public void startPurchase(String appId, String sku, ILeiaPurchaseServicePurchaseCallback cb) { record("startPurchase", appId, sku, cb == purchaseCallback); }
            public void queryProducts(String appId, List ids, ILeiaPurchaseServiceQueryProductsCallback cb) { record("queryProducts", appId, ids, cb == productsCallback); }
            public void queryPurchases(String appId, ILeiaPurchaseServicePurchaseCallback cb) { record("queryPurchases", appId, cb == purchaseCallback); }
            public void consumePurchase(String appId, String token, ILeiaPurchaseServicePurchaseCallback cb) { record("consumePurchase", appId, token, cb == purchaseCallback); }
        };
        ILeiaPurchaseService service = ILeiaPurchaseService.Stub.asInterface(remote(store::onTransact));
        // Proves that a Proxy came back, not the store itself, so each call below really goes
        // through parcels.
        assertNotSame(store, service);

        // Binder.transact runs the target's onTransact on this thread before returning, so each
        // call is recorded before the next one starts, and the list keeps call order.
        service.initialize("app", initCallback);
        service.startPurchase("app", "sku.a", purchaseCallback);
        service.queryProducts("app", Arrays.asList("sku.a", "sku.b"), productsCallback);
        service.queryPurchases("app", purchaseCallback);
        service.consumePurchase("app", "token.a", purchaseCallback);

        assertEquals(Arrays.asList(
                "[initialize, app, true]",
                "[startPurchase, app, sku.a, true]",
                "[queryProducts, app, [sku.a, sku.b], true]",
                "[queryPurchases, app, true]",
                "[consumePurchase, app, token.a, true]"), calls);
    }

    @Test
    public void callbacksReachTheirStubsThroughTheirProxies() throws RemoteException {
        HashMap<String, String> purchase = new HashMap<>();
        purchase.put("sku", "sku.a");
        purchase.put("token", "token.a");
        List<HashMap<String, String>> purchases = Arrays.asList(purchase);

        // The cast is needed because the fields are typed as the interfaces, and onTransact
        // belongs to the Stub. Each callback gets its own Binder that is not local, so its Proxy
        // parcels the arguments just as the store's calls would.
        ILeiaPurchaseServiceInitCallback init = ILeiaPurchaseServiceInitCallback.Stub.asInterface(remote(((ILeiaPurchaseServiceInitCallback.Stub) initCallback)::onTransact));
        ILeiaPurchaseServicePurchaseCallback bought = ILeiaPurchaseServicePurchaseCallback.Stub.asInterface(remote(((ILeiaPurchaseServicePurchaseCallback.Stub) purchaseCallback)::onTransact));
        ILeiaPurchaseServiceQueryProductsCallback products = ILeiaPurchaseServiceQueryProductsCallback.Stub.asInterface(remote(((ILeiaPurchaseServiceQueryProductsCallback.Stub) productsCallback)::onTransact));
        assertNotSame(initCallback, init);

        init.onInitSuccessful(purchases);
        init.onInitFailed("no account");
        // Sending the owned flag both true and false shows that each value of the boolean survives
        // the parcel.
        bought.onPurchaseSuccessful(purchases, true);
        bought.onPurchaseSuccessful(purchases, false);
        bought.onPurchaseFailed("Cancelled");
        products.onProductsReceived(purchases);
        products.onRequestFailed();

        // Each list read back from a parcel must print the same as the original list: one map with
        // both keys.
        String list = "[{sku=sku.a, token=token.a}]";
        assertEquals(Arrays.asList(
                "[initOk, " + list + "]",
                "[initFailed, no account]",
                "[purchaseOk, " + list + ", true]",
                "[purchaseOk, " + list + ", false]",
                "[purchaseFailed, Cancelled]",
                "[products, " + list + "]",
                "[productsFailed]"), calls);
    }
}
