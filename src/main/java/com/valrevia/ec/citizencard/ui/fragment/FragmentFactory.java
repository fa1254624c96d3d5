/*
 * Keeps one lazily created instance whose map caches each tab fragment by position, so repeated
 * getFragment calls for a position return the same object until clear runs.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the main tabs' fragments once each, by tab position: 0 home, 1 life, 2 card manager,
 * 3 mine.
 */
public class FragmentFactory {

    private static FragmentFactory sInstance;
    private final Map<Integer, BaseFragment> mFragments = new HashMap<>();

    private FragmentFactory() {
    }

    /**
     * synchronized, so two threads asking for the first instance at the same time still get one
     * shared object.
     */
    public static synchronized FragmentFactory getInstace() {
        if (sInstance == null) {
            sInstance = new FragmentFactory();
        }
        return sInstance;
    }

    public BaseFragment getFragment(int position) {
        BaseFragment fragment = mFragments.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new HomeFragmentb();
                    break;
                case 1:
                    fragment = new LifeFragment();
                    break;
                case 2:
                    fragment = new CardManagerFragment();
                    break;
                case 3:
                    fragment = new MineFragment();
                    break;
                default:
                    // Unknown positions return null and are not cached.
                    return null;
            }
            // Cached, so a tab's fragment, and with it the root view BaseFragment keeps, survives
            // switches between tabs.
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    /**
     * Drops the cached fragments, so a new MainActivity gets new ones.
     */
    public void clear() {
        mFragments.clear();
    }
}
