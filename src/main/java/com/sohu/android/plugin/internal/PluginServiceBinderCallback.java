/*
 * Hand-written Binder callback through which the side that bound a plugin service sends the
 * connected service's name and binder back to the client. Stub receives the call and dispatches it
 * to onServiceConnected, while Stub.Proxy packs it. The name goes first with a presence flag and
 * the service binder follows as a strong binder, so both sides must write and read in that same
 * order.
 */
package com.sohu.android.plugin.internal;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which the proxy service hands back a bound plugin service's binder (AIDL-style,
 * written by hand).
 */
public interface PluginServiceBinderCallback extends IInterface {

    void onServiceConnected(ComponentName name, IBinder service) throws RemoteException;

    abstract class Stub extends Binder implements PluginServiceBinderCallback {
        /**
         * Must differ from PluginServiceBinder's descriptor, so that queryLocalInterface and
         * enforceInterface tell the two interfaces apart.
         */
        private static final String DESCRIPTOR = "com.sohu.android.plugin.internal.PluginServiceBinderCallback";
        static final int TRANSACTION_onServiceConnected = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within one process this returns the callback object itself, so onServiceConnected runs
         * directly on the caller's thread; across processes it wraps the binder in a Proxy.
         */
        public static PluginServiceBinderCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PluginServiceBinderCallback) {
                return (PluginServiceBinderCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onServiceConnected) {
                data.enforceInterface(DESCRIPTOR);
                // A presence int comes first: 0 gives a null name, and anything else means a
                // ComponentName follows.
                ComponentName name = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                // The service binder is read after the name, matching the order in which Proxy
                // writes them.
                onServiceConnected(name, data.readStrongBinder());
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PluginServiceBinderCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that the receiver expects before the component
                    // name.
                    if (name != null) {
                        data.writeInt(1);
                        name.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(service);
                    // Blocking call: the sender waits until the client's onServiceConnected
                    // returns.
                    remote.transact(TRANSACTION_onServiceConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
