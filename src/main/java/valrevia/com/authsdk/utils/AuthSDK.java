/*
 * Client for an identity-verification service. Public methods check the caller's input and copy
 * the needed fields into a fresh request bean. They then pass it to a shared sender, which
 * encrypts the ID number with the app secret, tags the request with a mode code and message name,
 * signs it, and posts it through HttpUtil.downXml. Each reply is parsed from XML, its header
 * signature is checked in verifySign, and the result/retcode pair becomes one onSuccess or
 * onFailed call using the error constants declared here. The singleton holds shared state:
 * credentials set by initSDK, the server address and a single pending liveness listener. initSDK
 * must succeed before verify, OCR and copy-auth calls, which otherwise fail with PARAMS_ERROR.
 */
package valrevia.com.authsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import valrevia.com.authsdk.LiveDetectActivity;
import valrevia.com.authsdk.bean.ApplyRequest;
import valrevia.com.authsdk.bean.ApplyResponse;
import valrevia.com.authsdk.bean.AuthRequest;
import valrevia.com.authsdk.bean.AuthResponse;
import valrevia.com.authsdk.bean.CopyAuthRequest;
import valrevia.com.authsdk.bean.CopyAuthResponse;
import valrevia.com.authsdk.bean.DownloadProRequest;
import valrevia.com.authsdk.bean.DownloadResponse;
import valrevia.com.authsdk.bean.OcrRequest;
import valrevia.com.authsdk.bean.OcrResponse;
import valrevia.com.authsdk.request.HttpHead;
import valrevia.com.authsdk.request.MessageHead;
import valrevia.com.authsdk.request.Request;
import valrevia.com.authsdk.response.Response;
import valrevia.com.authsdk.response.ResponseUtil;

public class AuthSDK {

    /**
     * Result codes handed to listeners: 0 means success and each negative value marks a failure
     * stage, from bad input (-2) through network (-3) and signature (-7) to replies that cannot be
     * parsed (-100); verify can also report success with 1.
     */
    public static final int SUCCESS = 0;
    public static final int VERIFY_FAIL = -1;
    public static final int PARAMS_ERROR = -2;
    public static final int NETWORD_ERROR = -3;
    public static final int LIVEDETECTION_FAIL = -4;
    public static final int PLATFORM_AUTHENTICATION_FAIL = -5;
    public static final int SYSTEM_ERROR = -6;
    public static final int VERIFY_SIGN_FAIL = -7;
    public static final int UNKNOW_ERROR = -100;

    /**
     * Links the two download steps: onSuccess receives the signed, accepted apply reply, whose
     * stream number and random data feed the second request.
     */
    public interface ApplyListener {
        void onSuccess(ApplyResponse applyResponse);

        void onFailed(int errorCode, String errorMsg);
    }

    public interface DownloadIdListener {
        void onSuccess(DownloadResponse downloadResponse);

        void onFailed(int errorCode, String errorMsg);
    }

    public interface OcrListener {
        void onSuccess(OcrResponse ocrResponse);

        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * onSuccess gets 0 with an empty string, or 1 with the reply's raw picture when the sent
     * request asked for an encrypted picture and its raw copy; onFailed gets one of the negative
     * codes above.
     */
    public interface VerifyListener {
        void onSuccess(int errorCode, String rawPictureBase64);

        void onFailed(int errorCode, String errorMsg);
    }

    public interface CopyAuthListener {
        void onSuccess(CopyAuthResponse copyAuthResponse);

        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Stored in the liveDetectListener field and returned by getLis; in startLiveDetectAndVerify,
     * the string given to onSuccess becomes the request picture.
     */
    public interface LiveDetectListener {
        void onSuccess(String imgDate);

        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Chooses the auth_mode code and message name in verify: identity modes go to core/auth, the
     * BANK modes to core/bankCardNoAuth and MOBILE to core/mobileAuth.
     */
    public enum VerifyMode {
        DOUBLE,
        FOUR,

        DOUBLEANDBODY,
        DOUBLEANDLIVE,
        DOUBLEANDBODYANDTEl,
        DOUBLEANDLIVEANDTEL,
        FOURANDBODY,
        FOURANDLIVE,

        BANKDOUBLE,
        BANKTRIPLE,
        BANKQUADRUPLE,
        MOBILE
    }

    /**
     * Mapped to ocr_type 1, 2 and 3 in ocrWithUserModel, in declaration order.
     */
    public enum OcrMode {
        ID,
        DRIVE,
        TEAVEL
    }

    /**
     * Mapped to auth_mode 13 and 14 in copyAuth; both are sent as core/copyAuth.
     */
    public enum CopyAuthMode {
        FOURANDCOPY,
        FOURANDLIVEANDCOPY
    }

    private static AuthSDK instance;
    private AuthSDK() {
    }

    /**
     * Returns the listener stored by the most recent startLiveDetect or startLiveDetectAndVerify
     * call, or null before either has run.
     */
    public LiveDetectListener getLis() {
        return liveDetectListener;
    }

    /**
     * Creates the single instance lazily, testing for null again inside the class lock so that two
     * threads arriving together build only one object.
     */
    public static AuthSDK getInstance() {
        if (instance == null) {
            synchronized (AuthSDK.class) {
                if (instance == null) {
                    instance = new AuthSDK();
                }
            }
        }
        return instance;
    }

    /**
     * The credential fields start as placeholders and are replaced by initSDK; when initSDK
     * rejects its input they keep their previous values.
     */
    private String appid = "YOUR_APP_ID";
    private String partnerid = "YOUR_PARTNER_ID";
    private String appSecret = "YOUR_APP_SECRET";
    /**
     * Sent as the message version in every HttpHead built here.
     */
    private String msgversion = "1.0.0";
    /**
     * Changed by useOfficialServer and setServerUrl, and whichever is called last wins;
     * serverUrl() falls back to this field.
     */
    private String serverUrl = "https://203.0.113.10:18110/api";
    /**
     * Default key for verifySign, used when the citizencard.auth.publicKey property is not set;
     * being static, it is the same for every caller.
     */
    private static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClpKQ8k69GIwvhJfl9ZFDbt5PVte8tQ5rUh8ihzFJ+5PLvPI37gNNV8nxu3KdGO2861IbNiq+MvuBkzNkFxhXz3p1B9jwtNIXzh80dTY49QLkosEvJEXj4xCpEUT9ydtreYqRGvgVNsMHF57IBiMv7/XHeElcx/CcBlljMOhwi0wIDAQAB";

    /**
     * Given to each HttpHead as it is set on a request; null until initSDK succeeds.
     */
    private String privateKey;
    /**
     * A single slot: starting a new liveness flow replaces any listener still waiting from an
     * earlier one.
     */
    private LiveDetectListener liveDetectListener;
    /**
     * Checked by verify, ocrWithUserModel and copyAuth; the two-step download flow does not check
     * it.
     */
    private boolean isInitiate = false;

    /**
     * Switches between the two built-in endpoints and overwrites any address given earlier to
     * setServerUrl.
     */
    public void useOfficialServer(boolean isOfficialServer) {
        if (isOfficialServer) {
            serverUrl = "https://auth.example:18110/api";
        } else {
            serverUrl = "https://203.0.113.10:18110/api";
        }
    }

    /**
     * The server that requests go to: the setting citizencard.server, when it is set, points the SDK at
     * {@code <that>/api/} (after useOfficialServer and setServerUrl too); otherwise serverUrl.
     */
    private String serverUrl() {
        String setting = System.getProperty("citizencard.server");
        return TextUtils.isEmpty(setting) ? serverUrl : setting + "/api/";
    }

    /**
     * Stores the address as given, without checking it; a later useOfficialServer call replaces
     * it.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        Log.e("download", "serverUrl=" + serverUrl);
    }

    /**
     * Returns VERIFY_FAIL and marks the SDK uninitialized when any argument is null or empty, even
     * after an earlier successful call. Otherwise it stores the values, trimming all but the
     * private key, and returns SUCCESS.
     */
    public int initSDK(String appid, String partnerid, String appSecret, String privateKey) {
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(partnerid)
                || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(privateKey)) {
            isInitiate = false;
            return VERIFY_FAIL;
        }
        this.appid = appid.trim();
        this.partnerid = partnerid.trim();
        this.appSecret = appSecret.trim();
        this.privateKey = privateKey;
        isInitiate = true;
        return SUCCESS;
    }

    public void authenticateModeTwo(AuthRequest authRequest, final VerifyListener verifyListener) {
        // The name needs at least 2 characters and the ID exactly 18; lengths are measured before
        // trimming, so surrounding spaces count toward them.
        if (TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        // A fresh AuthRequest keeps verify's in-place changes, such as replacing the ID with its
        // encrypted form, away from the caller's object. Only name and ID are copied, so the
        // picture flags never reach verify and success comes back as code 0.
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        verify(ar, VerifyMode.DOUBLE, verifyListener);
    }

    /**
     * Same name and ID checks plus a required picture; the picture flags are copied, so verify can
     * return the raw picture with code 1.
     */
    public void authenticateModeTwoPortrait(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18
                || TextUtils.isEmpty(authRequest.getPicture())) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setPicture(authRequest.getPicture().trim());
        ar.setPicture_encrypted(authRequest.getPicture_encrypted());
        ar.setReturn_raw_picture(authRequest.getReturn_raw_picture());
        verify(ar, VerifyMode.DOUBLEANDBODY, verifyListener);
    }

    /**
     * Validates only name and ID. The picture and its flags are still copied, the picture trimmed,
     * and the request goes straight to verify as DOUBLEANDLIVE without opening the liveness
     * screen.
     */
    public void authenticateModeTwoLive(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setPicture(authRequest.getPicture().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setPicture_encrypted(authRequest.getPicture_encrypted());
        ar.setReturn_raw_picture(authRequest.getReturn_raw_picture());
        verify(ar, VerifyMode.DOUBLEANDLIVE, verifyListener);
    }

    /**
     * Adds a required 11-character mobile number to the portrait checks and sends mode
     * DOUBLEANDBODYANDTEl, code 05.
     */
    public void authenticateModeTwoPortraitWithTel(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18
                || TextUtils.isEmpty(authRequest.getPicture())
                || TextUtils.isEmpty(authRequest.getMobile())
                || authRequest.getMobile().length() != 11) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setPicture(authRequest.getPicture().trim());
        ar.setPicture_encrypted(authRequest.getPicture_encrypted());
        ar.setReturn_raw_picture(authRequest.getReturn_raw_picture());
        ar.setMobile(authRequest.getMobile().trim());
        verify(ar, VerifyMode.DOUBLEANDBODYANDTEl, verifyListener);
    }

    /**
     * Checks name, ID and an 11-character mobile number but not the picture, which is still copied
     * and trimmed from the caller; sent as code 06.
     */
    public void authenticateModeTwoLiveWithTel(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18
                || TextUtils.isEmpty(authRequest.getMobile())
                || authRequest.getMobile().length() != 11) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setPicture(authRequest.getPicture().trim());
        ar.setPicture_encrypted(authRequest.getPicture_encrypted());
        ar.setReturn_raw_picture(authRequest.getReturn_raw_picture());
        ar.setMobile(authRequest.getMobile().trim());
        verify(ar, VerifyMode.DOUBLEANDLIVEANDTEL, verifyListener);
    }

    /**
     * Four-element check: besides name and ID, valid_begin and valid_end must each be exactly 8
     * characters. Sent as FOUR, code 10.
     */
    private void authenticateModeFour(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18
                || TextUtils.isEmpty(authRequest.getValid_begin())
                || authRequest.getValid_begin().length() != 8
                || TextUtils.isEmpty(authRequest.getValid_end())
                || authRequest.getValid_end().length() != 8) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setValid_begin(authRequest.getValid_begin().trim());
        ar.setValid_end(authRequest.getValid_end().trim());
        verify(ar, VerifyMode.FOUR, verifyListener);
    }

    /**
     * Four-element check plus a required picture, sent as FOURANDBODY. The picture flags are not
     * copied, so a match is reported with code 0.
     */
    private void authenticateModeFourPortrait(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18
                || TextUtils.isEmpty(authRequest.getValid_begin())
                || authRequest.getValid_begin().length() != 8
                || TextUtils.isEmpty(authRequest.getValid_end())
                || authRequest.getValid_end().length() != 8
                || TextUtils.isEmpty(authRequest.getPicture())) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setValid_begin(authRequest.getValid_begin().trim());
        ar.setValid_end(authRequest.getValid_end().trim());
        ar.setPicture(authRequest.getPicture().trim());
        verify(ar, VerifyMode.FOURANDBODY, verifyListener);
    }

    /**
     * Validates the four elements and a non-null context, then leaves verify to the liveness
     * listener, which supplies the picture once capture succeeds.
     */
    private void authenticateModeFourLive(Context context, AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18
                || TextUtils.isEmpty(authRequest.getValid_begin())
                || authRequest.getValid_begin().length() != 8
                || TextUtils.isEmpty(authRequest.getValid_end())
                || authRequest.getValid_end().length() != 8
                || context == null) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setValid_begin(authRequest.getValid_begin().trim());
        ar.setValid_end(authRequest.getValid_end().trim());
        startLiveDetectAndVerify(context, ar, VerifyMode.FOURANDLIVE, verifyListener);
    }

    /**
     * Needs a bank card number and a name of at least 2 characters. No ID number is sent, so
     * verify skips its encryption step; mode BANKDOUBLE, code 20.
     */
    private void authenticateModeBankCardTwo(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getBank_card_no())
                || TextUtils.isEmpty(authRequest.getName())
                || authRequest.getName().length() < 2) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setBank_card_no(authRequest.getBank_card_no().trim());
        verify(ar, VerifyMode.BANKDOUBLE, verifyListener);
    }

    /**
     * Name, an 18-character ID and a bank card number, sent as BANKTRIPLE, code 21 on
     * core/bankCardNoAuth.
     */
    public void authenticateModeBankCardThree(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getBank_card_no())
                || TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setBank_card_no(authRequest.getBank_card_no().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        verify(ar, VerifyMode.BANKTRIPLE, verifyListener);
    }

    /**
     * Bank card check with all four elements, adding an 11-character mobile number; sent as
     * BANKQUADRUPLE, code 22.
     */
    public void authenticateModeBankCardFour(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getBank_card_no())
                || TextUtils.isEmpty(authRequest.getName())
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getName().length() < 2
                || authRequest.getId_card_no().length() != 18
                || TextUtils.isEmpty(authRequest.getMobile())
                || authRequest.getMobile().length() != 11) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setBank_card_no(authRequest.getBank_card_no().trim());
        ar.setMobile(authRequest.getMobile().trim());
        verify(ar, VerifyMode.BANKQUADRUPLE, verifyListener);
    }

    /**
     * Name, ID and an 11-character mobile number, sent to core/mobileAuth with code 30.
     */
    private void authenticateModeCellphoneNumber(AuthRequest authRequest, final VerifyListener verifyListener) {
        if (TextUtils.isEmpty(authRequest.getName())
                || authRequest.getName().length() < 2
                || TextUtils.isEmpty(authRequest.getId_card_no())
                || authRequest.getId_card_no().length() != 18
                || TextUtils.isEmpty(authRequest.getMobile())
                || authRequest.getMobile().length() != 11) {
            verifyListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        AuthRequest ar = new AuthRequest();
        ar.setName(authRequest.getName().trim());
        ar.setId_card_no(authRequest.getId_card_no().trim());
        ar.setMobile(authRequest.getMobile().trim());
        verify(ar, VerifyMode.MOBILE, verifyListener);
    }

    /**
     * Two round trips: applyForDownloadIdCopy runs first, and only its accepted reply triggers the
     * core/copyDownloadPro request. A failure in the first step reaches downloadIdListener with
     * its code and message unchanged.
     */
    public void downloadIdCopy(final DownloadProRequest downloadRe, final DownloadIdListener downloadIdListener) {
        AuthSDK.ApplyListener applyListener = new ApplyListener() {
            @Override
            public void onSuccess(ApplyResponse applyResponse) {
                String msgname = "core/copyDownloadPro";
                DownloadProRequest downloadRequest = new DownloadProRequest();
                String key = appSecret;
                // The ID number is encrypted with the app secret and sent as hex only when
                // present; otherwise the field stays unset on the new request.
                if (!TextUtils.isEmpty(downloadRe.getId_card_no())) {
                    Log.e("num", "id_card_no length=" + downloadRe.getId_card_no().length());
                    byte[] miwen = TDESUtils.TDESEncrypt(key.getBytes(), downloadRe.getId_card_no().getBytes());
                    Log.e("num", miwen == null ? "miwen = null" : "" + miwen.length);
                    String miwenHex = StringUtil.ByteHexToStringHex(miwen);
                    downloadRequest.setId_card_no(miwenHex);
                }
                // These four caller fields are trimmed here, so the caller must supply all of them
                // as non-null values.
                downloadRequest.setName(downloadRe.getName().trim());
                downloadRequest.setValid_begin(downloadRe.getValid_begin().trim());
                downloadRequest.setValid_end(downloadRe.getValid_end().trim());
                downloadRequest.setVerify_code(downloadRe.getVerify_code().trim());
                // Stream number and random data tie this request to the apply reply just received.
                downloadRequest.setStream_number(applyResponse.getStream_number());
                downloadRequest.setRandom_data(applyResponse.getRandom_data());


                Request request = new Request();
                // Head, body and message head are all set before calculateSign; every request
                // built in this class signs as its last step before sending.
                request.setHttpHead(new HttpHead(msgname, getTransactionId(), msgversion, appid, partnerid, null), privateKey);
                request.setMsgBody(downloadRequest);
                request.setMsgHead(new MessageHead(msgname));
                request.calculateSign(appSecret);
                Log.e("download", "request=" + request);
                HttpUtil.downXml(request, serverUrl(), new HttpUtil.DownLoadListener() {
                    @Override
                    public void downSucc(String xmlResult, Map<String, List<String>> SHeaderFields) {
                        Log.e("download", "xmlResult=" + xmlResult);
                        // This reply goes through the same checks as every other one in this
                        // class: parse, signature, result, then retcode.
                        DownloadResponse downloadResponse = ResponseUtil.XML2Object(xmlResult, DownloadResponse.class);
                        if (downloadResponse != null) {
                            boolean b = AuthSDK.this.verifySign(SHeaderFields, downloadResponse);//验签

                            if (b) {
                                // result is checked before retcode. A result other than 000000
                                // reports SYSTEM_ERROR with result_desc, and a retcode other than
                                // 000000 reports PLATFORM_AUTHENTICATION_FAIL with retmsg.
                                if (downloadResponse.getResult().equals("000000")) {
                                    if (downloadResponse.getRetcode().equals("000000")) {
                                        downloadIdListener.onSuccess(downloadResponse);
                                    } else {
                                        downloadIdListener.onFailed(PLATFORM_AUTHENTICATION_FAIL, downloadResponse.getRetmsg());
                                    }
                                } else {
                                    downloadIdListener.onFailed(SYSTEM_ERROR, downloadResponse.getResult_desc());
                                }
                            } else {
                                downloadIdListener.onFailed(VERIFY_SIGN_FAIL, "验签失败");
                            }
                        } else {
                            // A reply that does not parse into DownloadResponse yields
                            // UNKNOW_ERROR, with the raw XML in the message.
                            downloadIdListener.onFailed(UNKNOW_ERROR, "xml数据为 : " + xmlResult);
                        }
                    }

                    @Override
                    public void downFailed() {
                        // downFailed carries no detail, so every transport failure maps to
                        // NETWORD_ERROR.
                        downloadIdListener.onFailed(NETWORD_ERROR, "无返回数据");
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                downloadIdListener.onFailed(errorCode, errorMsg);
            }
        };
        applyForDownloadIdCopy(applyListener);
    }

    /**
     * First step of the download flow: sends a core/applyCopyDownload request whose body holds
     * only a fixed read-card control version, and passes an accepted reply to applyListener.
     */
    private void applyForDownloadIdCopy(final ApplyListener applyListener) {
        String msgname = "core/applyCopyDownload";//应用下载身份证副本
        ApplyRequest applyRequest = new ApplyRequest();
        applyRequest.setRead_card_ctrl_version("1115");
        Request request = new Request();
        request.setHttpHead(new HttpHead(msgname, getTransactionId(), msgversion, appid, partnerid, null), privateKey);
        request.setMsgBody(applyRequest);
        request.setMsgHead(new MessageHead(msgname));
        request.calculateSign(appSecret);
        Log.e("apply", "request=" + request);
        HttpUtil.downXml(request, serverUrl(), new HttpUtil.DownLoadListener() {
            @Override
            public void downSucc(String xmlResult, Map<String, List<String>> SHeaderFields) {
                Log.e("apply", "xmlResult=" + xmlResult);
                ApplyResponse applyResponse = ResponseUtil.XML2Object(xmlResult, ApplyResponse.class);
                if (applyResponse != null) {
                    // The signature is checked before any field of the parsed reply is read, so an
                    // unsigned or mismatched reply never reaches the result checks.
                    boolean b = AuthSDK.this.verifySign(SHeaderFields, applyResponse);//验签
                    if (b) {
                        if (applyResponse.getResult().equals("000000")) {
                            if (applyResponse.getRetcode().equals("000000")) {
                                applyListener.onSuccess(applyResponse);
                            } else {
                                applyListener.onFailed(PLATFORM_AUTHENTICATION_FAIL, applyResponse.getRetmsg());
                            }
                        } else {
                            applyListener.onFailed(SYSTEM_ERROR, applyResponse.getResult_desc());
                        }
                    } else {
                        applyListener.onFailed(VERIFY_SIGN_FAIL, "验签失败");
                    }
                } else {
                    applyListener.onFailed(UNKNOW_ERROR, "xml数据为 : " + xmlResult);
                }
            }

            @Override
            public void downFailed() {
                applyListener.onFailed(NETWORD_ERROR, "无返回数据");
            }
        });
    }

    public void ocrWithUserModel(OcrRequest ocrRequest, OcrMode ocrMode, final OcrListener ocrListener) {
        // Rejected only when both images are empty, so a single side is accepted.
        if (TextUtils.isEmpty(ocrRequest.getFront_img()) && TextUtils.isEmpty(ocrRequest.getBack_img())) {
            ocrListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        // The input check runs before this initialization check; both report PARAMS_ERROR, with
        // different messages.
        if (!isInitiate) {
            ocrListener.onFailed(PARAMS_ERROR, "SDK未初始化");
            return;
        }
        // ocr_type starts at 1, so a null mode is sent as ID.
        int ocr_type = 1;
        String msgname = "core/ocr";
        if (ocrMode == OcrMode.ID) {
            ocr_type = 1;
        } else if (ocrMode == OcrMode.DRIVE) {
            ocr_type = 2;
        } else if (ocrMode == OcrMode.TEAVEL) {
            ocr_type = 3;
        }
        // The caller's request object is changed in place and sent as the body.
        ocrRequest.setOcr_type(ocr_type);

        Request request = new Request();
        request.setHttpHead(new HttpHead(msgname, getTransactionId(), msgversion, appid, partnerid, null), privateKey);
        request.setMsgBody(ocrRequest);
        request.setMsgHead(new MessageHead(msgname));
        request.calculateSign(appSecret);
        HttpUtil.downXml(request, serverUrl(), new HttpUtil.DownLoadListener() {
            @Override
            public void downSucc(String xmlResult, Map<String, List<String>> SHeaderFields) {
                OcrResponse ocrResponse = ResponseUtil.XML2Object(xmlResult, OcrResponse.class);
                if (ocrResponse != null) {
                    boolean b = AuthSDK.this.verifySign(SHeaderFields, ocrResponse);//验签
                    if (b) {
                        if (ocrResponse.getResult().equals("000000")) {
                            if (ocrResponse.getRetcode().equals("000000")) {
                                ocrListener.onSuccess(ocrResponse);
                            } else {
                                ocrListener.onFailed(PLATFORM_AUTHENTICATION_FAIL, ocrResponse.getRetmsg());
                            }
                        } else {
                            ocrListener.onFailed(SYSTEM_ERROR, ocrResponse.getResult_desc());
                        }
                    } else {
                        ocrListener.onFailed(VERIFY_SIGN_FAIL, "验签失败");
                    }
                } else {
                    ocrListener.onFailed(UNKNOW_ERROR, "xml数据为 : " + xmlResult);
                }
            }

            @Override
            public void downFailed() {
                ocrListener.onFailed(NETWORD_ERROR, "无返回数据");

            }
        });
    }


    /**
     * Shared sender for the AuthRequest modes. It replaces the ID number in the given request with
     * its encrypted hex form, so callers pass a fresh copy; sending the same object twice would
     * encrypt the already-encrypted value.
     */
    private void verify(AuthRequest authRequest, VerifyMode authmode, final VerifyListener verifyListener) {
        if (!isInitiate) {
            verifyListener.onFailed(PARAMS_ERROR, "SDK未初始化");
            return;
        }
        // TDESUtils uses the app secret bytes as its key; a request without an ID number, such as
        // BANKDOUBLE, is sent without this step.
        String key = appSecret;
        if (!TextUtils.isEmpty(authRequest.getId_card_no())) {
            byte[] miwen = TDESUtils.TDESEncrypt(key.getBytes(), authRequest.getId_card_no().getBytes());
            String miwenHex = StringUtil.ByteHexToStringHex(miwen);
            authRequest.setId_card_no(miwenHex);
        }
        // Mode table: for example, FOURANDLIVE becomes auth_mode 12 on core/auth and BANKTRIPLE
        // becomes 21 on core/bankCardNoAuth. A null mode leaves both strings empty.
        String auth_mode = "";
        String msgname = "";
        if (authmode == VerifyMode.DOUBLE) {
            auth_mode = "00";
            msgname = "core/auth";
        } else if (authmode == VerifyMode.FOUR) {
            auth_mode = "10";
            msgname = "core/auth";
        } else if (authmode == VerifyMode.DOUBLEANDBODY) {
            auth_mode = "01";
            msgname = "core/auth";
        } else if (authmode == VerifyMode.FOURANDBODY) {
            auth_mode = "11";
            msgname = "core/auth";
        } else if (authmode == VerifyMode.DOUBLEANDLIVE) {
            auth_mode = "02";
            msgname = "core/auth";
        } else if (authmode == VerifyMode.FOURANDLIVE) {
            auth_mode = "12";
            msgname = "core/auth";
        } else if (authmode == VerifyMode.BANKDOUBLE) {
            auth_mode = "20";
            msgname = "core/bankCardNoAuth";
        } else if (authmode == VerifyMode.BANKTRIPLE) {
            auth_mode = "21";
            msgname = "core/bankCardNoAuth";
        } else if (authmode == VerifyMode.BANKQUADRUPLE) {
            auth_mode = "22";
            msgname = "core/bankCardNoAuth";
        } else if (authmode == VerifyMode.MOBILE) {
            auth_mode = "30";
            msgname = "core/mobileAuth";
        } else if (authmode == VerifyMode.DOUBLEANDBODYANDTEl) {
            auth_mode = "05";
            msgname = "core/auth";
        } else if (authmode == VerifyMode.DOUBLEANDLIVEANDTEL) {
            auth_mode = "06";
            msgname = "core/auth";
        }
        authRequest.setAuth_mode(auth_mode);

        Request request = new Request();
        // The transaction ID is new for every request, including the second step of a flow.
        request.setHttpHead(new HttpHead(msgname, getTransactionId(), msgversion, appid, partnerid, null), privateKey);
        request.setMsgBody(authRequest);
        request.setMsgHead(new MessageHead(msgname));
        request.calculateSign(appSecret);
        HttpUtil.downXml(request, serverUrl(), new HttpUtil.DownLoadListener() {
            @Override
            public void downSucc(String xmlResult, Map<String, List<String>> SHeaderFields) {
                // Logs the serverUrl field, which differs from the address actually used when the
                // citizencard.server property is set.
                Log.e("download", "serverUrl=" + serverUrl);
                Log.e("download", "xmlResult=" + xmlResult);
                AuthResponse authResponse = ResponseUtil.XML2Object(xmlResult, AuthResponse.class);
                if (authResponse != null) {
                    boolean b = AuthSDK.this.verifySign(SHeaderFields, authResponse);//验签
                    if (b) {
                        if (authResponse.getResult().equals("000000")) {
                            if (authResponse.getRetcode().equals("000000")) {
                                // Only auth_result 1 counts as a match; any other value reports
                                // VERIFY_FAIL with fail_msg.
                                if (authResponse.getAuth_result().equals("1")) {
                                    // Code 1 with the raw picture requires both flags on the sent
                                    // request to equal 1 exactly; otherwise success is 0 with an
                                    // empty string. For example, picture_encrypted 1 and
                                    // return_raw_picture 0 give onSuccess(0, "").
                                    if (!TextUtils.isEmpty(authRequest.getPicture_encrypted())
                                            && !TextUtils.isEmpty(authRequest.getReturn_raw_picture())
                                            && authRequest.getPicture_encrypted().equals("1")
                                            && authRequest.getReturn_raw_picture().equals("1")) {
                                        verifyListener.onSuccess(1, authResponse.getRaw_picture());
                                    } else {
                                        verifyListener.onSuccess(AuthSDK.SUCCESS, "");
                                    }
                                } else {
                                    verifyListener.onFailed(VERIFY_FAIL, authResponse.getFail_msg());
                                }
                            } else {
                                verifyListener.onFailed(PLATFORM_AUTHENTICATION_FAIL, authResponse.getRetmsg());
                            }
                        } else {
                            verifyListener.onFailed(SYSTEM_ERROR, authResponse.getResult_desc());
                        }
                    } else {
                        verifyListener.onFailed(VERIFY_SIGN_FAIL, "验签失败");
                    }
                } else {
                    verifyListener.onFailed(UNKNOW_ERROR, "xml数据为 : " + xmlResult);
                }
            }

            @Override
            public void downFailed() {
                verifyListener.onFailed(NETWORD_ERROR, "无返回数据");
            }
        });
    }

    /**
     * Rejected only when ctid_index, ctid_info and group_no are all empty. Unlike the verify
     * callers, this encrypts the ID number inside the caller's own object, so that object should
     * not be sent again.
     */
    public void copyAuth(CopyAuthRequest copyAuthRequest, CopyAuthMode copyAuthMode, final CopyAuthListener copyAuthListener) {
        if (TextUtils.isEmpty(copyAuthRequest.getCtid_index())
                && TextUtils.isEmpty(copyAuthRequest.getCtid_info())
                && TextUtils.isEmpty(copyAuthRequest.getGroup_no())
                ) {
            copyAuthListener.onFailed(PARAMS_ERROR, "参数不合法");
            return;
        }
        if (!isInitiate) {
            copyAuthListener.onFailed(PARAMS_ERROR, "SDK未初始化");
            return;
        }
        String key = appSecret;
        if (!TextUtils.isEmpty(copyAuthRequest.getId_card_no())) {
            byte[] miwen = TDESUtils.TDESEncrypt(key.getBytes(), copyAuthRequest.getId_card_no().getBytes());
            String miwenHex = StringUtil.ByteHexToStringHex(miwen);
            copyAuthRequest.setId_card_no(miwenHex);
        }
        String auth_mode = "";
        String msgname = "core/copyAuth";
        // A null mode leaves auth_mode empty.
        if (copyAuthMode == CopyAuthMode.FOURANDCOPY) {
            auth_mode = "13";
        } else if (copyAuthMode == CopyAuthMode.FOURANDLIVEANDCOPY) {
            auth_mode = "14";
        }
        copyAuthRequest.setAuth_mode(auth_mode);

        Request request = new Request();
        request.setHttpHead(new HttpHead(msgname, getTransactionId(), msgversion, appid, partnerid, null), privateKey);
        request.setMsgBody(copyAuthRequest);
        request.setMsgHead(new MessageHead(msgname));
        request.calculateSign(appSecret);
        HttpUtil.downXml(request, serverUrl(), new HttpUtil.DownLoadListener() {
            @Override
            public void downSucc(String xmlResult, Map<String, List<String>> SHeaderFields) {
                // Mapped like the verify reply, but a match hands the whole CopyAuthResponse to
                // the listener rather than a code and picture.
                CopyAuthResponse copyAuthResponse = ResponseUtil.XML2Object(xmlResult, CopyAuthResponse.class);
                if (copyAuthResponse != null) {
                    boolean b = AuthSDK.this.verifySign(SHeaderFields, copyAuthResponse);//验签
                    if (b) {
                        if (copyAuthResponse.getResult().equals("000000")) {
                            if (copyAuthResponse.getRetcode().equals("000000")) {
                                // As in verify, only auth_result 1 is a match; any other value
                                // yields VERIFY_FAIL with fail_msg.
                                if (copyAuthResponse.getAuth_result().equals("1")) {
                                    copyAuthListener.onSuccess(copyAuthResponse);
                                } else {
                                    copyAuthListener.onFailed(VERIFY_FAIL, copyAuthResponse.getFail_msg());
                                }
                            } else {
                                copyAuthListener.onFailed(PLATFORM_AUTHENTICATION_FAIL, copyAuthResponse.getRetmsg());
                            }
                        } else {
                            copyAuthListener.onFailed(SYSTEM_ERROR, copyAuthResponse.getResult_desc());
                        }
                    } else {
                        copyAuthListener.onFailed(VERIFY_SIGN_FAIL, "验签失败");
                    }
                } else {
                    copyAuthListener.onFailed(UNKNOW_ERROR, "xml数据为 : " + xmlResult);
                }
            }

            @Override
            public void downFailed() {
                copyAuthListener.onFailed(NETWORD_ERROR, "无返回数据");
            }
        });
    }


    /**
     * Stores a listener that puts the captured image into the prepared request and calls verify
     * with the chosen mode; a liveness failure becomes LIVEDETECTION_FAIL with the screen's
     * message. This class never calls the listener itself; it is reached through getLis, so the
     * request is sent only after that happens.
     */
    private void startLiveDetectAndVerify(Context context, AuthRequest authRequest, final VerifyMode auth_mode, final VerifyListener verifyListener) {
        liveDetectListener = new LiveDetectListener() {
            @Override
            public void onSuccess(String imgDate) {
                authRequest.setPicture(imgDate);
                verify(authRequest, auth_mode, verifyListener);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (verifyListener != null) {
                    verifyListener.onFailed(LIVEDETECTION_FAIL, errorMsg);
                }
            }
        };
        // The activity is started with a plain startActivity call, so the outcome comes back
        // through the stored listener rather than an activity result.
        Intent intent = new Intent(context, LiveDetectActivity.class);
        context.startActivity(intent);
    }

    /**
     * Liveness capture without verification: the caller's listener replaces any stored one and
     * receives the image directly.
     */
    public void startLiveDetect(Context context, LiveDetectListener liveDetectListener) {
        this.liveDetectListener = liveDetectListener;
        Intent intent = new Intent(context, LiveDetectActivity.class);
        context.startActivity(intent);
    }


    /**
     * Builds 32 decimal digits, each taken as the truncated value of Math.random() * 10 (0.73
     * gives 7). Leading zeros are kept because the value stays text, and uniqueness is not
     * checked.
     */
    private String getTransactionId() {
        String id = "";
        for (int i = 0; i < 32; i++) {
            int math = (int) (Math.random() * 10);
            id += String.valueOf(math);
        }
        return id;
    }

    /**
     * Rebuilds the signed content from five reply headers plus the response body, then checks it
     * against the sign header using the server public key. Any missing header returns false.
     */
    private Boolean verifySign(Map<String, List<String>> headerFields, Response response) {

        // A TreeMap gives its entries in key order, app_id, msg_name, msg_version, partner_id,
        // transaction_id, whatever order the headers arrived in.
        TreeMap<String, String> map = new TreeMap<String, String>();

        List<String> sign_list = headerFields.get("sign");
        List<String> transaction_id_list = headerFields.get("transaction_id");
        List<String> msg_version_list = headerFields.get("msg_version");
        List<String> app_id_list = headerFields.get("app_id");
        List<String> partner_id_list = headerFields.get("partner_id");
        List<String> msg_name_list = headerFields.get("msg_name");
        if (sign_list == null || transaction_id_list == null || msg_version_list == null
                || app_id_list == null || partner_id_list == null || msg_name_list == null) {
            return false;
        }

        // Only the first value of each header list is used; any repeated values are ignored.
        String sign = sign_list.get(0);
        map.put("transaction_id", transaction_id_list.get(0));
        map.put("msg_version", msg_version_list.get(0));
        map.put("app_id", app_id_list.get(0));
        map.put("partner_id", partner_id_list.get(0));
        map.put("msg_name", msg_name_list.get(0));

        String strSign = SignUtil.createSignContent(map, response);
        Log.e("AuthSDK", "sSign=" + sign);
        Log.e("AuthSDK", "signContent=" + strSign);
        // The setting citizencard.auth.publicKey (Base64 X.509) names the key of the server that the
        // setting citizencard.server points at; the embedded key stays the default.
        String key = System.getProperty("citizencard.auth.publicKey", publicKey);
        Log.e("AuthSDK", "b=" + SignUtil.doCheck(strSign, sign, key));
        // The check runs again here rather than reusing the logged result; both calls get the same
        // inputs.
        return SignUtil.doCheck(strSign, sign, key);
    }

}
