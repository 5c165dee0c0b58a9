// Stand-in for Firebase Cloud Messaging's service (host): a push starts it with its data as extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    /** A new push token. */
    public void onNewToken(String token) {
    }

    /** A push arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) for (String key : extras.keySet()) data.put(key, extras.getString(key));
        // Delivered at once on the calling thread, whereas Firebase's service calls
        // onMessageReceived on a background thread.
        onMessageReceived(new RemoteMessage(data));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
