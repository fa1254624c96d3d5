/*
 * Caches TpgFragment pages by integer position in a SparseArray; saving to a taken position
 * replaces the earlier fragment, and getPager returns null for positions never saved.
 */
package zendavan.valrevia.ec.tabnav.cache;

import android.util.SparseArray;

import zendavan.valrevia.ec.tabnav.pager.TpgFragment;

public  class PagerCache {
    private SparseArray<TpgFragment> mCache;

    public PagerCache() {
        mCache = new SparseArray<>();
    }
    public void savePager(int position, TpgFragment fragment) {
        if (mCache != null) {
            mCache.put(position, fragment);
        }
    }

    public TpgFragment getPager(int position) {
        if (mCache != null) {
            return mCache.get(position);
        }
        return null;
    }
}
