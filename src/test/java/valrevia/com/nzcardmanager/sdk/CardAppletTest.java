/*
 * Exercises NZCardManager against the test server and the SimCard that connectIssuedCard links to
 * the app. A test takes a card the server issued to a mobile and connects it, which leaves
 * MyApplication holding the logged-in SDK. It then downloads or removes applets through
 * MyBleSender, which carries the server's APDU script to the card, and checks the card, the
 * server's installed list and the free space. Store, class and Bluetooth queries reply through
 * ActionListener callbacks that Answer captures and waits for. After each test the link is dropped
 * and every card registered with SimCardStandIn is removed.
 */
package valrevia.com.nzcardmanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.util.MyBleSender;
import com.valrevia.sim.CardLinkTest;
import com.valrevia.sim.sdk.ValreviaSim;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubcard.SimCard;
import stubcard.SimCardStandIn;
import stubserver.CardBackend;
import stubserver.ReplacementServer;
import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;
import valrevia.com.nzcardmanager.bean.CardAppInfo;
import valrevia.com.nzcardmanager.inter.OnCardAppOperationListener;
import valrevia.com.nzcardmanager.request.GetAppletClassifyRequest;
import valrevia.com.nzcardmanager.request.GetCardAppStoreByProvinceRequest;
import valrevia.com.nzcardmanager.response.GetAppletClassifyResponse;
import valrevia.com.nzcardmanager.response.GetBleInfoResponse;
import valrevia.com.nzcardmanager.response.GetCardAppStoreByProvinceResponse;
import valrevia.com.nzcardmanager.response.GetCardSpaceInfoResponse;
import valrevia.com.nzcardmanager.response.GetInstalledAppResponse;

/**
 * The card-app backend through NZCardManager: applets downloaded to and removed from the card stand-in by the
 * server's APDU script over MyBleSender, the store by region, and the Bluetooth SIM issued to a user.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAppletTest {
    private static final String BUS = "F00000000101";
    private static final String IDENTITY = "6964656E7469747961757468";

    private final ReplacementServer server = TestServer.get();
    private final NZCardManager manager = new NZCardManager();
    /**
     * Set by connect and read by operate, so a test must connect before it downloads or removes an
     * applet.
     */
    private ValreviaSim sim;

    /** What reached an OnCardAppOperationListener. */
    private static final class Outcome implements OnCardAppOperationListener {
        /**
         * Set on failure as well as on success, and operate waits on it; failCode stays null on
         * success, so asserting it null with failMsg as the message checks success and shows the
         * reason when it fails.
         */
        boolean done;
        Integer failCode;
        String failMsg;
        /**
         * Holds only the last progress reported, so a completed operation is expected to end at
         * 100.
         */
        float progress;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFail(int code, String msg) {
            failCode = code;
            failMsg = msg;
            done = true;
        }

        @Override
        public void onProgress(float progress) {
            this.progress = progress;
        }
    }

    /** The answer of one NZCardManager call, or its failure code. */
    private static final class Answer<T> implements NZCardManager.ActionListener<T> {
        T response;
        /**
         * Null until onFailed; await stops on whichever of response and code is set first.
         */
        Integer code;

        @Override
        public void onSuccess(T response) {
            this.response = response;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
        }

        Answer<T> await() {
            TestServer.waitFor(() -> response != null || code != null);
            return this;
        }
    }

    @After
    public void close() {
        MyApplication.disconnect();
        // Removing the cards as well as the link means every test connects a card of its own.
        SimCardStandIn.removeAll();
    }

    /** The card the server issued to this mobile, in range and logged in over the app's SDK. */
    private SimCard connect(CardBackend.Card card) {
        SimCard simCard = CardLinkTest.connectIssuedCard(card.mobile);
        sim = MyApplication.mValreviaSim;
        return simCard;
    }

    private Outcome operate(boolean download, String aid, String seid) {
        Outcome outcome = new Outcome();
        // Waits with no bound of its own; how long TestServer.waitFor allows decides when a stuck
        // script fails the test.
        manager.operateApplet(new MyBleSender(sim), RuntimeEnvironment.getApplication(), download, aid, seid, outcome);
        TestServer.waitFor(() -> outcome.done);
        return outcome;
    }

    private List<String> installed(String seid) {
        Answer<GetInstalledAppResponse> answer = new Answer<>();
        manager.getInstalledAppletForSEID(seid, RuntimeEnvironment.getApplication(), answer);
        List<String> aids = new ArrayList<>();
        // Flattens the AIDs of all classes in the order the server lists them, and the tests
        // compare them as ordered lists.
        for (AppletClassifyInfo classify : answer.await().response.getData()) {
            for (CardAppInfo app : classify.getList_app()) {
                aids.add(app.getAid());
            }
        }
        return aids;
    }

    private float residualSpace(String seid) {
        Answer<GetCardSpaceInfoResponse> answer = new Answer<>();
        manager.getCardSpaceInfo(seid, RuntimeEnvironment.getApplication(), answer);
        // The server reports residual capacity as a string, which is parsed so that the change can
        // be compared numerically.
        return Float.parseFloat(answer.await().response.getData().getResidual_capacity());
    }

    /** The store's applets (AID to downloaded flag) as ApplicationListFragment asks for them. */
    private Map<String, Integer> store(String province, String city, String seid, String classifyId) {
        GetCardAppStoreByProvinceRequest request = new GetCardAppStoreByProvinceRequest();
        request.setProvince(province);
        request.setCity(city);
        request.setSeid(seid);
        request.setClassify_id(classifyId);
        request.setCurrent_page(1);
        request.setPage_size(50);
        Answer<GetCardAppStoreByProvinceResponse> answer = new Answer<>();
        manager.getCarddAppStoreByProvince(request, RuntimeEnvironment.getApplication(), answer);
        // A TreeMap orders entries by AID, so the comparison does not depend on row order; the
        // single page of 50 rows is expected to hold every applet in the region.
        Map<String, Integer> downloaded = new TreeMap<>();
        for (CardAppInfo app : answer.await().response.getData().getRows()) {
            downloaded.put(app.getAid(), app.getDownloaded());
        }
        return downloaded;
    }

    @Test
    public void downloadThenRemoveChangeTheCardAndTheInstalledList() {
        CardBackend.Card card = server.card("13900000501");
        SimCard simCard = connect(card);
        float space = residualSpace(card.seid);

        Outcome download = operate(true, BUS, card.seid);
        assertNull(download.failMsg, download.failCode);
        assertEquals(100f, download.progress, 0.01f);
        assertTrue(simCard.installedApplets().contains(BUS));
        // After the download the new applet is listed ahead of the identity applet, in the
        // server's order.
        assertEquals(Arrays.asList(BUS, IDENTITY), installed(card.seid));
        // The download takes 48 from the residual space the server reports, and the removal below
        // gives all of it back.
        assertEquals(space - 48, residualSpace(card.seid), 0.01f);

        Outcome remove = operate(false, BUS, card.seid);
        assertNull(remove.failMsg, remove.failCode);
        assertFalse(simCard.installedApplets().contains(BUS));
        assertEquals(Arrays.asList(IDENTITY), installed(card.seid));
        assertEquals(space, residualSpace(card.seid), 0.01f);
    }

    @Test
    public void cardRefusalMidScriptReachesOnFail() {
        CardBackend.Card card = server.card("13900000502");
        connect(card);

        // the applet isn't on the card: the card manager answers the DELETE with 6A88
        Outcome remove = operate(false, BUS, card.seid);
        // A refused DELETE ends the operation with code -1 and the status word in its message, and
        // the installed list stays as it was.
        assertEquals(Integer.valueOf(-1), remove.failCode);
        assertTrue(remove.failMsg, remove.failMsg.contains("6A88"));
        assertEquals(Arrays.asList(IDENTITY), installed(card.seid));
    }

    @Test
    public void storeOffersTheRegionsAppletsAndMarksThoseOnTheCard() {
        CardBackend.Card card = server.card("13900000503");
        // the identity applet is on every card; the social-insurance applet is offered in city 591 only
        Map<String, Integer> expected = new TreeMap<>();
        expected.put(IDENTITY, 1);
        // The values are the downloaded flags: 1 for an applet the card holds, 0 for one only
        // offered, so in city 591 the social-insurance applet joins with 0.
        assertEquals(expected, store("14", "592", card.seid, "2"));
        expected.put("F00000000201", 0);
        assertEquals(expected, store("14", "591", card.seid, "2"));

        // classes without an applet in the region are left out (transport is city 592's only)
        GetAppletClassifyRequest request = new GetAppletClassifyRequest();
        request.setTsm_province_code("14");
        request.setTsm_city_code("591");
        Answer<GetAppletClassifyResponse> answer = new Answer<>();
        manager.getAppletClassifyInfo(request, answer);
        List<String> classes = new ArrayList<>();
        for (AppletClassifyInfo classify : answer.await().response.getData()) {
            classes.add(classify.getClassify_id());
        }
        // Only classes 2, 3 and 4 have applets in city 591, and the server lists them in that
        // order.
        assertEquals(Arrays.asList("2", "3", "4"), classes);
    }

    @Test
    public void bluetoothInfoIsTheCardOfTheTokensUser() {
        UserInfo user = TestUsers.loggedIn("abc123");

        Answer<GetBleInfoResponse> info = new Answer<>();
        // The card is found from the token's user; the second argument is passed unchanged in both
        // calls.
        manager.getBluetoothInfo(user.getMobile(), "123456", user.getToken(), info);
        CardBackend.Card card = server.card(user.getMobile());
        assertEquals(card.name, info.await().response.getData().getBluetooth_name());
        assertEquals(card.matchCode, info.response.getData().getBluetooth_match_code());
        assertEquals(card.seid, info.response.getData().getSeid());
        // The Bluetooth name must be ten word characters followed by two upper-case hex digits,
        // and the match code six digits.
        assertTrue(card.name, card.name.matches("\\w{10}[0-9A-F]{2}") && card.matchCode.matches("\\d{6}"));

        Answer<GetBleInfoResponse> expired = new Answer<>();
        manager.getBluetoothInfo(user.getMobile(), "123456", "not-a-token", expired);
        // The same request with an unknown token fails with code 301100 instead of returning a
        // card.
        assertEquals(Integer.valueOf(301100), expired.await().code);
    }
}
