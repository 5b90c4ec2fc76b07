// Stand-in for Firebase's FirebaseInstanceIdService: a Service whose onTokenRefresh() the app overrides; no server.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {
    public abstract void onTokenRefresh();

    /** The token event (com.google.firebase.INSTANCE_ID_EVENT) starts the service: the token is handed on. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
