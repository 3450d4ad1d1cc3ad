/*
 * Fetches the advertising id by binding to the identifier service in the com.google.android.gms
 * package and making one raw binder call. The connection callback passes the binder to the waiting
 * caller through a one-slot queue. The caller waits up to ten seconds, writes the request parcel
 * and reads the id string from the reply. The service is unbound on every path.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reads the advertising id from Google Play services' identifier service. Worker thread only. */
public final class AdvertisingIdHelper {
    public static final class AdvertisingInfo {
        private final String id;

        AdvertisingInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdvertisingInfo getAdvertisingIdInfo(Context context) throws Exception {
        // One slot is enough, since only the first binder is used. offer never blocks, so the
        // callback returns at once even if the slot is full.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        // Returns false when the service cannot be found; the method then fails at once instead of
        // waiting.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("no advertising id service");
        }
        try {
            // Service connection callbacks arrive on the main thread. If this wait ran on the main
            // thread, the callback could not run and the wait would always time out.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service did not connect");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the id is read.
                reply.readException();
                return new AdvertisingInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs after success, timeout and remote failure alike, so the binding never outlives
            // this call.
            context.unbindService(connection);
        }
    }
}
