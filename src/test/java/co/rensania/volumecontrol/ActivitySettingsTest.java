/*
 * Exercises the settings screen: its initial checkbox states and previews, the clicks and seek-bar
 * drags that change labels and previews, and the pause that must write every change to
 * SettingsStore and redraw existing widgets. The colour bar, a SeekColor, is also tested for
 * drawing inside its own bounds and for mapping between progress and colour. drag imitates a
 * finger by calling the bar's listener the way the framework would.
 */
package co.rensania.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import co.rensania.volumecontrol.view.SeekColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Drags a seek bar to a position and lets it go, as a finger would. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone reports fromUser as false, so the listener is then called directly
        // with fromUser true, and the release is delivered last, as at the end of a real touch.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void settingsAreShownSavedAndRedrawWidgets() {
        // A widget is placed before the screen opens so that the pause at the end has something to
        // redraw.
        ImageView widget = (ImageView) shadowOf(AppWidgetManager.getInstance(app))
                .getViewFor(shadowOf(AppWidgetManager.getInstance(app)).createWidget(VolumeWidget.class, R.layout.widget));
        ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        ActivitySettings screen = controller.get();
        // The defaults show a0 ticked and a3 unticked before anything is touched.
        assertTrue(((CheckBox) screen.findViewById(R.id.a0)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.a3)).isChecked());
        // The preview frame gets a bitmap background, and the preview starts 256 pixels tall for
        // the default rows.
        assertTrue(screen.findViewById(R.id.wbg_f).getBackground() instanceof BitmapDrawable);
        ImageView preview = screen.findViewById(R.id.wbg);
        assertEquals(256, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());

        ((CheckBox) screen.findViewById(R.id.w0)).performClick();
        // Unticking w0 redraws the preview at once with one row fewer, 256 down to 192, without
        // waiting for a pause.
        assertEquals(192, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());
        ((CheckBox) screen.findViewById(R.id.a1)).performClick();
        ((CheckBox) screen.findViewById(R.id.wborder)).performClick();

        TextView label = screen.findViewById(R.id.v_alpha);
        // 74% is the label for the opening alpha; a drag to 255 then reads 100% and a drag to 0
        // reads 0%.
        assertEquals("74%", label.getText().toString());
        drag(screen.findViewById(R.id.s_alpha), 255);
        assertEquals("100%", label.getText().toString());
        drag(screen.findViewById(R.id.s_alpha), 0);
        assertEquals("0%", label.getText().toString());
        SeekColor colour = screen.findViewById(R.id.s_color);
        // Dragging the colour bar to its far end is saved below as white.
        drag(colour, 255);

        // Clearing the widget image lets the final assertion show that leaving the screen drew it
        // again.
        widget.setImageDrawable(null);
        // The pause is what writes the settings; a new store reads them back from the database.
        controller.pause();
        SettingsStore settings = new SettingsStore(app, 1);
        assertFalse(settings.getBoolean("w0", true));
        assertFalse(settings.getBoolean("a1", true));
        assertTrue(settings.getBoolean("wborder", false));
        // The alpha bar was last dragged to 0, yet 255 is stored, so the bar runs opposite to the
        // saved alpha.
        assertEquals(255, settings.getInt("alpha", 0));
        assertEquals(Color.WHITE, settings.getInt("color", 0));
        assertNotNull(widget.getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourBarDrawsInItsOwnBounds() {
        SeekBar bar = Robolectric.buildActivity(ActivitySettings.class).setup().get().findViewById(R.id.s_color);
        // A non-zero top means the bar does not sit at its parent's origin; drawn into a bitmap of
        // its own size, its centre pixel is opaque only if it paints relative to its own bounds.
        assertTrue(bar.getTop() > 0);
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        assertEquals(255, Color.alpha(bitmap.getPixel(bar.getWidth() / 2, bar.getHeight() / 2)));
    }

    @Test
    public void colourBarEndsAndHue() {
        SeekColor colour = Robolectric.buildActivity(ActivitySettings.class).setup().get().findViewById(R.id.s_color);
        // Progress 0 gives black, and white and black survive setColor and getColor unchanged.
        colour.setProgress(0);
        assertEquals(Color.BLACK, colour.getColor());
        colour.setColor(Color.WHITE);
        assertEquals(Color.WHITE, colour.getColor());
        colour.setColor(Color.BLACK);
        assertEquals(Color.BLACK, colour.getColor());

        // A pure blue of hue 240 need only come back within 4 degrees of hue, not exactly.
        colour.setColor(Color.HSVToColor(new float[]{240, 1, 1}));
        float[] hsv = new float[3];
        Color.colorToHSV(colour.getColor(), hsv);
        assertEquals(240, hsv[0], 4);
    }
}
