/*
 * Tests the home-screen widget and VolumeWidgetRenderer under native graphics, so pixels in the
 * rendered bitmap can be counted. Stream levels are set in the shadowed AudioManager and widget
 * options in SettingsStore before rendering, and put writes one flag and closes the store. The
 * cases cover first placement, removal, colour, opacity and border, canvas size by number of shown
 * rows, hidden rows, and the level-scale icon.
 */
package co.rensania.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VolumeWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    private static int count(Bitmap bitmap, int color) {
        // Only exact colour matches count, so blended edge pixels are left out and the thresholds
        // below serve as lower bounds.
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    /** Every stream at its maximum but the alarm, which is muted. */
    private void muteAlarmOnly() {
        // Each stream first goes to its own maximum, so the alarm is the only stream that can draw
        // as muted.
        for (int stream : VolumeIcons.streamTypes) {
            audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream), 0);
        }
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
    }

    private void put(String key, boolean value) {
        SettingsStore settings = new SettingsStore(app, 1);
        settings.putBoolean(key, value);
        settings.closeDatabase();
    }

    @Test
    public void firstWidgetDrawsStartsServiceAndOpensScreen() {
        muteAlarmOnly();
        // Placing the first widget draws its bitmap, writes doCheckLaunch as false and starts
        // VolumeService, all checked below.
        int id = shadowOf(widgets).createWidget(VolumeWidget.class, R.layout.widget);

        ImageView view = (ImageView) shadowOf(widgets).getViewFor(id);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // 256 pixels tall, as for the default four rows.
        assertEquals(256, bitmap.getHeight());
        assertTrue(count(bitmap, Color.rgb(128, 128, 128)) > 500);   // muted alarm icon
        assertTrue(count(bitmap, Color.WHITE) > 1500);               // three other stream icons
        assertTrue(count(bitmap, Color.rgb(120, 230, 90)) > 1000);   // level scales
        assertFalse(new SettingsStore(app, 1).getBoolean("doCheckLaunch", true));
        assertEquals(VolumeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Tapping the widget opens the volume screen.
        view.performClick();
        assertEquals(ActivityVolume.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingLastWidgetStopsService() {
        int id = shadowOf(widgets).createWidget(VolumeWidget.class, R.layout.widget);
        // The start from placement is cleared, so the null check below shows that disabling starts
        // nothing new.
        shadowOf(app).clearStartedServices();

        // ACTION_APPWIDGET_DISABLED is the broadcast a provider gets when its last widget is
        // removed; it must stop the service.
        shadowOf(widgets).getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(VolumeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void colourOpacityAndBorder() {
        SettingsStore settings = new SettingsStore(app, 1);
        settings.putInt("color", Color.RED);
        settings.putInt("alpha", 128);
        settings.putBoolean("wborder", true);
        settings.closeDatabase();

        Bitmap bitmap = new VolumeWidgetRenderer(app).render();
        // A pixel 10 from the right edge at mid-height is plain background: forcing its alpha to
        // full gives pure red, and its own alpha must be 128 within 1.
        int fill = bitmap.getPixel(bitmap.getWidth() - 10, bitmap.getHeight() / 2);
        assertEquals(Color.RED, fill | 0xFF000000);
        assertEquals(128, Color.alpha(fill), 1);
        // Five pixels down from the top, in the middle, the border shows as grey 196.
        assertEquals(Color.rgb(196, 196, 196), bitmap.getPixel(bitmap.getWidth() / 2, 5));
    }

    @Test
    public void canvasFollowsStreamCount() {
        // Four rows give 256 × 256, and hiding w0 leaves three rows on a canvas 192 tall.
        Bitmap four = new VolumeWidgetRenderer(app).render();
        assertEquals(256, four.getWidth());
        assertEquals(256, four.getHeight());
        put("w0", false);
        Bitmap three = new VolumeWidgetRenderer(app).render();
        assertEquals(256, three.getWidth());
        assertEquals(192, three.getHeight());
        // Turning on w3 and w4 with w0 still off makes five rows, and the canvas then swaps to 192
        // wide by 256 tall.
        put("w3", true);
        put("w4", true);
        Bitmap five = new VolumeWidgetRenderer(app).render();
        assertEquals(192, five.getWidth());
        assertEquals(256, five.getHeight());
    }

    @Test
    public void hiddenStreamDrawsNoRow() {
        muteAlarmOnly();
        put("w0", false);
        VolumeWidgetRenderer renderer = new VolumeWidgetRenderer(app);
        // readVolumes loads the levels before render; with the alarm row hidden, no muted grey
        // appears at all.
        renderer.readVolumes();
        assertEquals(0, count(renderer.render(), Color.rgb(128, 128, 128)));
    }

    @Test
    public void scaleIconFollowsLevelOverMax() {
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        VolumeIcons icons = new VolumeIcons(app);
        // readState is called first so the icons reflect the levels just set; the two expected
        // scale drawables are fixed for these levels.
        icons.readState();
        assertEquals(R.drawable.scale_4, icons.getScaleIcon(0));
        assertEquals(R.drawable.scale_3, icons.getScaleIcon(1));
    }
}
