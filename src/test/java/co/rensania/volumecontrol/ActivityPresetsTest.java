/*
 * Checks that the presets screen draws four widget previews from the stored settings. With w0
 * switched off beforehand, each preview bitmap must come out 192 pixels tall.
 */
package co.rensania.volumecontrol;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityPresetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fourPreviewsFromCurrentSettings() {
        SettingsStore settings = new SettingsStore(app, 1);
        settings.putBoolean("w0", false);
        // The store is closed after writing and before the screen is built, as every test here
        // does after changing settings.
        settings.closeDatabase();
        Intent intent = new Intent(app, ActivityPresets.class);
        // Resolution through the package manager confirms that the explicit intent reaches the
        // presets activity.
        assertEquals(ActivityPresets.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        // The screen is paused after setup, so the previews are read after a full resume and
        // pause.
        ActivityPresets presets = Robolectric.buildActivity(ActivityPresets.class, intent).setup().pause().get();
        for (int id : new int[]{R.id.pre_img_1, R.id.pre_img_2, R.id.pre_img_3, R.id.pre_img_4}) {
            // 192 rather than the 256 of the default widget follows from hiding one stream with
            // w0, the same height the renderer gives for three rows.
            assertEquals(192, ((BitmapDrawable) ((ImageView) presets.findViewById(id)).getDrawable()).getBitmap().getHeight());
        }
    }
}
