// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): the push
// service is not rebuilt, so messages arrive only when something calls onMessageReceived (e.g. a
// test, with a RemoteMessage.Builder message). Java, so that callers may override with a nullable
// or non-null parameter type.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
