package com.valrevia.ec.citizencard;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The screens a test opens (created, started, resumed and shown), each ended after the test, newest first: paused,
 * stopped and destroyed, its window removed. A screen left open keeps its threads and timers (the home banner's
 * rotation, the SMS countdowns) posting to its views, and the main looper, which every test of the sandbox shares,
 * would run that work and lay out the old window in a later test. A test class that opens screens declares
 * {@code @Rule public final Screens screens = new Screens();}.
 */
public final class Screens extends ExternalResource {
    private static final Deque<ActivityController<?>> OPEN = new ArrayDeque<>();
    private static boolean ruled;

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return ended(Robolectric.buildActivity(type, intent)).setup();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type) {
        return ended(Robolectric.buildActivity(type)).setup();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return start(type).get();
    }

    private static <T extends Activity> ActivityController<T> ended(ActivityController<T> screen) {
        if (!ruled) {
            throw new IllegalStateException("the test class needs @Rule Screens to end its screens");
        }
        OPEN.push(screen);
        return screen;
    }

    @Override
    protected void before() {
        OPEN.clear();
        ruled = true;
    }

    /**
     * The screens wait for the app backend's answers still on their way before they end, as a user waits for a screen
     * to load: an answer reaching a later test would run on a fragment whose views are gone.
     */
    @Override
    protected void after() {
        ruled = false;
        if (!OPEN.isEmpty()) {
            TestServer.waitForAnswers();
        }
        while (!OPEN.isEmpty()) {
            OPEN.pop().close();
        }
    }
}
