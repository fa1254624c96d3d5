/*
 * Turns a payment reply in XML into an OrderInfo by walking the document with Android's pull
 * parser. The text of each recognised element is passed to the matching setter, and other elements
 * are skipped. Any exception, including one from a null or malformed input, makes the method
 * return null instead of a partly filled object.
 */
package wap.paysdk.util;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

import wap.paysdk.JPay;
import wap.paysdk.bean.OrderInfo;

/**
 * 解析XML
 */
public class ParseXmlUtil {

    public static OrderInfo parseOrderInfo(String xml) {
        XmlPullParser pullParser = Xml.newPullParser();
        OrderInfo orderInfo = null;
        try {
            // Encoding to UTF-8 bytes and declaring UTF-8 keep the parser's decoding in line with
            // the string. A null xml throws here and ends in the catch.
            pullParser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");

            // Right after setInput the event is START_DOCUMENT, so the object below is created
            // before any tag is seen.
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        orderInfo = new OrderInfo();
                        break;
                    case XmlPullParser.START_TAG:

                        // nextText reads the element's text and moves to its end tag. If a name
                        // appears twice, the setter is called again with the later text. Some tag
                        // names map to differently named fields: respCode to resultCode, respDesc
                        // to resultMessage and package to packageValue.
                        if ("result".equals(pullParser.getName())) {
                            orderInfo.setResult(pullParser.nextText());
                        } else if ("resultdesc".equals(pullParser.getName())) {
                            orderInfo.setResultdesc(pullParser.nextText());
                        } else if ("respCode".equals(pullParser.getName())) {
                            orderInfo.setResultCode(pullParser.nextText());
                        } else if ("payChannel".equals(pullParser.getName())) {
                            orderInfo.setPayChannel(pullParser.nextText());
                        } else if ("aliMessage".equals(pullParser.getName())) {
                            orderInfo.setAliMessage(pullParser.nextText());
                        } else if ("appid".equals(pullParser.getName())) {
                            orderInfo.setAppid(pullParser.nextText());
                        } else if ("partnerid".equals(pullParser.getName())) {
                            orderInfo.setPartnerid(pullParser.nextText());
                        } else if ("package".equals(pullParser.getName())) {
                            orderInfo.setPackageValue(pullParser.nextText());
                        } else if ("noncestr".equals(pullParser.getName())) {
                            orderInfo.setNoncestr(pullParser.nextText());
                        } else if ("timestamp".equals(pullParser.getName())) {
                            orderInfo.setTimestamp(pullParser.nextText());
                        } else if ("respDesc".equals(pullParser.getName())) {
                            orderInfo.setResultMessage(pullParser.nextText());
                        } else if ("sign".equals(pullParser.getName())) {
                            orderInfo.setSign(pullParser.nextText());
                        } else if ("prepayid".equals(pullParser.getName())) {
                            orderInfo.setPrepayId(pullParser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                event = pullParser.next(); // 获取下一个事件类型。
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Logging is gated by the SDK-wide flag, while the stack trace prints regardless.
            if (JPay.isNeedLogs) {
                Log.e("TAG", e.toString());
            }
            orderInfo = null;
        }
        return orderInfo;
    }

}
