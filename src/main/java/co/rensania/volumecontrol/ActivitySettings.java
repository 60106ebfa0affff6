/*
 * Lets the user edit the volume widget's appearance and keeps a rendered preview up to date.
 * onCreate binds six alpha and six window check boxes, a border check box, and alpha and color
 * seek bars limited to 0..255. onResume opens the settings store, loads stored values into the
 * controls, draws the preview, then attaches listeners to the window and border boxes. A box
 * change saves every box and redraws, releasing a seek bar stores alpha or color, and onPause
 * saves, closes the store and refreshes all widgets.
 */
package co.rensania.volumecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import co.rensania.volumecontrol.view.SeekAlpha;
import co.rensania.volumecontrol.view.SeekColor;

public class ActivitySettings
  extends Activity
  implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
  private CheckBox[] alphaChecks;
  private CheckBox borderCheck;
  private TextView alphaLabel;
  private SeekAlpha alphaSeek;
  private SeekColor colorSeek;
  private Context appContext;
  private SettingsStore settings;
  private CheckBox[] windowChecks;

  /**
   * Turns alpha into a transparency percentage with integer division: 255 gives 0%, 0 gives 100%,
   * 128 gives 100*127/255 = 49%.
   */
  private String formatPercent(int alpha)
  {
    return Integer.toString(100 * (255 - alpha) / 255) + "%";
  }
  
  private void updatePreview()
  {
    drawCheckerboard();
    
    ImageView preview = (ImageView)findViewById(R.id.wbg);
    VolumeWidgetRenderer renderer = new VolumeWidgetRenderer(appContext);
    renderer.readVolumes();
    
    preview.setImageBitmap(renderer.render());
  }
  
  /**
   * Lint is suppressed because the API-level branch below already guards the newer setBackground
   * call.
   */
  @SuppressLint({"NewApi"})
  private void drawCheckerboard()
  {
    // Builds a 180x120 checkerboard of grey 10-pixel squares on white and sets it as the preview
    // frame's background, so transparency in the rendered widget is visible.
    int width = 180;
    int height = 120;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    
    int squareSize = 10;
    RectF square = new RectF(0.0F, 0.0F, squareSize, squareSize);
    Paint paint = new Paint();
    
    paint.setColor(Color.rgb(196, 196, 196));
    
    float rowStart = 0.0F;
    float y = 0.0F;
    while (y <= height)
    {
      // Steps by two square widths so only alternate cells in a row are painted grey.
      for (float x = rowStart; x < width; x += 2 * squareSize)
      {
        square.offsetTo(x, y);
        canvas.drawRect(square, paint);
      }
      // Alternates each row's start between 0 and one square width, offsetting the grey cells to
      // form the checkerboard.
      rowStart = rowStart == 0.0F ? square.width() : 0.0F;
      y += square.height();
    }
    paint.setColor(Color.WHITE);
    // Paints the bottom 3 pixels white over the pattern.
    square.set(0.0F, height - 3, width, height);
    canvas.drawRect(square, paint);
    
    View frame = findViewById(R.id.wbg_f);
    // API 16 and later use setBackground with resources so the bitmap is density-aware; older
    // versions use the deprecated call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      frame.setBackground(new BitmapDrawable(getResources(), bitmap));
    } else {
      frame.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
  }
  
  protected void loadSettings()
  {
    // Both loops index windowChecks with the length of alphaChecks, relying on both arrays holding
    // six boxes; keys are "a0".."a5" and "w0".."w5", with missing keys defaulting to checked.
    for (int i = 0; i < alphaChecks.length; i++)
    {
      alphaChecks[i].setChecked(settings.getBoolean("a" + i, true));
      windowChecks[i].setChecked(settings.getBoolean("w" + i, true));
    }
    borderCheck.setChecked(settings.getBoolean("wborder", false));
  }
  
  protected void saveSettings()
  {
    for (int i = 0; i < alphaChecks.length; i++)
    {
      settings.putBoolean("a" + i, alphaChecks[i].isChecked());
      settings.putBoolean("w" + i, windowChecks[i].isChecked());
    }
    settings.putBoolean("wborder", borderCheck.isChecked());
  }
  
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    saveSettings();
    updatePreview();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    
    appContext = getApplicationContext();
    
    alphaChecks = new CheckBox[6];
    alphaChecks[0] = ((CheckBox)findViewById(R.id.a0));
    alphaChecks[1] = ((CheckBox)findViewById(R.id.a1));
    alphaChecks[2] = ((CheckBox)findViewById(R.id.a2));
    alphaChecks[3] = ((CheckBox)findViewById(R.id.a3));
    alphaChecks[4] = ((CheckBox)findViewById(R.id.a4));
    alphaChecks[5] = ((CheckBox)findViewById(R.id.a5));
    
    windowChecks = new CheckBox[6];
    windowChecks[0] = ((CheckBox)findViewById(R.id.w0));
    windowChecks[1] = ((CheckBox)findViewById(R.id.w1));
    windowChecks[2] = ((CheckBox)findViewById(R.id.w2));
    windowChecks[3] = ((CheckBox)findViewById(R.id.w3));
    windowChecks[4] = ((CheckBox)findViewById(R.id.w4));
    windowChecks[5] = ((CheckBox)findViewById(R.id.w5));
    
    borderCheck = ((CheckBox)findViewById(R.id.wborder));
    
    alphaLabel = ((TextView)findViewById(R.id.v_alpha));
    alphaSeek = ((SeekAlpha)findViewById(R.id.s_alpha));
    alphaSeek.setOnSeekBarChangeListener(this);
    alphaSeek.setMax(255);
    colorSeek = ((SeekColor)findViewById(R.id.s_color));
    colorSeek.setOnSeekBarChangeListener(this);
    colorSeek.setMax(255);
  }
  
  protected void onPause()
  {
    saveSettings();
    // Saving must happen before closeDatabase; widgets are then refreshed so they show the saved
    // settings.
    settings.closeDatabase();
    VolumeWidget.updateAllWidgets(appContext);
    super.onPause();
  }
  
  //SeekBar.OnSeekBarChangeListener
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (!fromUser) {
      return;
    }
    switch (seekBar.getId())
    {
    // Only the alpha bar updates its label live; nothing is stored until the touch ends.
    case R.id.s_alpha: 
      // Progress is the inverse of alpha, so the label shows progress*100/255: progress 200 means
      // alpha 55 and shows 78%.
      alphaLabel.setText(formatPercent(255 - progress));
      break; 
    }
  }
  
  protected void onResume()
  {
    settings = new SettingsStore(appContext, SettingsStore.getVersionCode(appContext));
    
    // Without a stored "alpha", the older "wbg" flag supplies the default: wbg 0 gives 255, wbg 1
    // gives 0.
    int alpha = settings.getInt("alpha", (1 - settings.getInt("wbg", 0)) * 255);
    alphaSeek.setProgress(255 - alpha);
    alphaSeek.setColor(settings.getInt("color", Color.BLACK));
    alphaLabel.setText(formatPercent(alpha));
    
    loadSettings();
    // Listeners are attached after loadSettings, so the setChecked calls made while loading
    // trigger no save or redraw.
    updatePreview();
    for (int j = 0; j < alphaChecks.length; j++) {
      windowChecks[j].setOnCheckedChangeListener(this);
    }
    borderCheck.setOnCheckedChangeListener(this);
    
    super.onResume();
    colorSeek.setColor(settings.getInt("color", Color.BLACK));
  }
  
  //SeekBar.OnSeekBarChangeListener
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  /**
   * Values are persisted only on release, so dragging writes nothing to the store.
   */
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    int progress = seekBar.getProgress();
    switch (seekBar.getId())
    {
    case R.id.s_alpha: 
      // Stores alpha, not raw progress, because the bar runs inverted.
      settings.putInt("alpha", 255 - progress);
      break;
    default: 
      // Any bar other than s_alpha is treated as the color bar, which also tints the alpha bar to
      // match the chosen color.
      settings.putInt("color", colorSeek.getColor());
      alphaSeek.setColor(colorSeek.getColor());
      break;
    }
    updatePreview();
  }
}
