// Stand-in for Firebase Cloud Messaging's service, which is not served here: a plain Service with the
// members the app overrides. Nothing delivers messages by itself; a test hands them in as Firebase would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
