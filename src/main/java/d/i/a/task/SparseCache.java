/*
 * Lazily creates one shared cache that maps int keys to arbitrary objects. The first getInstance
 * call builds it under a class lock, and later calls return the same instance.
 */
package d.i.a.task;

import android.util.SparseArray;

import java.util.ArrayList;

public class SparseCache {

    public static SparseCache instance;
    /**
     * Values are untyped Objects, so readers must cast what they get.
     */
    public SparseArray<Object> values;

    public SparseCache() {
        new ArrayList<>();
        values = new SparseArray<>();
    }

    public static SparseCache getInstance() {
        if (instance == null) {
            synchronized (SparseCache.class) {
                if (instance == null) {
                    instance = new SparseCache();
                }
            }
        }

        return instance;
    }


}
