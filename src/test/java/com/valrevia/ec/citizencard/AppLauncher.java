package com.valrevia.ec.citizencard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;

import java.io.FileOutputStream;
import java.time.Duration;

import stubcard.SimCardStandIn;
import stubserver.CardBackend;

/**
 * Starts the app for a person (not a test; Surefire's default includes skip it):
 * mvn -q test -Dtest=AppLauncher [-Dclick=id1,id2]
 * It starts the replacement server (and, once somebody is logged in, puts that user's Bluetooth SIM stand-in in
 * range), launches the manifest's launcher activity, lets the splash run, prints the
 * screen that shows (activity, view ids, texts) and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private String cardOf;

    @Test
    public void start() throws Exception {
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // the person at the phone grants what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().visible().get();
        // let the splash's delay run and follow the activities it starts
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().visible().get();
            }
        }
        String clicks = System.getProperty("click", "");
        for (String id : clicks.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            cardOfTheUserInRange();
            View v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
            System.out.println("click #" + id + (v == null ? " (not found)" : ""));
            if (v != null) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().visible().get();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
            }
        }
        cardOfTheUserInRange();
        settle();
        System.out.println("== " + a.getClass().getName());
        View root = a.getWindow().getDecorView();
        dump(root, "");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /**
     * Lets the backends' answers and the pictures that Glide loads on its own threads arrive (real time, with the main
     * looper run), then a second of the screen's time for their fade-in, before the screen is drawn.
     */
    private static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 5 && i < 100; i++) {
            TestServer.waitForAnswers();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = TestServer.running("com.bumptech.glide.load.engine.EngineRunnable") ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Once somebody is logged in, the Bluetooth SIM the server issued to that user is in range. */
    private void cardOfTheUserInRange() {
        UserInfo user = MyApplication.mUserInfo;
        if (MyApplication.isLogin && user != null && !user.getMobile().equals(cardOf)) {
            cardOf = user.getMobile();
            CardBackend.Card card = TestServer.get().card(cardOf);
            SimCardStandIn.insert(card.name, card.matchCode);
            System.out.println("card in range: " + card.name);
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && (v.getId() & 0xff000000) != 0) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // a generated id without a name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
