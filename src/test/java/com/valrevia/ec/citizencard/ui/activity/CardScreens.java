package com.valrevia.ec.citizencard.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.jobs.Ui;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.view.TabLayoutView;
import com.valrevia.sim.CardLinkTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubcard.SimCard;
import stubcard.SimCardStandIn;
import stubserver.CardBackend;

/** The card jobs' phone and what a user does on the card screens. */
final class CardScreens {
    private CardScreens() {
    }

    /** A phone with location on and the app's permissions granted, no card connected, no user logged in. */
    static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        MyApplication.saveLoginInfo(false, null);
        MyApplication.isConnect = false;
        FragmentFactory.getInstace().clear();
    }

    /** The card the server issued to the user, in range, its seid saved and the app connected to it as the guide does. */
    static SimCard connected(UserInfo user) {
        SimCard card = CardLinkTest.connectIssuedCard(user.getMobile());
        MyApplication.saveSeid(TestServer.get().card(user.getMobile()).seid);
        return card;
    }

    /** The user's issued card, in range but not connected; the seid from an earlier connection saved. */
    static SimCard inRange(UserInfo user) {
        CardBackend.Card issued = TestServer.get().card(user.getMobile());
        MyApplication.saveSeid(issued.seid);
        return SimCardStandIn.insert(issued.name, issued.matchCode);
    }

    static void disconnect() {
        MyApplication.disconnect();
        SimCardStandIn.removeAll();
    }

    /** The main screen on its card tab. */
    static ActivityController<MainActivity> cardTab() {
        ActivityController<MainActivity> main = Screens.start(MainActivity.class);
        ((TabLayoutView) main.get().findViewById(R.id.llTabLayout)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The row of a list once it is laid out. */
    static View row(RecyclerView list, int position) {
        CardLinkTest.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap, then the main looper runs (ButterKnife takes the next click once it has). */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the connect guide's "立即连接". */
    static void tapConnect(Activity guide) {
        Ui.withText(guide.getWindow().getDecorView(), "立即连接").performClick();
    }

    /** The showing dialog's text in the view with this id, or null. */
    static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null || !d.isShowing() ? null : d.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Waits until the showing dialog says this (the loading dialog's tips_loading_msg or a message's tv_message). */
    static Dialog waitForDialog(String text) {
        CardLinkTest.await(() -> text.equals(dialogText(R.id.tv_message)) || text.equals(dialogText(R.id.tips_loading_msg)));
        return ShadowDialog.getLatestDialog();
    }
}
