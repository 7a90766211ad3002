package com.app.chkfake.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

/**
 * Runs while the app is in use so that it hears when the user removes the app's task from the
 * recent apps; the temporary storage is then cleared, as on a normal termination.
 */
public class AppKillService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            StorageCleaner.cleanUp(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        stopSelf();
    }
}
