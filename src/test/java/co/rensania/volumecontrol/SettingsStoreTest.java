/*
 * Checks SettingsStore on a database opened with the installed version code. A fresh store already
 * holds values for some keys, a second put replaces the first, and a key never stored returns
 * whatever default the caller passes.
 */
package co.rensania.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /**
     * Each test gets its own instance, opened with the version code read from the application.
     */
    private final SettingsStore settings = new SettingsStore(RuntimeEnvironment.getApplication(),
            SettingsStore.getVersionCode(RuntimeEnvironment.getApplication()));

    @Test
    public void freshDatabaseHoldsDefaults() {
        for (String key : new String[]{"a3", "a4", "w3", "w4"}) {
            // A true default would show through for a missing key, so reading false proves these
            // four keys start out stored as off.
            assertFalse(settings.getBoolean(key, true));
        }
        // Colour starts as black and alpha as 64 before anything is written.
        assertEquals(Color.BLACK, settings.getInt("color", 0));
        assertEquals(64, settings.getInt("alpha", 0));
    }

    @Test
    public void secondPutReplacesAndMissingKeyGivesDefault() {
        settings.putInt("alpha", 10);
        settings.putInt("alpha", 20);
        assertEquals(20, settings.getInt("alpha", 0));
        settings.putBoolean("a0", true);
        settings.putBoolean("a0", false);
        assertFalse(settings.getBoolean("a0", true));
        // missing was never stored, so each getter hands back the default it was given, whatever
        // its type.
        assertEquals(5, settings.getInt("missing", 5));
        assertTrue(settings.getBoolean("missing", true));
    }
}
