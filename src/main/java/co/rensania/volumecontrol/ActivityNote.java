package co.rensania.volumecontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

public class ActivityNote extends Activity
implements View.OnClickListener
{
  /**
   * A failed preference write is swallowed; the screen still closes.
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
    catch (Exception localException)
    {
    }
    finish();
  }
  
  /**
   * Restarts this activity through the hint action with sbj 1, which onCreate maps to the how-to
   * layout, then closes the current one.
   */
  private void showHowToHint()
  {
	  Intent localIntent = new Intent("com.svk.avolume.hint");
	  localIntent.putExtra("sbj", 1);
	  startActivity(localIntent);
	  finish();
  }
  
  private void openWidgetSearch()
  {
    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.google.ru/search?q=android+add+widget&oq=android+add+widget"));
    startActivity(localIntent);
    finish();
  }
  
  /**
   * b_more exists only in the how-to layout and b_how only in the note layout, so each branch is
   * reachable from one layout alone.
   */
  public void onClick(View paramView)
  {
    switch (paramView.getId())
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
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Intent localIntent = getIntent();
    Object localObject = localIntent.getExtras();
    String str = localIntent.getAction();
    int i = 0;
    // sbj is read only for the hint action with extras; anything else falls back to 0 and shows
    // the note layout.
    if ((str != null) && (str.equals("com.svk.avolume.hint")) && (localObject != null)) {
      i = ((Bundle)localObject).getInt("sbj", 0);
    }
    if (i == 1)
    {
      setContentView(R.layout.activity_how); 
      localObject = (Button)findViewById(R.id.b_more);
      ((Button)localObject).setOnClickListener(this);
    }
    else
    {
      setContentView(R.layout.activity_note);
      localObject = (Button)findViewById(R.id.b_how);
      ((Button)localObject).setOnClickListener(this);
    }
    // i_close and b_ok are looked up in both layouts, so each layout must contain them or the cast
    // call fails with a null view.
    localObject = (ImageView)findViewById(R.id.i_close);
    ((ImageView)localObject).setOnClickListener(this);
    localObject = (Button)findViewById(R.id.b_ok);
    ((Button)localObject).setOnClickListener(this);
    
    localObject = findViewById(R.id.noteLayout);
    ((View) localObject).setBackgroundColor(Color.parseColor("#c0c0c0"));
    ((View) localObject).invalidate();
        
  }
}
