/*
 * Stand-in for the support library's drawable manager, which no served package holds under this
 * name: one shared instance that hands each lookup on to ContextCompat.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class g
{
  private static final g instance = new g();

  public static g a()
  {
    return instance;
  }

  public Drawable a(Context context, int id)
  {
    return ContextCompat.getDrawable(context, id);
  }
}
