/*
 * Hand-written Binder interface that lets a client, possibly in another process, ask the proxy
 * service to bind or unbind a plugin service named by an intent. Stub is the receiving side:
 * onTransact unpacks each call and runs the matching method, while Stub.Proxy is the sending side
 * that packs the arguments. Both sides must agree on the descriptor, the transaction codes and the
 * order of arguments, so a change to one must be made to the other. The bound binder comes back
 * later through the callback, not as a return value.
 */
package com.sohu.android.plugin.internal;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder a ProxyService returns: binds and unbinds plugin services behind it (AIDL-style,
 * written by hand).
 */
public interface PluginServiceBinder extends IInterface {

    void bindPluginService(Intent pluginIntent, PluginServiceBinderCallback callBack) throws RemoteException;

    void unbindPluginService(Intent pluginIntent) throws RemoteException;

    abstract class Stub extends Binder implements PluginServiceBinder {
        /**
         * Written as the interface token and checked by enforceInterface; queryLocalInterface
         * finds the local object by it.
         */
        private static final String DESCRIPTOR = "com.sohu.android.plugin.internal.PluginServiceBinder";
        /**
         * The codes depend on position: bind is FIRST_CALL_TRANSACTION and unbind the next one, so
         * renumbering breaks any sender and receiver that disagree.
         */
        static final int TRANSACTION_bindPluginService = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unbindPluginService = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process gets
            // it back directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginServiceBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the call is direct, with no parceling; otherwise a Proxy wraps
            // the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PluginServiceBinder) {
                return (PluginServiceBinder) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_bindPluginService:
                    // Throws SecurityException when the sender's token differs from the
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order Proxy wrote them: intent, then callback binder; a null
                    // binder gives a null callback.
                    bindPluginService(readIntent(data), PluginServiceBinderCallback.Stub.asInterface(data.readStrongBinder()));
                    // The success marker that the sender's readException consumes.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unbindPluginService:
                    data.enforceInterface(DESCRIPTOR);
                    unbindPluginService(readIntent(data));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static Intent readIntent(Parcel data) {
            // A leading int marks presence: 0 means null, and anything else means an Intent
            // follows, the form that writeIntent writes.
            return data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
        }

        private static void writeIntent(Parcel data, Intent intent) {
            if (intent != null) {
                data.writeInt(1);
                intent.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        private static class Proxy implements PluginServiceBinder {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void bindPluginService(Intent pluginIntent, PluginServiceBinderCallback callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeIntent(data, pluginIntent);
                    // A null callback is sent as a null binder, which the receiver turns back into
                    // null.
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    // Flags 0 make this a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_bindPluginService, data, reply, 0);
                    // Rethrows an exception that the remote side reported.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are returned even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unbindPluginService(Intent pluginIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeIntent(data, pluginIntent);
                    remote.transact(TRANSACTION_unbindPluginService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
