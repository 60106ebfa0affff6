/*
 * Drives the note screen under Robolectric: each test builds a fresh activity from an intent,
 * clicks its buttons, and checks that it finishes, stores the launch-check flag, or starts further
 * screens. Started intents are read back in order from the application shadow, so each
 * getNextStartedActivity call takes the next intent in the order they were started.
 */
package co.rensania.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityNoteTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume before returning, so views exist and their click
     * listeners are set by the time a test clicks them.
     */
    private ActivityNote start(Intent intent) {
        return Robolectric.buildActivity(ActivityNote.class, intent).setup().get();
    }

    @Test
    public void okStoresCheckboxAndCloseIconCloses() {
        ActivityNote note = start(new Intent(app, ActivityNote.class));
        ((CheckBox) note.findViewById(R.id.cb1)).setChecked(true);
        note.findViewById(R.id.b_ok).performClick();
        assertTrue(note.isFinishing());
        // The default of true is what a missing value would give, so reading false proves the
        // ticked checkbox was written as doCheckLaunch off.
        assertFalse(new SettingsStore(app, 1).getBoolean("doCheckLaunch", true));

        // A second, separate instance checks the close icon on its own, since the first one is
        // already finishing.
        ActivityNote closed = start(new Intent(app, ActivityNote.class));
        closed.findViewById(R.id.i_close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void howOpensHowToScreenAndMoreOpensBrowser() {
        start(new Intent(app, ActivityNote.class)).findViewById(R.id.b_how).performClick();
        Intent how = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager shows the how intent targets the note activity
        // again rather than some other screen.
        assertEquals(ActivityNote.class.getName(), app.getPackageManager().resolveActivity(how, 0).activityInfo.name);

        ActivityNote howTo = start(how);
        // Opened with that intent, the screen has no how button, so the same activity shows a
        // different layout for it.
        assertNull(howTo.findViewById(R.id.b_how));
        howTo.findViewById(R.id.b_more).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        // The more button hands off to a browser through a plain ACTION_VIEW on an https address,
        // and closes the screen as it does so.
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https", more.getData().getScheme());
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void hintWithoutExtrasShowsNote() {
        // An intent with only the hint action and no extras still falls back to the note layout,
        // which carries the how button.
        ActivityNote note = start(new Intent("com.svk.avolume.hint"));
        assertNotNull(note.findViewById(R.id.b_how));
    }
}
