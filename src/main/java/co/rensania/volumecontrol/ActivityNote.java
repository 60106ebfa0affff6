/*
 * Shows one of two information screens and closes after whichever button the user presses.
 * onCreate chooses the layout from the launching intent: action "com.svk.avolume.hint" with extra
 * "sbj" equal to 1 gives the how-to layout with a b_more button; anything else gives the note
 * layout with a b_how button. Every handled click finishes the activity, after saving a setting,
 * starting another activity or doing nothing more.
 */
package co.rensania.volumecontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class ActivityNote extends Activity
implements View.OnClickListener
{
  /**
   * If cb1 is ticked, writes doCheckLaunch=false into the store opened for the current version
   * code; any exception is swallowed so the screen still closes.
   */
  private void saveCheckLaunchAndClose()
  {
    try
    {
      if (((CheckBox)findViewById(R.id.cb1)).isChecked())
      {      	
        new SettingsStore(this, SettingsStore.getVersionCode(this)).putBoolean("doCheckLaunch", false);
      }
    }
    catch (Exception ignored)
    {
    }
    finish();
  }
  
  private void showHowToHint()
  {
	  // Uses the same action and extra that onCreate checks, so an activity handling this intent
	  // with sbj=1 shows the how-to layout.
	  Intent intent = new Intent("com.svk.avolume.hint");
	  intent.putExtra("sbj", 1);
	  startActivity(intent);
	  finish();
  }
  
  private void openWidgetSearch()
  {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.ru/search?q=android+add+widget&oq=android+add+widget")));
    finish();
  }
  
  public void onClick(View view)
  {
    // Ids not listed reach default and are ignored.
    switch (view.getId())
    {
    default:
      return;
    case R.id.i_close:
      finish();
    return;
    case R.id.b_ok:
      saveCheckLaunchAndClose();
    return;
    case R.id.b_how:
    	showHowToHint();
    return;
    case R.id.b_more:
    	openWidgetSearch();
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    String action = intent.getAction();
    int subject = 0;
    // Requires action, matching string and extras together; a missing piece leaves subject at 0
    // and selects the note layout.
    if ((action != null) && (action.equals("com.svk.avolume.hint")) && (extras != null)) {
      subject = extras.getInt("sbj", 0);
    }
    if (subject == 1)
    {
      setContentView(R.layout.activity_how); 
      findViewById(R.id.b_more).setOnClickListener(this);
    }
    else
    {
      setContentView(R.layout.activity_note);
      findViewById(R.id.b_how).setOnClickListener(this);
    }
    // i_close and b_ok are looked up in both layouts, so each layout must contain them or the
    // call fails with a null view.
    findViewById(R.id.i_close).setOnClickListener(this);
    findViewById(R.id.b_ok).setOnClickListener(this);
    
    View noteLayout = findViewById(R.id.noteLayout);
    // Assumes both layouts contain noteLayout; the grey background is applied whichever was
    // chosen.
    noteLayout.setBackgroundColor(Color.parseColor("#c0c0c0"));
    noteLayout.invalidate();
        
  }
}
