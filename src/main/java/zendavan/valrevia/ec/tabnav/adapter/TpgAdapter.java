/*
 * Abstract pager adapter bound to TpgView pages; the one-argument constructor delegates to the
 * two-argument form with a null PagerConfig.
 */
package zendavan.valrevia.ec.tabnav.adapter;

import android.support.v4.app.FragmentManager;

import zendavan.valrevia.ec.tabnav.adapter.base.BasePagerAdapter;
import zendavan.valrevia.ec.tabnav.config.PagerConfig;
import zendavan.valrevia.ec.tabnav.widget.TpgView;

/**
 * The Tab Pager APP using ViewPager Adapter
 */
public abstract class TpgAdapter extends BasePagerAdapter<TpgView> {
    public TpgAdapter(FragmentManager fm) {
        this(fm, null);
    }

    public TpgAdapter(FragmentManager fm, PagerConfig config) {
        super(fm, config);
    }
}
