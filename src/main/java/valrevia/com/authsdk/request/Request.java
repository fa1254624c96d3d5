/*
 * Assembles one XML request from a message head and body, and signs it into an HTTP head. Callers
 * set all three parts, passing the private key alongside the HTTP head, then call calculateSign.
 * It gathers every set field of the HTTP head, body and message head into a sorted map, joins them
 * as key=value&..., and stores the signature through httpHead.setSign. getPostString wraps only
 * head and body in root; the HTTP head never appears in that XML.
 */
package valrevia.com.authsdk.request;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.TreeMap;

import valrevia.com.authsdk.utils.SignUtil;

/**
 * <p>
 * 通信报文实体类
 * </p>
 * <p>
 * 包含消息头，消息体，http头
 * 实现上传骨架方法getPostString()
 *
 */

public class Request {

    private HttpHead httpHead;
    private MessageHead msgHead;
    private MessageBody msgBody;
    /**
     * Set only through setHttpHead; the three-argument constructor leaves it null.
     */
    private  String privateKey;


    public Request(){

    }


	public Request(HttpHead httpHead, MessageHead msgHead, MessageBody msgBody) {
        this.httpHead = httpHead;
        this.msgHead = msgHead;
        this.msgBody = msgBody;
    }

    public HttpHead getHttpHead() {
        return httpHead;
    }

    public void setHttpHead(HttpHead httpHead, String privateKey) {
        this.httpHead = httpHead;
        this.privateKey = privateKey;
    }

    public MessageHead getMsgHead() {
        return msgHead;
    }

    public void setMsgHead(MessageHead msgHead) {
        this.msgHead = msgHead;
    }

    public MessageBody getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(MessageBody msgBody) {
        this.msgBody = msgBody;
    }
    // 拼接成通信的xml字符串
    public String getPostString() {
        // Any missing part yields an empty string rather than partial XML.
        if ((httpHead == null) || (msgHead == null) || (msgBody == null)) {
            return "";
        }
        String requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
                + msgHead.getPostString()
                + msgBody.getPostString()
                + "</root>";
        return requestXml;
    }

    public void calculateSign(String appSecrete) {

        // TreeMap keeps keys in ascending string order, so the signing string does not depend on
        // reflection order. Fields sharing a lowercase name overwrite one another, and later loops
        // win: message head over body over HTTP head.
        TreeMap<String,String> map = new TreeMap<>();

        Field[] fieldHeadArray = httpHead.getClass().getDeclaredFields();
        for (int i = 0; i < fieldHeadArray.length; i++) {
            Field f = fieldHeadArray[i];
            f.setAccessible(true);// 设置可靠的可访问（如果该对象所对应的类已经与安全管理器交涉过）
            String value = null;
            try {
                value = String.valueOf(f.get(httpHead));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(value) || value.equals("null")) {
                continue;
            }
            if (!ReflectFilter.ignoreField(f)) {
               map.put(f.getName().toLowerCase(), value);
            }
        }


        // Body fields are filtered the same way as in MessageBody.getPostString, so the signed
        // values match what is sent.
        Field[] fieldBodyArray = msgBody.getClass().getDeclaredFields();
        for (int i = 0; i < fieldBodyArray.length; i++) {
            Field f = fieldBodyArray[i];
            f.setAccessible(true);// 设置可靠的可访问（如果该对象所对应的类已经与安全管理器交涉过）
            String value = null;
            try {
                value = String.valueOf(f.get(msgBody));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(value) || value.equals("null")) {
                continue;
            }
            if (!ReflectFilter.ignoreField(f)) {
              map.put(f.getName().toLowerCase(), value);
            }
        }

        Field[] fieldMsgHeadArray = msgHead.getClass().getDeclaredFields();
        for (int i = 0; i < fieldMsgHeadArray.length; i++) {
            Field f = fieldMsgHeadArray[i];
            f.setAccessible(true);
            String value = null;
            try {
                value = String.valueOf(f.get(msgHead));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(value) || value.equals("null")) {
                continue;
            }
            if (!ReflectFilter.ignoreField(f)) {
                map.put(f.getName().toLowerCase(), value);
            }
        }

        // 按字段名排序拼接 key=value&... 作为待签名串
        StringBuilder stringSign = new StringBuilder();
        // Example: pairs msg_name=apply, auth_mode=J and uid=7 build
        // auth_mode=J&msg_name=apply&uid=7& before the trailing ampersand is cut below.
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            stringSign.append(key+"=");
            stringSign.append(map.get(key)+"&");
        }
        String stringSignTemp = stringSign.substring(0, stringSign.length()-1).toString();

        // Signs with the privateKey stored by setHttpHead and writes the result back into the HTTP
        // head, where getHttpHead exposes it.
        httpHead.setSign(SignUtil.sign(stringSignTemp, privateKey));
    }
}
