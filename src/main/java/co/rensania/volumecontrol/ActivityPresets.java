/*
 * Shows four widget previews, each drawn by its own VolumeWidgetRenderer from the current volume
 * levels. computePresetSize stores a static preset size in pixels derived from the screen's
 * orientation and density. The settings store follows the activity lifecycle: it is opened in
 * onResume and closed in onPause.
 */
package co.rensania.volumecontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;

public class ActivityPresets extends Activity
  implements RadioGroup.OnCheckedChangeListener
{
  private static final int[] previewImageIds = { R.id.pre_img_1, R.id.pre_img_2, R.id.pre_img_3, R.id.pre_img_4 };
  private static int presetHeight;
  private static int presetWidth;
  Context appContext;
  Bitmap previewBitmap;
  protected SettingsStore settings;
  
  /**
   * Landscape (width greater than height) uses 106x74 dp, otherwise 80x100 dp, each doubled and
   * scaled by density; density 2.0 in landscape gives 424x296 pixels, density 1.5 in portrait
   * gives 240x300.
   */
  private static void computePresetSize(Context context)
  {  
    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int widthDp;
    int heightDp;
    if (metrics.widthPixels > metrics.heightPixels)
    {
      widthDp = 106;
      heightDp = 74;
    }
    else
    {
      widthDp = 80;
      heightDp = 100;
    }
    // The int cast truncates, so a density of 1.33 with 80 dp gives 212 rather than 212.8.
    presetWidth = (int)(widthDp * 2 * metrics.density);
    presetHeight = (int)(heightDp * 2 * metrics.density);
  }
  
  public void onCheckedChanged(RadioGroup group, int checkedId) {}
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_presets);
    appContext = getApplicationContext();
    Log.e("A-Log", "ActivityPresets context=" + appContext);
    computePresetSize(appContext);
    // A fresh renderer per image reads volumes anew, so each preview reflects the levels at the
    // moment it is drawn.
    for (int previewImageId : previewImageIds)
    {
      VolumeWidgetRenderer renderer = new VolumeWidgetRenderer(appContext);
      renderer.readVolumes();
      previewBitmap = renderer.render();
      ((ImageView)findViewById(previewImageId)).setImageBitmap(previewBitmap);
    }
  }
  
  protected void onPause()
  {
    // settings is assigned in onResume, which Android always runs before onPause, so it is set
    // here.
    settings.closeDatabase();
    super.onPause();
  }
  
  protected void onResume()
  {
    settings = new SettingsStore(appContext, SettingsStore.getVersionCode(appContext));
    super.onResume();
  }
}
