package zendavan.valrevia.ec.tabnav.listener;

/**
 * Told of the TpgView's page scrolls and selections, as a ViewPager tells its listeners.
 */
public interface OnPageChangedListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
