/*
 * Declares the one-way Binder callback that answers a product query, either with a list of
 * products or with a failure that carries no data. asInterface returns the receiver's own Stub
 * when the binder is local and a Proxy for any other binder. Proxy writes the interface token,
 * then any argument, and transacts with FLAG_ONEWAY. Stub.onTransact checks the token and
 * dispatches on the transaction code. Codes and argument order must agree on both sides.
 */
package com.selvaria.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback through which the purchase service answers queryProducts. Every call is one-way.
 */
public interface ILeiaPurchaseServiceQueryProductsCallback extends IInterface {
    /**
     * The list is written with Parcel.writeList, so each product entry must be a type a Parcel can
     * write and the receiver's loader can load.
     */
    void onProductsReceived(List products) throws RemoteException;
    /**
     * A failure carries no reason; only the token is sent.
     */
    void onRequestFailed() throws RemoteException;


    /**
     * Client-side base. onTransact unpacks each incoming Parcel and calls the matching method.
     */
    public static abstract class Stub extends Binder implements ILeiaPurchaseServiceQueryProductsCallback {
        /**
         * Token written by Proxy and checked in onTransact; the two must be the same string.
         */
        private static final String DESCRIPTOR = "com.selvaria.client.ILeiaPurchaseServiceQueryProductsCallback";

        /**
         * Codes that Proxy sends and onTransact switches on; they must match on both sides.
         */
        static final int TRANSACTION_onProductsReceived = 1;
        static final int TRANSACTION_onRequestFailed = 2;

        public Stub() {
            // Lets queryLocalInterface return this object, so asInterface uses no Proxy for a
            // local receiver.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILeiaPurchaseServiceQueryProductsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A null binder gives null above; any binder that is not a local object of this
                // interface is wrapped in a Proxy.
                return ((iin != null) && (iin instanceof ILeiaPurchaseServiceQueryProductsCallback)) ? (ILeiaPurchaseServiceQueryProductsCallback) iin : new ILeiaPurchaseServiceQueryProductsCallback.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProductsReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    // The receiver's class loader must be able to load the element classes of the
                    // list.
                    ClassLoader cl = this.getClass().getClassLoader();
                    List _arg0 = data.readArrayList(cl);
                    this.onProductsReceived(_arg0);
                    return true;
                }
                case TRANSACTION_onRequestFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, so nothing is read before the call.
                    this.onRequestFailed();
                    return true;
                }
                default: {
                    // Other codes are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Service-side marshaller, writing the token and then the arguments in declaration order.
         */
        private static class Proxy implements ILeiaPurchaseServiceQueryProductsCallback {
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

            public void onProductsReceived(List products) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list follows the token, the order onTransact reads it in.
                    _data.writeList(products);
                    // One-way: no reply Parcel, and the sender does not wait for the receiver.
                    mRemote.transact(TRANSACTION_onProductsReceived, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onRequestFailed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, matching the read-nothing branch in onTransact.
                    mRemote.transact(TRANSACTION_onRequestFailed, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the Parcel returns to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }
}
