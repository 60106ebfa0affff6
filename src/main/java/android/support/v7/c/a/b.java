package android.support.v7.c.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Color state list lookup with a per-Context cache; each cached entry remembers the Configuration
 * it was inflated under.
 */
public final class b
{
  private static final ThreadLocal<TypedValue> a_4 = new ThreadLocal<TypedValue>();
  private static final WeakHashMap<Context, SparseArray<a>> b = new WeakHashMap<Context, SparseArray<a>>(0);
  private static final Object c = new Object();
  
  /**
   * From API 23 the framework resolves theme-aware lists itself. Below that, order is cache, then
   * own inflation (cached on success), then the support-library fallback uncached.
   */
  public static ColorStateList a(Context context, int i)
  {
    ColorStateList colorStateList;
    if (Build.VERSION.SDK_INT >= 23)
    {
      colorStateList = context.getColorStateList(i);
    }
    else
    {
      colorStateList = d(context, i);
      if (colorStateList == null)
      {
        colorStateList = c(context, i);
        if (colorStateList != null)
        {
          a(context, i, colorStateList);
        }
        else
        {
          colorStateList = ContextCompat.getColorStateList(context, i);
        }
      }
    }
    return colorStateList;
  }
  
  /**
   * Reuses one TypedValue per thread so the type probe allocates nothing per call; ThreadLocal
   * keeps threads from sharing it.
   */
  private static TypedValue a()
  {
    TypedValue value = a_4.get();
    if (value == null)
    {
      value = new TypedValue();
      a_4.set(value);
    }
    return value;
  }
  
  /**
   * Called only after a successful inflation; the lock guards the WeakHashMap and its
   * SparseArrays, read under the same lock in d.
   */
  private static void a(Context context, int i, ColorStateList list)
  {
    synchronized (c)
    {
      SparseArray<a> array = b.get(context);
      if (array == null)
      {
        array = new SparseArray<a>();
        b.put(context, array);
      }
      array.append(i, new a(list, context.getResources().getConfiguration()));
      return;
    }
  }
  
  public static Drawable b(Context context, int i)
  {
    return AppCompatDrawableManager.get().getDrawable(context, i);
  }
  
  /**
   * Returns null both for plain color values and for failed inflation, so the caller falls back to
   * ContextCompat in either case.
   */
  private static ColorStateList c(Context context, int i)
  {
    ColorStateList list = null;
    if (!e(context, i))
    {
      Resources resources = context.getResources();
      XmlResourceParser xml = resources.getXml(i);
      try
      {
        list = ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
      }
      catch (Exception e)
      {
        Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
      }
    }
    return list;
  }
  
  /**
   * An entry whose Configuration no longer equals the current one is dropped, so a changed
   * configuration forces a fresh inflation.
   */
  private static ColorStateList d(Context context, int i)
  {
    synchronized (c)
    {
      SparseArray<a> array = b.get(context);
      if (array != null && array.size() > 0)
      {
        a entry = array.get(i);
        if (entry != null)
        {
          if (entry.b.equals(context.getResources().getConfiguration())) {
            return entry.a;
          }
          // cached entry belongs to an outdated configuration
          array.remove(i);
        }
      }
      return null;
    }
  }
  
  // resource values of type 28..31 are plain color ints
  private static boolean e(Context context, int i)
  {
    Resources resources = context.getResources();
    TypedValue value = a();
    resources.getValue(i, value, true);
    // Outside this range the value is treated as an XML resource and parsed.
    return value.type >= 28 && value.type <= 31;
  }
  
  /**
   * Immutable pair of a ColorStateList and the Configuration it was built for.
   */
  private static class a
  {
    final ColorStateList a;
    final Configuration b;
    
    a(ColorStateList colorStateList, Configuration configuration)
    {
      a = colorStateList;
      b = configuration;
    }
  }
}
