package com.valrevia.ec.citizencard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import valrevia.com.authsdk.utils.HttpUtil;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

/** The replacement server for the tests (one per sandbox), with the setting pointing the app at it. */
public final class TestServer {
    private static final String PUBLIC_KEY = "citizencard.auth.publicKey";
    private static ReplacementServer server;

    private TestServer() {
    }

    public static synchronized ReplacementServer get() {
        if (server == null) {
            server = ReplacementServer.start(0);
            settings();
        }
        return server;
    }

    /**
     * Before each test (FreshTestState): the settings point at this sandbox's server, or at none until get() starts
     * it. They are the JVM's, while a test of another graphics mode runs in a sandbox of its own with its own server.
     */
    static synchronized void settings() {
        if (server == null) {
            System.clearProperty(ReplacementServer.SETTING);
            System.clearProperty(PUBLIC_KEY);
        } else {
            System.setProperty(ReplacementServer.SETTING, server.baseUrl());
            System.setProperty(PUBLIC_KEY, server.identityPublicKey());
        }
    }

    /** Runs the main looper until no call to the app or card backend is on its way and their answers have run. */
    public static void waitForAnswers() {
        do {
            waitFor(() -> !callsOnTheirWay());
            shadowOf(Looper.getMainLooper()).idle();
        } while (callsOnTheirWay());
    }

    private static boolean callsOnTheirWay() {
        return running(HttpCenter.class.getName(), NZCardManager.class.getName(), HttpUtil.class.getName());
    }

    /** Whether another thread is now inside a class whose name starts with one of these. */
    static boolean running(String... types) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                for (String type : types) {
                    if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting");
    }
}
