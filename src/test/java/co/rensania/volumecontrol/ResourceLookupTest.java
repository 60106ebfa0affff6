/*
 * Asserts that, for the same ids, b.a yields an object whose default colour equals the framework's
 * colour, and b.b yields a drawable made from the requested drawable resource.
 */
package co.rensania.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.c.a.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLookupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void colourAndDrawableById() {
        assertEquals(app.getColor(R.color.colorBlue), b.a(app, R.color.colorBlue).getDefaultColor());
        assertEquals(R.drawable.alarm, shadowOf(b.b(app, R.drawable.alarm)).getCreatedFromResId());
    }
}
