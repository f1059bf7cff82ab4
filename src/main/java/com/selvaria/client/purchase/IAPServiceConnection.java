package com.selvaria.client.purchase;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selvaria.client.ILeiaPurchaseService;

/**
 * Wrapper around a service connection that notifies a listener of a connection success or
 * disconnection.
 */
class IAPServiceConnection implements ServiceConnection {
    private final Listener listener;

    IAPServiceConnection(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Wraps the binder as a Proxy when it belongs to another process. The binder can be used
        // only after this callback has run.
        ILeiaPurchaseService purchaseService =
                ILeiaPurchaseService.Stub.asInterface(iBinder);
        listener.onServiceConnected(purchaseService);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        listener.onServiceDisconnected();
    }

    /**
     * Listener to notify when the service has been connected
     */
    interface Listener {
        void onServiceConnected(ILeiaPurchaseService service);
        void onServiceDisconnected();
    }
}
