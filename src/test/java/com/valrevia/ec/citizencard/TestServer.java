package com.valrevia.ec.citizencard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** The replacement server for the tests (one per sandbox), with the setting pointing the app at it. */
public final class TestServer {
    private static ReplacementServer server;

    private TestServer() {
    }

    public static synchronized ReplacementServer get() {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        // each Robolectric sandbox (e.g. another graphics mode) holds its own server; the settings are the JVM's
        System.setProperty(ReplacementServer.SETTING, server.baseUrl());
        System.setProperty("citizencard.auth.publicKey", server.identityPublicKey());
        return server;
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
