/*
 * Turns content-change callbacks into widget redraws off the handler's thread. onChange only
 * notifies observerLock, and a worker thread started by the constructor waits on it, sleeps 400 ms
 * and calls VolumeWidget.updateAllWidgets. Flag, lock and context are static, so all instances
 * share them. stopObserving clears the flag and wakes the thread so it leaves its loop.
 */
package co.rensania.volumecontrol;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class SettingsObserver extends ContentObserver
{
    private static boolean observing = false;
    private static Object observerLock = new Object();
    private static Context appContext;

    public SettingsObserver(Handler handler, Context context)
    {
        super(handler);
        // Each new instance overwrites the shared context and starts one more thread.
        appContext = context;
        observing = true;
        (new Thread(new ObserverLoop())).start();
    }

    public void stopObserving() {
        // The flag is cleared before notifying, so the woken thread sees false and exits without
        // redrawing.
        observing = false;
        synchronized (observerLock) {
            observerLock.notifyAll();
        }
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        try {
            synchronized (observerLock) {
                observerLock.notifyAll();
            }
        } catch (Exception ignored) {
        }
    }

    private class ObserverLoop implements Runnable {
        public void run() {
            while (observing) {
                try {
                    synchronized(observerLock) {
                        if (observing)
                            observerLock.wait();
                    }
                    // Rechecked after waking so a stop notification does not cause a redraw. The
                    // lock is not held while sleeping or redrawing, so onChange never waits on it.
                    if (observing) {
                        Thread.sleep(400);
                        VolumeWidget.updateAllWidgets(appContext);
                    }
                } catch(Exception e){
                }
            }
        }
    }
}
