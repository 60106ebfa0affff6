/*
 * Tests the main volume screen: six stream rows, each with a label, a seek bar and icons at the
 * min and max ends, plus ringer-mode radios, a settings entry and a background refresh thread.
 * Each test launches the screen the way the launcher does, finds views by string names built from
 * the row index, and checks the results against the shadowed AudioManager. Rows follow
 * VolumeIcons.streamTypes; the asserts tie row 0 to the alarm, 1 to music, 3 to notification and 5
 * to ring.
 */
package co.rensania.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityVolumeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Icon each row shows at its minimum end, in row order.
     */
    private static final int[] MIN_ICONS = {R.drawable.zzz_alarm_multiple, R.drawable.zzz_music_note,
            R.drawable.zzz_phone, R.drawable.zzz_alert, R.drawable.system, R.drawable.zzz_phone_classic};

    /** Starts the screen that the manifest's launcher intent names. */
    @SuppressWarnings("unchecked")
    private ActivityController<ActivityVolume> launch() throws Exception {
        // The class is taken from the launch intent rather than named, so the test also covers
        // which activity the manifest gives the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<ActivityVolume> screen = (Class<ActivityVolume>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Rows are addressed as a name prefix plus index, such as "t_" + 2; the cast is unchecked, so
     * a wrong type only fails where the caller uses the view.
     */
    private <T> T view(ActivityVolume activity, String name) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    @Test
    public void launcherShowsSixStreams() throws Exception {
        // With a maximum of 7 each label reads level + " / 7" and each bar runs in tenths of a
        // step, so level 3 shows progress 30.
        int[] levels = {0, 1, 3, 5, 6, 7};
        // Expected max-end icon for each row at the level given above, listed row by row.
        int[] maxIcons = {R.drawable.zzz_volume_high, R.drawable.zzz_volume_off, R.drawable.zzz_volume_medium,
                R.drawable.zzz_volume_medium, R.drawable.zzz_volume, R.drawable.zzz_volume};
        // The shadow applies this maximum of 7 to every stream, which keeps all the expected
        // labels on one scale.
        shadowOf(audio).setStreamMaxVolume(7);
        for (int i = 0; i < 6; i++) {
            audio.setStreamVolume(VolumeIcons.streamTypes[i], levels[i], 0);
        }
        // Vibrate is set only to check that the matching radio is ticked on launch and that the
        // mode itself is left unchanged.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        ActivityVolume activity = launch().get();

        for (int i = 0; i < 6; i++) {
            assertEquals(levels[i] + " / 7", ((TextView) view(activity, "t_" + i)).getText().toString());
            assertEquals(levels[i] * 10, ((SeekBar) view(activity, "s_" + i)).getProgress());
            assertEquals(MIN_ICONS[i], shadowOf(((ImageView) view(activity, "min_" + i)).getDrawable()).getCreatedFromResId());
            assertEquals(maxIcons[i], shadowOf(((ImageView) view(activity, "max_" + i)).getDrawable()).getCreatedFromResId());
        }
        assertTrue(((RadioButton) view(activity, "mode_vibrate")).isChecked());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void dragSetsRoundedVolume() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        ActivityVolume activity = launch().get();
        SeekBar bar = view(activity, "s_1");

        // Progress 44 is 4.4 steps and becomes 4, while 45 is 4.5 and becomes 5, so the drag
        // writes the rounded level at once and updates the label with it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 44, true);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 45, true);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("5 / " + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                ((TextView) view(activity, "t_1")).getText().toString());

        SeekBar alarm = view(activity, "s_0");   // touched and let go without moving
        // A release with no change in progress writes nothing: the alarm keeps its 2 and music
        // keeps the 5 set above.
        shadowOf(alarm).getOnSeekBarChangeListener().onStopTrackingTouch(alarm);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void dragOnRingStreamDrivesRinger() throws Exception {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityVolume activity = launch().get();
        SeekBar bar = view(activity, "s_5");
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();

        // Raising the ring row to 3 while silent switches the ringer back to normal.
        listener.onProgressChanged(bar, 30, true);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));

        // Progress 2 rounds to level 0 on release, which returns the ringer to silent and ticks
        // the silent radio.
        bar.setProgress(2);
        listener.onStopTrackingTouch(bar);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(((RadioButton) view(activity, "mode_silent")).isChecked());
    }

    @Test
    public void minAndMaxIcons() throws Exception {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityVolume activity = launch().get();

        ((ImageView) view(activity, "max_3")).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        ((ImageView) view(activity, "min_0")).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        ((ImageView) view(activity, "min_5")).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(((RadioButton) view(activity, "mode_silent")).isChecked());
    }

    @Test
    public void minOnRingStreamLeavesVibrate() throws Exception {
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ActivityVolume activity = launch().get();

        ((ImageView) view(activity, "min_4")).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void ringerRadios() throws Exception {
        ActivityVolume activity = launch().get();

        ((RadioButton) view(activity, "mode_silent")).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        ((RadioButton) view(activity, "mode_vibrate")).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Choosing vibrate also buzzes for 200 ms as feedback.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ((RadioButton) view(activity, "mode_normal")).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void settingsRowAndMenuOpenSettings() throws Exception {
        ActivityVolume activity = launch().get();

        ((View) view(activity, "a_settings")).performClick();
        assertEquals(ActivitySettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(ActivitySettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void volumeKeyRedrawsRows() throws Exception {
        ActivityVolume activity = launch().get();
        // The alarm level changes only after launch, so the label can show 2 only if the volume
        // key caused a redraw.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        TextView label = view(activity, "t_0");
        // Records the thread that set the label, because the redraw must land on the main thread
        // even though the refresh thread triggers it.
        final AtomicReference<Thread> drawnOn = new AtomicReference<>();
        label.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { drawnOn.set(Thread.currentThread()); }
            public void afterTextChanged(Editable s) {}
        });

        Thread.sleep(200);   // lets the refresh thread reach its wait
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Polls for up to 5 seconds, idling the main looper each time, because the redraw is
        // posted there and the shadowed looper runs tasks only when idled.
        for (int i = 0; i < 50 && drawnOn.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2 / 7", label.getText().toString());
        assertEquals(Looper.getMainLooper().getThread(), drawnOn.get());
    }

    @Test
    public void settingsChooseRows() throws Exception {
        ActivityVolume fresh = launch().get();
        // By default row 2 and the AUDIO_MODE block show, while rows 3 and 4 are hidden.
        assertEquals(View.VISIBLE, ((View) view(fresh, "ch_2")).getVisibility());
        assertEquals(View.GONE, ((View) view(fresh, "ch_3")).getVisibility());
        assertEquals(View.GONE, ((View) view(fresh, "ch_4")).getVisibility());
        assertEquals(View.VISIBLE, ((View) view(fresh, "AUDIO_MODE")).getVisibility());

        SettingsStore settings = new SettingsStore(app, 1);
        settings.putBoolean("a0", false);
        settings.putBoolean("a5", false);
        // The store is closed before the second launch so that the new screen reads both flags.
        settings.closeDatabase();
        ActivityVolume activity = launch().get();
        assertEquals(View.GONE, ((View) view(activity, "ch_0")).getVisibility());
        // With a0 and a5 off, row 0 and the AUDIO_MODE block are gone.
        assertEquals(View.GONE, ((View) view(activity, "AUDIO_MODE")).getVisibility());
    }

    /**
     * Collects the live threads whose stack holds a frame from a class whose name ends in
     * RefreshLoop, which is how the test sees whether the refresh thread is still running.
     */
    private static Set<Thread> refreshLoops() {
        Set<Thread> loops = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().endsWith("RefreshLoop")) loops.add(thread.getKey());
        return loops;
    }

    @Test
    public void leavingOpensNoteAndEndsRefreshLoop() throws Exception {
        // Only loops new since this test began count, so threads already present do not affect the
        // result.
        Set<Thread> before = refreshLoops();
        ActivityController<ActivityVolume> controller = launch();
        Thread.sleep(200);   // lets the refresh thread reach its wait
        // Leaving the screen must open the note and end the refresh thread; the poll gives the
        // thread up to 5 seconds to exit.
        controller.pause();
        assertEquals(ActivityNote.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 50 && !before.containsAll(refreshLoops()); i++) Thread.sleep(100);
        assertTrue(before.containsAll(refreshLoops()));
    }

    @Test
    public void tapOrWidgetStopsNoteAndLeavingRedrawsWidgets() throws Exception {
        // Touching a control before leaving means no note is started, where a null from
        // getNextStartedActivity shows nothing was launched.
        ActivityController<ActivityVolume> tapped = launch();
        ((View) view(tapped.get(), "max_1")).performClick();
        tapped.pause();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a widget placed, leaving opens no note either, and the widget's cleared image is
        // drawn again.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(VolumeWidget.class, R.layout.widget);
        ImageView widgetImage = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        widgetImage.setImageDrawable(null);
        launch().pause();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(widgetImage.getDrawable() != null);
    }
}
