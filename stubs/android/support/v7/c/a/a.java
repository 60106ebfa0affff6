/*
 * Stand-in for the support library's colour-state-list inflater, which no served package holds
 * under this name: hands the XML on to the framework's ColorStateList.
 */
package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

public final class a
{
  public static ColorStateList a(Resources resources, XmlResourceParser parser, Resources.Theme theme) throws Exception
  {
    return ColorStateList.createFromXml(resources, parser, theme);
  }
}
