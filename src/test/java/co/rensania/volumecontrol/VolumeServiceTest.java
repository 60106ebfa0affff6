/*
 * Tests the background service that watches system settings. Starting it twice must still register
 * exactly one content observer on the system settings URI, and a volume change must redraw placed
 * widgets without holding up whoever reported the change. Destroying the service must remove the
 * observer again.
 */
package co.rensania.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VolumeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void observerRedrawsWidgetsUntilDestroyed() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        ImageView image = (ImageView) shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(VolumeWidget.class, R.layout.widget));
        // The widget image is cleared so that only a redraw caused by the service can fill it.
        image.setImageDrawable(null);

        ServiceController<VolumeService> service = Robolectric.buildService(VolumeService.class).create().startCommand(0, 1);
        // A second start command must not add a second observer.
        service.startCommand(0, 2);
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());

        Thread.sleep(200);   // lets the observer's thread reach its wait
        // The first change wakes the observer's thread, and idling the main looper runs any
        // delivery posted there.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_ring"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);    // the thread now waits out its 400 ms; a further change must not block
        // A second change arrives while the thread is still waiting, and the notify call must
        // return within 200 ms all the same.
        long start = System.nanoTime();
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_ring"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - start < 200_000_000L);
        // The redraw comes from the observer's thread after its wait, so the image is polled for
        // up to 5 seconds.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) Thread.sleep(100);
        assertNotNull(image.getDrawable());

        service.destroy();
        // After destroy no observer is left on the system settings URI.
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
    }
}
