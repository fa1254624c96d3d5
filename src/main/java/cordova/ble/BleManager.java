/*
 * Cordova plugin that maps JavaScript action names to calls on the app's shared MyApplication
 * state: connecting, sending a list of hex APDUs, reporting connection status, returning user
 * fields, or opening PayActivity with payment parameters. Most actions answer through
 * callbackContext at once; sendApduArray runs on a new thread and posts its result back through
 * mHandler.
 */
package cordova.ble;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.captainjacksparrow.util.BytesUtil;
import com.captainjacksparrow.util.StringUtil;
import com.valrevia.ec.citizencard.app.MyApplication;

import cordova.PayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleManager extends CordovaPlugin {

    private final String TAG = "BleManager";

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.e(TAG,action);
        switch (action){
            // Starts the connection and sends no callback result.
            case "connectBLE":
                MyApplication.mValreviaSim.connect();
                break;
            case "sendApduArray":
                // A new thread is used so the sequence of wirteSync calls happens outside
                // execute's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String lastApdu = "";
                        String rapdu = "";
                        int sum = 0;
                        byte[] rapduByte;
                        // Commands are sent in order and sum counts each one sent. The first
                        // response for which isEndOf9000 is false stops the loop and records that
                        // command and response; otherwise the last pair is recorded. For example,
                        // with 3 commands where the second fails, sum is 2 and lastApdu is the
                        // second. An empty array yields sum 0 and both fields as empty strings.
                        for (int i =0;i<args.length();i++){
                            String apdu = null;
                            try {
                                apdu=args.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG,"send APDU is "+apdu);
                            rapduByte=MyApplication.mValreviaSim.wirteSync(StringUtil.hex2byte(apdu));
                            Log.e(TAG,"rec RAPDU is "+(rapduByte==null?"null":StringUtil.ByteHexToStringHex(rapduByte)));
                            sum++;
                            if (!BytesUtil.isEndOf9000(rapduByte)){
                                lastApdu=apdu;
                                rapdu = StringUtil.ByteHexToStringHex(rapduByte);
                                break;
                            } else {
                                if(i==args.length()-1){
                                    lastApdu=apdu;
                                    rapdu = StringUtil.ByteHexToStringHex(rapduByte);
                                }
                            }
                        }
                        final JSONObject rt =new JSONObject();
                        try {
                            rt.put("sum",sum);
                            // org.json's put drops a key given a null value, so a null is replaced
                            // with the text "null" to keep lastRApdu in the result.
                            if(rapdu==null){
                                rapdu="null";
                            }
                            rt.put("lastApdu",lastApdu);
                            rt.put("lastRApdu",rapdu);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG,"callback data "+rt.toString());
                        // The result is delivered on the thread whose looper mHandler was bound to
                        // when the plugin was created.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callbackContext.success(rt);
                            }
                        });
                    }
                }).start();
                break;
            case "bleConnectStatus":
                // Reports the shared connection flag as the integer 1 or 0.
                callbackContext.success(MyApplication.isConnect?1:0);
                break;
            case "getUserInfo":
                if (MyApplication.mUserInfo!=null){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile",MyApplication.mUserInfo.getMobile());
                    jsonObject.put("seid",MyApplication.mUserInfo.getCard_seid());
                    jsonObject.put("uid",MyApplication.mUserInfo.getUid());
                    jsonObject.put("token",MyApplication.mUserInfo.getToken());
                    callbackContext.success(jsonObject);
                }else {
                    callbackContext.error("无用户信息");
                }
                break;
            case "getMobile":
                if (MyApplication.mUserInfo!=null){
                    callbackContext.success(MyApplication.mUserInfo.getMobile());
                }else {
                    callbackContext.error("无用户信息");
                }
                break;
            case "starrypay":
                // getString throws JSONException when no first argument is given, and that
                // exception propagates out of execute.
                String params = args.getString(0);
                Log.e(TAG,"parmas is "+params);
                // The callback is passed to PayActivity through a static setter before launch, so
                // the payment result is returned from that activity rather than here.
                PayActivity.setCallbackContext(callbackContext);
                Intent intent = new Intent(webView.getContext(), PayActivity.class);
                intent.putExtra("payParams",params);
                webView.getContext().startActivity(intent);
                break;
        }
        // True is returned for every action, including unknown ones, which then get no callback at
        // all.
        return true;
    }

    /**
     * A Handler created with no arguments binds to the looper of the thread that constructs the
     * plugin.
     */
    private Handler mHandler = new Handler();
}
