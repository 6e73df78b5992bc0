// Stand-in for com.google.android.gms.gcm.GcmListenerService (Google Cloud Messaging, which no
// registry serves). The push service can't be had: a message is an Intent delivered to this
// service, its extras the message data ("from" names the sender; "message_type" =
// "deleted_messages" reports dropped messages). Each message is handled on a worker thread, in
// order, as onMessageReceived may block on network requests.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void deliver(Intent intent) {
        final Bundle data = intent.getExtras();
        if ("deleted_messages".equals(data.getString("message_type"))) {
            onDeletedMessages();
        } else {
            // Any other message_type comes here; the real service routes send events and errors
            // elsewhere.
            onMessageReceived(data.getString("from"), data);
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
