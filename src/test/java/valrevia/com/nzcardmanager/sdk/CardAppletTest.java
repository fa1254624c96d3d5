package valrevia.com.nzcardmanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.idcopytorcc.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stubserver.CardBackend;
import stubserver.ReplacementServer;
import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;
import valrevia.com.nzcardmanager.bean.CardAppInfo;
import valrevia.com.nzcardmanager.inter.BleSender;
import valrevia.com.nzcardmanager.inter.OnCardAppOperationListener;
import valrevia.com.nzcardmanager.request.GetAppletClassifyRequest;
import valrevia.com.nzcardmanager.request.GetCardAppStoreByProvinceRequest;
import valrevia.com.nzcardmanager.response.GetAppletClassifyResponse;
import valrevia.com.nzcardmanager.response.GetCardAppStoreByProvinceResponse;
import valrevia.com.nzcardmanager.response.GetCardSpaceInfoResponse;
import valrevia.com.nzcardmanager.response.GetInstalledAppResponse;

/** Applet download and removal: the server's APDU script run on the card, and the installed list after it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardAppletTest {
    private static final String BUS = "F00000000101";
    private static final String IDENTITY = "6964656E7469747961757468";

    private final ReplacementServer server = TestServer.get();
    private final NZCardManager manager = new NZCardManager();

    /** Test-only card: answers SELECT, INSTALL and DELETE over a set of AIDs. */
    private static final class FakeCard implements BleSender {
        final Set<String> applets = new HashSet<>();

        @Override
        public byte[] sendData(byte[] apdu) {
            String hex = StringUtil.ByteHexToStringHex(apdu).toUpperCase();
            String sw = "9000";
            if (hex.startsWith("80E60C00")) {
                sw = applets.add(hex.substring(12)) ? "9000" : "6A80";
            } else if (hex.startsWith("80E40000")) {
                sw = applets.remove(hex.substring(14)) ? "9000" : "6A88";
            }
            return StringUtil.hex2byte(sw);
        }
    }

    private static final class Outcome implements OnCardAppOperationListener {
        boolean done;
        Integer failCode;
        String failMsg;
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

    private Outcome operate(BleSender sender, boolean download, String aid, String seid) {
        Outcome outcome = new Outcome();
        manager.operateApplet(sender, RuntimeEnvironment.getApplication(), download, aid, seid, outcome);
        TestServer.waitFor(() -> outcome.done);
        return outcome;
    }

    /** Waits for the answer of one NZCardManager call; null when it failed. */
    private static final class Answer<T> implements NZCardManager.ActionListener<T> {
        boolean done;
        T response;

        @Override
        public void onSuccess(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onFailed(int code, String msg) {
            done = true;
        }

        T get() {
            TestServer.waitFor(() -> done);
            return response;
        }
    }

    private float residualSpace(String seid) {
        Answer<GetCardSpaceInfoResponse> answer = new Answer<>();
        manager.getCardSpaceInfo(seid, RuntimeEnvironment.getApplication(), answer);
        return Float.parseFloat(answer.get().getData().getResidual_capacity());
    }

    private Map<String, Integer> store(String province, String city, String seid, String classifyId) {
        GetCardAppStoreByProvinceRequest request = new GetCardAppStoreByProvinceRequest();
        request.setProvince(province);
        request.setCity(city);
        request.setSeid(seid);
        request.setClassify_id(classifyId);
        request.setPage_size(50);
        Answer<GetCardAppStoreByProvinceResponse> answer = new Answer<>();
        manager.getCarddAppStoreByProvince(request, RuntimeEnvironment.getApplication(), answer);
        Map<String, Integer> downloaded = new TreeMap<>();
        for (CardAppInfo app : answer.get().getData().getRows()) {
            downloaded.put(app.getAid(), app.getDownloaded());
        }
        return downloaded;
    }

    private List<String> installed(String seid) {
        Answer<GetInstalledAppResponse> answer = new Answer<>();
        manager.getInstalledAppletForSEID(seid, RuntimeEnvironment.getApplication(), answer);
        List<String> aids = new ArrayList<>();
        for (AppletClassifyInfo classify : answer.get().getData()) {
            for (CardAppInfo app : classify.getList_app()) {
                aids.add(app.getAid());
            }
        }
        return aids;
    }

    @Test
    public void downloadThenRemoveChangeTheInstalledList() {
        CardBackend.Card card = server.card("13900000501");
        FakeCard sender = new FakeCard();
        float space = residualSpace(card.seid);

        Outcome download = operate(sender, true, BUS, card.seid);
        assertNull(download.failMsg, download.failCode);
        assertEquals(100f, download.progress, 0.01f);
        assertTrue(installed(card.seid).contains(BUS));
        assertEquals(space - 48, residualSpace(card.seid), 0.01f);

        Outcome remove = operate(sender, false, BUS, card.seid);
        assertNull(remove.failMsg, remove.failCode);
        assertFalse(installed(card.seid).contains(BUS));
        assertEquals(space, residualSpace(card.seid), 0.01f);
    }

    @Test
    public void cardRefusalMidScriptReachesOnFail() {
        CardBackend.Card card = server.card("13900000502");
        List<String> before = installed(card.seid);

        Outcome remove = operate(new FakeCard(), false, BUS, card.seid);
        assertEquals(Integer.valueOf(-1), remove.failCode);
        assertTrue(remove.failMsg, remove.failMsg.contains("6A88"));
        assertEquals(before, installed(card.seid));
    }

    @Test
    public void storeOffersTheRegionsAppletsAndMarksThoseOnTheCard() {
        CardBackend.Card card = server.card("13900000503");
        // the identity applet is on every card; the social-insurance one is offered in another city only
        Map<String, Integer> expected = new TreeMap<>();
        expected.put(IDENTITY, 1);
        assertEquals(expected, store("14", "592", card.seid, "2"));
        expected.put("F00000000201", 0);
        assertEquals(expected, store("14", "591", card.seid, "2"));

        GetAppletClassifyRequest request = new GetAppletClassifyRequest();
        request.setTsm_province_code("14");
        request.setTsm_city_code("591");
        Answer<GetAppletClassifyResponse> answer = new Answer<>();
        manager.getAppletClassifyInfo(request, answer);
        List<String> classes = new ArrayList<>();
        for (AppletClassifyInfo classify : answer.get().getData()) {
            classes.add(classify.getClassify_id());
        }
        assertEquals(Arrays.asList("2", "3", "4"), classes);
    }
}
