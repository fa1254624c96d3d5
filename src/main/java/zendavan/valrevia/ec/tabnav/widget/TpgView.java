/*
 * Stacks a TabLayout above a ViewPager in a vertical LinearLayout. setAdapter gives the adapter to
 * the pager and then binds the tabs to that pager, so each tab takes its page's title and
 * selecting either a tab or a page moves the other. The styling setters change only the tab row.
 * The listener and current-page methods pass straight through to the ViewPager.
 */
package zendavan.valrevia.ec.tabnav.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import zendavan.valrevia.ec.tabnav.adapter.TpgAdapter;
import zendavan.valrevia.ec.tabnav.listener.OnPageChangedListener;
import zendavan.valrevia.ec.tabnav.widget.base.TpgInterface;

/**
 * Tab pager: a row of tabs over a ViewPager of TpgFragment pages. The tabs take the adapter's
 * page titles; selecting a tab shows its page, which loads its data when first shown.
 */
public class TpgView extends LinearLayout implements TpgInterface {

    private final TabLayout mTabLayout;
    private final ViewPager mViewPager;

    public TpgView(Context context) {
        this(context, null);
    }

    public TpgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabLayout = new TabLayout(context);
        // The tab row is as tall as its content until setTabHeight overrides it.
        addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewPager = new ViewPager(context);
        // the fragment pages need a container id
        mViewPager.setId(ViewCompat.generateViewId());
        // A height of 0 with weight 1 lets the pager fill whatever height the tab row leaves.
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setAdapter(TpgAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // The tabs are built from the adapter the pager holds when this runs, which is why the
        // adapter is set on the pager first.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The tab row's height in dp.
     */
    public void setTabHeight(int heightDp) {
        // The layout params exist because the constructor added the tab row. applyDimension scales
        // dp by the screen density: at xhdpi (density 2), 48 dp gives 96 px, and the int cast
        // drops any fraction.
        mTabLayout.getLayoutParams().height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
        mTabLayout.requestLayout();
    }

    /**
     * TabLayout.MODE_SCROLLABLE (0) or MODE_FIXED (1).
     */
    public void setTabMode(int mode) {
        mTabLayout.setTabMode(mode);
    }

    public void setTabIndicatorColorResId(int colorResId) {
        // getColor takes a color resource id, not a color value; an id it can't find throws
        // Resources.NotFoundException.
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(colorResId));
    }

    public void setTabTextColorResId(int normalColorResId, int selectedColorResId) {
        mTabLayout.setTabTextColors(getResources().getColor(normalColorResId), getResources().getColor(selectedColorResId));
    }

    public void setOnPageChangedListener(final OnPageChangedListener listener) {
        // Each call adds one more wrapper, and earlier ones stay registered. The wrapper calls the
        // listener without a null check, so the listener must not be null.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public int getCurrentPager() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void setCurrentPager(int position) {
        // The tabs are bound to the pager, so this also selects the matching tab.
        mViewPager.setCurrentItem(position);
    }
}
