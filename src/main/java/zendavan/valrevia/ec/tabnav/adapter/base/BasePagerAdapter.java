package zendavan.valrevia.ec.tabnav.adapter.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import zendavan.valrevia.ec.tabnav.cache.PagerCache;
import zendavan.valrevia.ec.tabnav.config.PagerConfig;
import zendavan.valrevia.ec.tabnav.pager.TpgFragment;

/**
 * Pager adapter for the tab pager view V: subclasses create the pager for each position once
 * (getPager), which is kept in the cache and given the adapter's config.
 */
public abstract class BasePagerAdapter<V> extends FragmentPagerAdapter {

    private final PagerConfig mConfig;
    private final PagerCache mCache = new PagerCache();

    public BasePagerAdapter(FragmentManager fm, PagerConfig config) {
        super(fm);
        mConfig = config != null ? config : new PagerConfig();
    }

    public abstract TpgFragment getPager(int position);

    @Override
    public Fragment getItem(int position) {
        TpgFragment pager = mCache.getPager(position);
        if (pager == null) {
            pager = getPager(position);
            pager.setPagerConfig(mConfig);
            mCache.savePager(position, pager);
        }
        return pager;
    }
}
