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
   * Density-scaled size stored in statics: landscape uses 106x74 dp doubled, portrait 80x100 dp
   * doubled; at density 2.0 portrait gives 320x400 px.
   */
  private static void computePresetSize(Context paramContext)
  {  
    Display localDisplay = ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay();
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    localDisplay.getMetrics(localDisplayMetrics);
    int i;
    int j;
    if (localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels)
    {
      i = 106;
      j = 74;
    }
    else
    {
      i = 80;
      j = 100;
    }
    presetWidth = (int)(i * 2 * localDisplayMetrics.density);
    presetHeight = (int)(j * 2 * localDisplayMetrics.density);
  }
  
  public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {}
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_presets);
    int[] arrayOfInt = previewImageIds;
    int i = arrayOfInt.length;
    appContext = getApplicationContext();
    Log.e("A-Log", "ActivityPresets context=" + appContext);
    computePresetSize(appContext);
    // Each preview slot gets its own renderer and bitmap, so all four images draw the same current
    // settings.
    for (int j = 0; j < i; j++)
    {
      int k = arrayOfInt[j];
      VolumeWidgetRenderer localVolumeWidgetRenderer = new VolumeWidgetRenderer(appContext);
      localVolumeWidgetRenderer.releaseIcons();
      previewBitmap = localVolumeWidgetRenderer.render();
      ((ImageView)findViewById(k)).setImageBitmap(previewBitmap);
    }
  }
  
  /**
   * settings is created in onResume, so this relies on onResume always running before onPause.
   */
  protected void onPause()
  {
    settings.closeDatabase();
    super.onPause();
  }
  
  protected void onResume()
  {
    settings = new SettingsStore(appContext, SettingsStore.getVersionCode(appContext));
    super.onResume();
  }
}
