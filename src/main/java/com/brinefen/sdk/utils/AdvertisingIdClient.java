/*
 * Binds to the Play services identifier service, waits for its binder and makes one raw binder
 * call to read the id. The Play Store check, the bind and the wait each throw
 * IllegalStateException on failure. Once the bind has succeeded, the finally block recycles both
 * parcels and unbinds.
 */
package com.brinefen.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' identifier service. Must run off the
 * main thread; throws where Play services is missing or doesn't answer.
 */
public class AdvertisingIdClient {
    private static final String GMS = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static String getGoogleAdId(Context context) throws Exception {
        // Service connections are delivered on the main thread, so waiting for one there would
        // block its own callback until the 10 s poll timed out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            // getPackageInfo throws NameNotFoundException when the store package is absent.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw new IllegalStateException("Google Play Store not installed");
        }
        // With capacity one, the first binder handed over is kept and any later offer is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Google Play services did not answer");
            }
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the string is read.
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
