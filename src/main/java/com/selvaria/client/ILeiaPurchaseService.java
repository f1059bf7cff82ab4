/*
 * Defines a Binder IPC contract for an in-app purchase service: five calls, each taking an app id
 * and a callback binder through which results come back. Stub is the service side. Its onTransact
 * matches the transaction code, checks the interface token, reads the arguments in the order Proxy
 * wrote them, and calls the abstract method. Proxy is the client side: each method fills a Parcel
 * and sends it one-way with no reply parcel, so results reach the caller only through the
 * callback. asInterface decides which of the two a caller gets.
 */
package com.selvaria.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method returns void because every Proxy call is one-way; any answer has to come back
 * through the callback argument.
 */
public interface ILeiaPurchaseService extends IInterface {
    void initialize(String appId, ILeiaPurchaseServiceInitCallback callback) throws RemoteException;
    void startPurchase(String appId, String sku, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException;
    void queryProducts(String appId, List productIDs, ILeiaPurchaseServiceQueryProductsCallback callback) throws RemoteException;
    void queryPurchases(String appId, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException;
    void consumePurchase(String appId, String token, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException;


    public static abstract class Stub extends Binder implements ILeiaPurchaseService {
        /**
         * Proxy writes this descriptor as the interface token and onTransact checks it with
         * enforceInterface. If one side uses a different string, enforceInterface throws a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.selvaria.client.ILeiaPurchaseService";

        /**
         * These codes identify each method on the wire. Proxy and onTransact must agree on them;
         * for example, code 3 means queryProducts on both sides. A peer compiled with other
         * numbers would have its calls dispatched to the wrong method.
         */
        static final int TRANSACTION_initialize = 1;
        static final int TRANSACTION_startPurchase = 2;
        static final int TRANSACTION_queryProducts = 3;
        static final int TRANSACTION_queryPurchases = 4;
        static final int TRANSACTION_consumePurchase = 5;

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface returns it directly when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object when the binder lives in
         * this process and implements the interface. Otherwise it wraps the binder in a Proxy
         * whose calls go through transact.
         */
        public static ILeiaPurchaseService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return ((iin != null) && (iin instanceof ILeiaPurchaseService)) ? (ILeiaPurchaseService) iin : new ILeiaPurchaseService.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads fields in the exact order the matching Proxy method writes them: the app
         * id string, then any further strings or the list, then the callback binder. No case
         * writes to reply because calls arrive one-way. INTERFACE_TRANSACTION answers with the
         * descriptor, and unknown codes fall back to Binder's own handling.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_initialize: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // If the proxy sent a null callback it arrives as a null binder, and
                    // asInterface turns that into a null callback here.
                    ILeiaPurchaseServiceInitCallback _arg1 = ILeiaPurchaseServiceInitCallback.Stub.asInterface(data.readStrongBinder());
                    this.initialize(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_startPurchase: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ILeiaPurchaseServicePurchaseCallback _arg2 = ILeiaPurchaseServicePurchaseCallback.Stub.asInterface(data.readStrongBinder());
                    this.startPurchase(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_queryProducts: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // readArrayList uses this class loader to rebuild list elements that need one.
                    // String elements, as sent for product ids, do not depend on it.
                    ClassLoader cl = this.getClass().getClassLoader();
                    List _arg1 = data.readArrayList(cl);
                    ILeiaPurchaseServiceQueryProductsCallback _arg2 = ILeiaPurchaseServiceQueryProductsCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryProducts(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_queryPurchases: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ILeiaPurchaseServicePurchaseCallback _arg1 = ILeiaPurchaseServicePurchaseCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryPurchases(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_consumePurchase: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ILeiaPurchaseServicePurchaseCallback _arg2 = ILeiaPurchaseServicePurchaseCallback.Stub.asInterface(data.readStrongBinder());
                    this.consumePurchase(_arg0, _arg1, _arg2);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ILeiaPurchaseService {
            /**
             * The service's binder; every proxied call transacts on it, and asBinder hands it
             * back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * The Parcel comes from the shared pool and is recycled in finally, even when transact
             * throws. With FLAG_ONEWAY, transact returns without waiting for the service, so no
             * reply parcel is needed.
             */
            public void initialize(String appId, ILeiaPurchaseServiceInitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    // A null callback is sent as a null binder, so the service side receives a
                    // null callback.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_initialize, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void startPurchase(String appId, String sku, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(sku);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_startPurchase, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void queryProducts(String appId, List productIDs, ILeiaPurchaseServiceQueryProductsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    // writeList records each element's type, so onTransact's readArrayList can
                    // rebuild the list. Elements must be types a Parcel can write, such as String.
                    _data.writeList(productIDs);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_queryProducts, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void queryPurchases(String appId, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_queryPurchases, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void consumePurchase(String appId, String token, ILeiaPurchaseServicePurchaseCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(token);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_consumePurchase, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }
}
