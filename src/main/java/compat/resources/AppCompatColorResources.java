/*
 * Loads color state lists by resource id. On API 23 and above it reads them straight from the
 * context; below that it inflates the XML with the context theme. Inflated results are cached per
 * Context and resource id together with the configuration they were built under. A cached entry is
 * used only while that configuration still equals the current one. The cache map holds contexts
 * weakly and is guarded by a single lock.
 */
package compat.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.z0_2;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

public final class AppCompatColorResources {
    /**
     * Holds one TypedValue per thread, reused by isColorResourceType so that each check does not
     * allocate.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal();
    private static final Object cacheLock = new Object();
    /**
     * Keys are weak, so a context's entries can be collected along with the context.
     */
    private static final WeakHashMap<Context, SparseArray<AppCompatColorResources.ColorStateListEntry>> colorStateListCache = new WeakHashMap(0);

    private static void addToCache(Context context, int resId, ColorStateList value) {
        synchronized(cacheLock) {
            WeakHashMap sparse = colorStateListCache;
            SparseArray entries = (SparseArray)sparse.get(context);
            if (entries == null) {
                entries = new SparseArray();
                sparse.put(context, entries);
            }

            // SparseArray append keeps the newest value when the id is already present.
            entries.append(resId, new AppCompatColorResources.ColorStateListEntry(value, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getFromCache(Context context, int resId) {
        synchronized(cacheLock) {
            SparseArray entries = (SparseArray)colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                AppCompatColorResources.ColorStateListEntry entry = (AppCompatColorResources.ColorStateListEntry)entries.get(resId);
                if (entry != null) {
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }

                    // An entry from a different configuration is dropped, so the caller inflates
                    // again and caches a fresh one.
                    entries.remove(resId);
                }
            }

            return null;
        }
    }

    public static ColorStateList loadColorStateList(Context context, int resId) {
        // From API 23 the framework resolves themed color state lists itself, so the cache here is
        // not used.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        } else {
            ColorStateList csl = getFromCache(context, resId);
            if (csl != null) {
                return csl;
            } else {
                // On a cache miss the XML is inflated. A null result comes from a plain color
                // resource or a failed parse, and it falls back to ContextCompat without being
                // cached.
                csl = inflateColorStateList(context, resId);
                if (csl != null) {
                    addToCache(context, resId, csl);
                    return csl;
                } else {
                    return ContextCompat.getColorStateList(context, resId);
                }
            }
        }
    }

    /**
     * Delegates the drawable lookup to z0_2.h().j, with no caching here.
     */
    public static Drawable getDrawable(Context context, int id) {
        return z0_2.h().j(context, id);
    }

    private static TypedValue getTypedValue() {
        ThreadLocal threadLocal = typedValueCache;
        TypedValue tv = (TypedValue)threadLocal.get();
        if (tv == null) {
            tv = new TypedValue();
            threadLocal.set(tv);
        }

        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorResourceType(context, resId)) {
            // A plain color has no XML to parse, so returning null sends the caller to the
            // ContextCompat fallback.
            return null;
        } else {
            Resources r = context.getResources();
            XmlResourceParser parser = r.getXml(resId);

            try {
                // Inflating with the context theme lets theme attribute references in the file
                // resolve.
                return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                return null;
            }
        }
    }

    // True when the resource resolves to a plain color value rather than a color state list file.
    private static boolean isColorResourceType(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // Passing true follows references, so an alias that ends at a color also counts as a
        // color.
        r.getValue(resId, value, true);
        // 28 to 31 is TypedValue's color int range, from TYPE_FIRST_COLOR_INT to
        // TYPE_LAST_COLOR_INT.
        return value.type >= 28 && value.type <= 31;
    }

    private static class ColorStateListEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListEntry(ColorStateList cs, Configuration configuration) {
            this.colorStateList = cs;
            this.configuration = configuration;
        }
    }
}
