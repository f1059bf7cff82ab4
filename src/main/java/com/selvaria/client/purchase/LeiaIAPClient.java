/*
 * Connects to an external purchase service through an Android bound service and turns its remote
 * callbacks into IAPClient listener events, which are mostly posted to the main thread.
 * startConnection binds with an explicit intent. When the connection hands over the service,
 * initialize is called with the app's package name, and only its success reports the client as
 * connected and delivers the first purchase list. The query, purchase and consume calls all use
 * the stored service reference, so they need that connection first. Remote results arrive as lists
 * of maps that convertProducts and convertPurchases turn into IAPProduct and IAPPurchase objects.
 */
package com.selvaria.client.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.selvaria.client.ILeiaPurchaseService;
import com.selvaria.client.ILeiaPurchaseServiceInitCallback;
import com.selvaria.client.ILeiaPurchaseServicePurchaseCallback;
import com.selvaria.client.ILeiaPurchaseServiceQueryProductsCallback;
import com.selvaria.client.purchase.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class LeiaIAPClient implements IAPClient, IAPServiceConnection.Listener {

    /**
     * The action and package together make the intent explicit, so bindService only binds a
     * matching service inside that one package.
     */
    private static final String SERVICE_INTENT_ACTION_NAME = "com.selvaria.leiaservices.purchase.PurchaseService";
    private static final String SERVICE_PACKAGE_NAME = "com.selvaria.leialoft";
    /**
     * The failure reason the service sends for a cancelled purchase. startPurchase compares it
     * exactly, case included, to report CANCELLED instead of FAILED.
     */
    private static final String ERROR_CANCELLED = "Cancelled";

    private final Context context;
    /**
     * This single listener receives the purchase results of initialization, startPurchase,
     * queryPurchases and consumePurchase. It may be null, and every use checks for that, so
     * results are then dropped.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Set by startConnection; may be null, and every use checks for that.
     */
    private StateListener stateListener;
    private IAPServiceConnection serviceConnection;
    /**
     * Null until onServiceConnected stores it. The query, purchase and consume methods dereference
     * it without a check, so they need a connected service.
     */
    private ILeiaPurchaseService service;

    LeiaIAPClient(final Context context, final PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public void startConnection(final StateListener stateListener) {
        // Stored before binding so that a failed bind can already report through it.
        this.stateListener = stateListener;
        bindService();
    }

    @Override
    public void queryProducts(final List<String> skuList, final QueryProductsListener queryProductsListener) {
        try {
            // The remote callbacks may run on a binder thread, so each result is posted to the
            // main thread with runOnMain before the listener sees it.
            service.queryProducts(AppUtils.getAppId(context), skuList, new ILeiaPurchaseServiceQueryProductsCallback.Stub() {
                @Override
                public void onProductsReceived(List products) throws RemoteException {
                    runOnMain(new RunOnMainCallback() {
                        @Override
                        public void onRun() {
                            // The map-to-product conversion also runs inside the main-thread
                            // runnable, not on the binder thread.
                            List<IAPProduct> iapProducts = convertProducts(products);
                            IAPProductsResponse response = new IAPProductsResponse(iapProducts);
                            queryProductsListener.onQueryProductResponse(response);
                        }
                    });
                }

                @Override
                public void onRequestFailed() throws RemoteException {
                    runOnMain(new RunOnMainCallback() {
                        @Override
                        public void onRun() {
                            queryProductsListener.onQueryProductResponse(new IAPProductsResponse(IAPResponseStatus.FAILED));
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            // Unlike the callback results, this failure is delivered at once on the calling thread
            // rather than posted to the main thread.
            queryProductsListener.onQueryProductResponse(new IAPProductsResponse(IAPResponseStatus.FAILED));
        }
    }

    @Override
    public void startPurchase(final String sku) {
        try {
            service.startPurchase(AppUtils.getAppId(context), sku, new ILeiaPurchaseServicePurchaseCallback.Stub() {
                @Override
                public void onPurchaseSuccessful(final List purchases, final boolean isAlreadyPurchased) throws RemoteException {
                    if (purchasesUpdatedListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                List<IAPPurchase> purchaseList = convertPurchases(purchases);
                                IAPPurchasesResponse response = new IAPPurchasesResponse(purchaseList);
                                // The purchase list is kept and only the status is overridden. For
                                // example, isAlreadyPurchased true with one purchase gives a
                                // response holding that purchase with status ALREADY_PURCHASED.
                                if (isAlreadyPurchased) {
                                    response.setStatus(IAPResponseStatus.ALREADY_PURCHASED);
                                }
                                purchasesUpdatedListener.onPurchasesUpdated(response);
                            }
                        });
                    }
                }

                @Override
                public void onPurchaseFailed(final String reason) throws RemoteException {
                    if (purchasesUpdatedListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                IAPPurchasesResponse response = new IAPPurchasesResponse(IAPResponseStatus.FAILED);
                                // Only the exact reason "Cancelled" becomes CANCELLED; any other
                                // reason, such as "cancelled", stays FAILED.
                                if (reason.equals(ERROR_CANCELLED)) {
                                    response.setStatus(IAPResponseStatus.CANCELLED);
                                }
                                purchasesUpdatedListener.onPurchasesUpdated(response);
                            }
                        });
                    }
                }
            });
        } catch (RemoteException e) {
            // A remote call that throws is reported through the same posted FAILED response used
            // by queryPurchases.
            sendPurchaseUpdateFailedEvent();
        }
    }

    @Override
    public void queryPurchases() {
        try {
            // Current purchases are reported through purchasesUpdatedListener with no status
            // override; the isAlreadyPurchased flag is ignored here.
            service.queryPurchases(AppUtils.getAppId(context), new ILeiaPurchaseServicePurchaseCallback.Stub() {
                @Override
                public void onPurchaseSuccessful(final List purchases, final boolean isAlreadyPurchased) throws RemoteException {
                    if (purchasesUpdatedListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                List<IAPPurchase> purchaseList = convertPurchases(purchases);
                                IAPPurchasesResponse response = new IAPPurchasesResponse(purchaseList);
                                purchasesUpdatedListener.onPurchasesUpdated(response);
                            }
                        });
                    }
                }

                @Override
                public void onPurchaseFailed(String reason) throws RemoteException {
                    // The reason is discarded, so a cancellation here cannot be told apart from
                    // any other failure.
                    sendPurchaseUpdateFailedEvent();
                }
            });
        } catch (RemoteException e) {
            sendPurchaseUpdateFailedEvent();
        }
    }

    @Override
    public void consumePurchase(final String purchaseToken, final ConsumePurchaseListener consumePurchaseListener) {
        try {
            service.consumePurchase(AppUtils.getAppId(context), purchaseToken, new ILeiaPurchaseServicePurchaseCallback.Stub() {
                @Override
                public void onPurchaseSuccessful(final List purchases, final boolean isAlreadyPurchased) throws RemoteException {

                    // The two posts go to the same main looper queue in order, so
                    // purchasesUpdatedListener gets the updated list before
                    // consumePurchaseListener gets OK.
                    if (purchasesUpdatedListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                List<IAPPurchase> purchaseList = convertPurchases(purchases);
                                IAPPurchasesResponse response = new IAPPurchasesResponse(purchaseList);
                                purchasesUpdatedListener.onPurchasesUpdated(response);
                            }
                        });
                    }

                    if (consumePurchaseListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                consumePurchaseListener.onConsumePurchaseResponse(IAPResponseStatus.OK);
                            }
                        });
                    }
                }

                @Override
                public void onPurchaseFailed(String reason) throws RemoteException {
                    if (consumePurchaseListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                consumePurchaseListener.onConsumePurchaseResponse(IAPResponseStatus.FAILED);
                            }
                        });
                    }
                }
            });
        } catch (RemoteException e) {
            // Unlike the catch blocks in queryProducts and onServiceConnected, this failure is
            // posted to the main thread.
            if (consumePurchaseListener != null) {
                runOnMain(new RunOnMainCallback() {
                    @Override
                    public void onRun() {
                        consumePurchaseListener.onConsumePurchaseResponse(IAPResponseStatus.FAILED);
                    }
                });
            }
        }
    }

    /**
     * Binds the local service {@link IAPServiceConnection} to the purchase service.
     */
    private void bindService() {
        // A new connection object is made for each bind and kept so that disconnect can unbind the
        // same instance.
        serviceConnection = new IAPServiceConnection(this);
        Intent intent = new Intent(SERVICE_INTENT_ACTION_NAME);
        intent.setPackage(SERVICE_PACKAGE_NAME);
        // BIND_AUTO_CREATE starts the service if it is not running. A false result means the bind
        // did not happen, and this is reported at once on the calling thread as a disconnection.
        boolean serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!serviceBound && stateListener != null) {
            stateListener.onIAPClientDisconnected();
        }
    }

    /**
     * Disconnects the local service {@link IAPServiceConnection} from the remote purchase service.
     */
    @Override
    public void disconnect() {
        // Needs startConnection to have run first, so that serviceConnection is the instance that
        // was passed to bindService.
        context.unbindService(serviceConnection);
    }

    @Override
    public void onServiceConnected(ILeiaPurchaseService service) {
        // The reference is stored before initialize, so the other methods can use it even before
        // initialization succeeds.
        this.service = service;
        try {
            // Connection success is reported only after initialize succeeds, not when the bind
            // completes, so a service that refuses initialization looks disconnected.
            this.service.initialize(AppUtils.getAppId(context), new ILeiaPurchaseServiceInitCallback.Stub() {

                @Override
                public void onInitSuccessful(final List purchases) throws RemoteException {

                    // The state event is posted before the purchase list. Both go to the main
                    // looper queue in order, so listeners see connection success first.
                    if (stateListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                stateListener.onIAPClientConnectionSuccess();
                            }
                        });
                    }

                    if (purchasesUpdatedListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                List<IAPPurchase> purchaseList = convertPurchases(purchases);
                                IAPPurchasesResponse response = new IAPPurchasesResponse(purchaseList);
                                purchasesUpdatedListener.onPurchasesUpdated(response);
                            }
                        });
                    }
                }

                @Override
                public void onInitFailed(String reason) throws RemoteException {

                    // Initialization failure is reported as a disconnection, and the reason is not
                    // passed on.
                    if (stateListener != null) {
                        runOnMain(new RunOnMainCallback() {
                            @Override
                            public void onRun() {
                                stateListener.onIAPClientDisconnected();
                            }
                        });
                    }
                }
            });
        } catch (RemoteException e) {
            if (stateListener != null) {
                // Delivered straight away on the thread running onServiceConnected, without
                // runOnMain.
                stateListener.onIAPClientDisconnected();
            }
        }
    }

    @Override
    public void onServiceDisconnected() {
        // Delivered straight away on the thread running the connection callback, without
        // runOnMain.
        if (stateListener != null) {
            stateListener.onIAPClientDisconnected();
        }
    }

    /**
     * Shared failure path: posts a FAILED response that carries no purchases.
     */
    private void sendPurchaseUpdateFailedEvent() {
        if (purchasesUpdatedListener != null) {
            runOnMain(new RunOnMainCallback() {
                @Override
                public void onRun() {
                    IAPPurchasesResponse response = new IAPPurchasesResponse(IAPResponseStatus.FAILED);
                    purchasesUpdatedListener.onPurchasesUpdated(response);
                }
            });
        }
    }

    private List<IAPProduct> convertProducts(List products) {
        List<IAPProduct> iapProducts = new ArrayList<>();
        // Each element is cast to HashMap and its values to String. A missing key gives a null
        // field rather than an error.
        for (Object product : products) {
            HashMap productHashMap = (HashMap) product;
            String sku = (String) productHashMap.get("sku");
            String price = (String) productHashMap.get("price");
            String name = (String) productHashMap.get("name");
            String description = (String) productHashMap.get("description");

            // The constructor order (sku, name, description, price) differs from the order in
            // which the fields are read above.
            IAPProduct iapProduct = new IAPProduct(sku, name, description, price);
            iapProducts.add(iapProduct);
        }
        return iapProducts;
    }

    /**
     * Only the "sku" and "token" keys are read; any other entries in each map are ignored.
     */
    private List<IAPPurchase> convertPurchases(List purchases) {
        List<IAPPurchase> iapPurchases = new ArrayList<>();
        for (Object purchase : purchases) {
            HashMap purchaseHashMap = (HashMap) purchase;
            String sku = (String) purchaseHashMap.get("sku");
            String token = (String) purchaseHashMap.get("token");
            IAPPurchase iapPurchase = new IAPPurchase(sku, token);
            iapPurchases.add(iapPurchase);
        }
        return iapPurchases;
    }

    private void runOnMain(final RunOnMainCallback callback) {
        // A new main-looper Handler is made on each call. post always defers the callback, even
        // when the caller is already on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                callback.onRun();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Lets the listener calls be wrapped and handed to runOnMain.
     */
    private interface RunOnMainCallback {
        void onRun();
    }
}
