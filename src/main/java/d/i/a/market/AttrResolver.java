/*
 * Looks up an attribute in the context's current theme and returns the resource id it points to,
 * or defaultResId when the attribute is not set.
 */
package d.i.a.market;

import android.content.Context;
import android.content.res.TypedArray;

public class AttrResolver {
    public static int resolveResourceId(Context context, int targetAttr, int defaultResId) {
        TypedArray a = context.obtainStyledAttributes(new int[]{targetAttr});
        int resId = a.getResourceId(0, defaultResId);
        // The TypedArray is recycled only after the id has been copied out, because it must not be
        // read after recycle.
        a.recycle();
        return resId;
    }
}
