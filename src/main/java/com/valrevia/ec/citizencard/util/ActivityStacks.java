package com.valrevia.ec.citizencard.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens of a multi-step flow (ID credential, phone change, settings): each pushes itself, and
 * the end of the flow finishes them all at once.
 */
public class ActivityStacks {

    private static final ActivityStacks INSTANCE = new ActivityStacks();

    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    private ActivityStacks() {
    }

    public static ActivityStacks getScreenManager() {
        return INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        mActivities.add(new WeakReference<>(activity));
    }

    /** Finishes every pushed screen that is still open and forgets them. */
    public synchronized void clearAllActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
