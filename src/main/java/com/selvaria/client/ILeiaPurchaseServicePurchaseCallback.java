/*
 * Declares the one-way Binder callback for purchase outcomes: a success carries a list of
 * purchases and an already-purchased flag, and a failure carries a reason string. asInterface
 * hands a sender the receiver's own Stub when the binder is local and a Proxy otherwise. Proxy
 * writes the token and the arguments in declaration order and transacts with FLAG_ONEWAY, so no
 * reply comes back. Stub.onTransact checks the token, reads the same fields in the same order and
 * calls the receiver. A change to an argument or a code has to be made in Proxy and onTransact
 * together.
 */
package com.selvaria.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback through which the purchase service answers startPurchase, queryPurchases and
 * consumePurchase. Every call is one-way.
 */
public interface ILeiaPurchaseServicePurchaseCallback extends IInterface {
    /**
     * A Parcel is not given the boolean directly: Proxy writes it as an int after the list, and
     * onTransact reads any non-zero int as true.
     */
    void onPurchaseSuccessful(List purchases, boolean isAlreadyPurchased) throws RemoteException;
    void onPurchaseFailed(String reason) throws RemoteException;


    /**
     * Client-side base. onTransact unpacks each incoming Parcel and calls the matching method.
     */
    public static abstract class Stub extends Binder implements ILeiaPurchaseServicePurchaseCallback {
        /**
         * Token written by Proxy and checked by enforceInterface; both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.selvaria.client.ILeiaPurchaseServicePurchaseCallback";

        /**
         * Codes shared by Proxy and onTransact; they must match on both sides.
         */
        static final int TRANSACTION_onPurchaseSuccessful = 1;
        static final int TRANSACTION_onPurchaseFailed = 2;

        public Stub() {
            // Lets queryLocalInterface return this object, so asInterface skips the Proxy for a
            // local receiver.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILeiaPurchaseServicePurchaseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // Only a local object of this interface is returned directly; any other binder is
                // wrapped in a Proxy, and a null binder gives null above.
                return ((iin != null) && (iin instanceof ILeiaPurchaseServicePurchaseCallback)) ? (ILeiaPurchaseServicePurchaseCallback) iin : new ILeiaPurchaseServicePurchaseCallback.Stub.Proxy(obj);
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
                case TRANSACTION_onPurchaseSuccessful: {
                    data.enforceInterface(DESCRIPTOR);
                    // The element classes of the list must be loadable by this class's loader.
                    ClassLoader cl = this.getClass().getClassLoader();
                    List _arg0 = data.readArrayList(cl);
                    // Read after the list because Proxy writes it after the list; reading the int
                    // first would misparse the Parcel.
                    boolean _arg1 = (0 != data.readInt());
                    this.onPurchaseSuccessful(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onPurchaseFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onPurchaseFailed(_arg0);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Service-side marshaller, writing the token and then the arguments in declaration order.
         */
        private static class Proxy implements ILeiaPurchaseServicePurchaseCallback {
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

            public void onPurchaseSuccessful(List purchases, boolean isAlreadyPurchased) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeList(purchases);
                    // Example: true is sent as 1 and false as 0, matching the non-zero test on the
                    // receiving side.
                    _data.writeInt(isAlreadyPurchased ? 1 : 0);
                    // One-way: no reply Parcel, and the call returns without waiting for the
                    // receiver.
                    mRemote.transact(TRANSACTION_onPurchaseSuccessful, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onPurchaseFailed(String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(reason);
                    mRemote.transact(TRANSACTION_onPurchaseFailed, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }
}
