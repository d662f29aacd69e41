// Stand-in for the host's optional shared library (com.obbedex.shared): the base of its service
// delegates. The library is not enabled here, so every callback throws and the SDK's proxy runs
// its local delegate instead.
package com.obbedex.shared.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseServiceApiImpl {
    public IBinder onBind(Intent intent, Service service) {
        throw notEnabled();
    }

    public void onCreate(Service service) {
        throw notEnabled();
    }

    public void onDestroy(Service service) {
        throw notEnabled();
    }

    public int onStartCommand(Intent intent, int flags, int startId, Service service) {
        throw notEnabled();
    }

    public boolean onUnbind(Intent intent, Service service) {
        throw notEnabled();
    }

    private static IllegalStateException notEnabled() {
        return new IllegalStateException("shared library not enabled");
    }
}
