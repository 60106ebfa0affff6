/*
 * Keeps a SettingsObserver registered on Settings.System while widgets exist. Each start command
 * registers it at most once, START_STICKY asks the system to restart the service after it is
 * killed, and onDestroy unregisters the observer and stops its worker thread.
 */
package co.rensania.volumecontrol;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class VolumeService extends Service
{
    SettingsObserver settingsObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;    // Used only in case of bound services.
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every startService from VolumeWidget; the null check prevents duplicate
        // observers.
        registerObserver();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("A-Log", "***** Service - onDestroy!!!: unregisterContentObserver...");
        Toast.makeText(this, "Service unload!", Toast.LENGTH_LONG).show();
        if (settingsObserver != null) {
            getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver.stopObserving();
            settingsObserver = null;
        }
        super.onDestroy();
    }

    private void registerObserver() {
        if (settingsObserver == null) {
            Handler mHandler = new Handler();
            settingsObserver = new SettingsObserver(mHandler, this);

            // notifyForDescendants true makes a change to any Settings.System key trigger
            // onChange.
            getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        }
    }
}
