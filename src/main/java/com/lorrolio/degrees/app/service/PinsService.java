/*
 * Handles each start command by calling PlayerManager.restoreAllPins and then stopping itself, so
 * the service lives only for that one request. It logs each lifecycle step under the "PINS" tag
 * and offers no binding, which is why onBind returns null.
 */
package com.lorrolio.degrees.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.utils.MyLog;

public class PinsService extends Service {

    @Override
    public void onCreate() {
        MyLog.d("PINS", "[PinsService] onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.d("PINS", "[PinsService] onStartCommand");
        PlayerManager.restoreAllPins();
        // The stop is requested once restoreAllPins returns, so every start command repeats the
        // restore and then ends the service.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        MyLog.d("PINS", "[PinsService] onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
