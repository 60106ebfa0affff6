/*
 * Resolves color state lists and drawables for a resource id in a given context. On Android M and
 * later, color state lists come straight from the framework. On earlier versions, a per-context
 * cache is checked first, keyed by resource id and valid only while the context's configuration
 * equals the one stored with the entry. On a miss, the XML is inflated against the context's theme
 * and, on success, cached; otherwise ContextCompat resolves it. The cache is shared static state
 * behind one lock, while the TypedValue used for type checks is kept per thread.
 */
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

public final class b
{
  /**
   * One TypedValue per thread, reused by isColorInt, so lookups allocate nothing after the first
   * call and threads never share the mutable value.
   */
  private static final ThreadLocal<TypedValue> threadTypedValue = new ThreadLocal<TypedValue>();
  /**
   * Weak keys mean a context's cache entries go away once the context is no longer otherwise
   * reachable; nothing here clears the map explicitly.
   */
  private static final WeakHashMap<Context, SparseArray<CacheEntry>> cachesByContext = new WeakHashMap<Context, SparseArray<CacheEntry>>(0);
  /**
   * Guards both the outer map and every inner SparseArray, since getCached may remove entries
   * while addToCache inserts them.
   */
  private static final Object cacheLock = new Object();
  
  public static ColorStateList a(Context context, int resId)
  {
    ColorStateList colorStateList;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      colorStateList = context.getColorStateList(resId);
    }
    else
    {
      // Only the pre-M path needs this cache; a null result means either no entry or an entry just
      // discarded for a stale configuration.
      colorStateList = getCached(context, resId);
      if (colorStateList == null)
      {
        colorStateList = inflate(context, resId);
        if (colorStateList != null)
        {
          addToCache(context, resId, colorStateList);
        }
        else
        {
          colorStateList = ContextCompat.getColorStateList(context, resId);
        }
      }
    }
    return colorStateList;
  }
  
  private static TypedValue getTypedValue()
  {
    TypedValue value = threadTypedValue.get();
    if (value == null)
    {
      value = new TypedValue();
      threadTypedValue.set(value);
    }
    return value;
  }
  
  /**
   * Called only after a successful inflation; the lock guards the WeakHashMap and its
   * SparseArrays, read under the same lock in getCached.
   */
  private static void addToCache(Context context, int resId, ColorStateList list)
  {
    synchronized (cacheLock)
    {
      SparseArray<CacheEntry> array = cachesByContext.get(context);
      if (array == null)
      {
        array = new SparseArray<CacheEntry>();
        cachesByContext.put(context, array);
      }
      // The configuration captured now is what getCached compares against later, so an entry
      // inflated before a configuration change is never returned after it.
      array.append(resId, new CacheEntry(list, context.getResources().getConfiguration()));
      return;
    }
  }
  
  public static Drawable b(Context context, int resId)
  {
    return AppCompatDrawableManager.get().getDrawable(context, resId);
  }
  
  /**
   * Returns null both for plain color values and for failed inflation, so the caller falls back to
   * ContextCompat in either case.
   */
  private static ColorStateList inflate(Context context, int resId)
  {
    ColorStateList list = null;
    if (!isColorInt(context, resId))
    {
      Resources resources = context.getResources();
      // Only reached when the value is not a plain color int, so the resource is expected to be
      // XML.
      XmlResourceParser xml = resources.getXml(resId);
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
  
  private static ColorStateList getCached(Context context, int resId)
  {
    synchronized (cacheLock)
    {
      SparseArray<CacheEntry> array = cachesByContext.get(context);
      if (array != null && array.size() > 0)
      {
        CacheEntry entry = array.get(resId);
        if (entry != null)
        {
          // Any differing Configuration field fails this test, so the entry is dropped and the
          // caller inflates afresh and re-caches.
          if (entry.configuration.equals(context.getResources().getConfiguration())) {
            return entry.value;
          }
          // cached entry belongs to an outdated configuration
          array.remove(resId);
        }
      }
      return null;
    }
  }
  
  // resource values of type 28..31 are plain color ints
  private static boolean isColorInt(Context context, int resId)
  {
    Resources resources = context.getResources();
    TypedValue value = getTypedValue();
    // Passing true follows resource references, so an alias pointing at a plain color is still
    // classed as a color int.
    resources.getValue(resId, value, true);
    return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
  }
  
  private static class CacheEntry
  {
    final ColorStateList value;
    final Configuration configuration;
    
    CacheEntry(ColorStateList colorStateList, Configuration configuration)
    {
      value = colorStateList;
      this.configuration = configuration;
    }
  }
}
