/*
 * Declares the one-way Binder callback that reports how initialization ended, with a Stub that a
 * receiver extends and a Proxy that sends to it. A sender obtains the callback through
 * asInterface, which returns the receiver's own Stub when the binder is local and wraps any other
 * binder in a Proxy. Proxy writes the interface token and the arguments into a Parcel and
 * transacts with FLAG_ONEWAY, so the sender neither waits nor gets a reply. Stub.onTransact checks
 * the token, reads the arguments back in the same order and calls the receiver's method, so both
 * sides must keep codes and order in step.
 */
package com.selvaria.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback through which the purchase service answers initialize. Every call is one-way.
 */
public interface ILeiaPurchaseServiceInitCallback extends IInterface {
    /**
     * purchases is an untyped list written with Parcel.writeList, so each element must be a type a
     * Parcel can write and the receiver can load.
     */
    void onInitSuccessful(List purchases) throws RemoteException;
    void onInitFailed(String reason) throws RemoteException;


    /**
     * Client-side base. onTransact unpacks each incoming Parcel and calls the matching method.
     */
    public static abstract class Stub extends Binder implements ILeiaPurchaseServiceInitCallback {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact; a
         * mismatch makes enforceInterface throw.
         */
        private static final String DESCRIPTOR = "com.selvaria.client.ILeiaPurchaseServiceInitCallback";

        /**
         * Transaction codes shared by Proxy and onTransact; changing them on one side only sends
         * calls to the wrong method.
         */
        static final int TRANSACTION_onInitSuccessful = 1;
        static final int TRANSACTION_onInitFailed = 2;

        public Stub() {
            // attachInterface makes queryLocalInterface on this binder return this object, which
            // is how asInterface recognises a local receiver.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILeiaPurchaseServiceInitCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // instanceof is already false for null, so only a local object of this interface
                // is returned as is; any other binder is wrapped in a Proxy.
                return ((iin != null) && (iin instanceof ILeiaPurchaseServiceInitCallback)) ? (ILeiaPurchaseServiceInitCallback) iin : new ILeiaPurchaseServiceInitCallback.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInitSuccessful: {
                    data.enforceInterface(DESCRIPTOR);
                    // The list is read with this class's loader, which must be able to load every
                    // element class the sender wrote.
                    ClassLoader cl = this.getClass().getClassLoader();
                    List _arg0 = data.readArrayList(cl);
                    this.onInitSuccessful(_arg0);
                    return true;
                }
                case TRANSACTION_onInitFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onInitFailed(_arg0);
                    return true;
                }
                default: {
                    // Codes other than the two above are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Service-side marshaller, writing the token and then the arguments in declaration order.
         */
        private static class Proxy implements ILeiaPurchaseServiceInitCallback {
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

            public void onInitSuccessful(List purchases) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list follows the token, the order in which onTransact reads them.
                    _data.writeList(purchases);
                    // With FLAG_ONEWAY the call returns without waiting, so no reply Parcel is
                    // passed and the receiver's outcome is not reported back.
                    mRemote.transact(TRANSACTION_onInitSuccessful, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally, so the Parcel goes back to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            public void onInitFailed(String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(reason);
                    mRemote.transact(TRANSACTION_onInitFailed, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
