/*
 * Builds an object from an XML response string by copying element text into fields of the same
 * name through reflection. XML2Object first flattens the whole document into a tag-name-to-text
 * map with getXMLMap, then fills the fields declared on Response and on the requested subclass
 * from that map. parseXml walks the parser events itself, creating the bean at a body element and
 * converting the text of each later element to the matching field's type.
 */
package valrevia.com.authsdk.response;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResponseUtil {

    /**
     * Keys each text on the name of the last opened tag, so nesting is lost and a repeated tag
     * keeps only its last text: for <a><b>1</b><b>2</b></a> the entry for b ends as "2".
     */
    private static Map<String, String> getXMLMap(String response) {
        Map<String, String> map = new HashMap<>();
        XmlPullParserFactory pullParserFactory = null;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        pullParserFactory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = null;
        try {
            xmlPullParser = pullParserFactory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try {
            xmlPullParser.setInput(new StringReader(response));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        String key = "";
        int eventType = -1;
        try {
            eventType = xmlPullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                key = xmlPullParser.getName();
            }
            if (eventType == XmlPullParser.END_TAG) {
                // Clearing the key sends text after a closing tag, such as indentation, to the ""
                // entry instead of the previous element; whitespace between an opening tag and its
                // first child still lands under the parent tag.
                key = "";
            }
            if (eventType == XmlPullParser.TEXT) {
                map.put(key, xmlPullParser.getText());
            }
            try {
                eventType = xmlPullParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // A parse or read error stops the walk, and the entries gathered so far are
                // returned.
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return map;
    }

    /**
     * Returns null for a null or empty response, or when clz cannot be built through its
     * no-argument constructor.
     */
    public static <T extends Response> T XML2Object(String response,
                                                    Class<T> clz) {
        T clz_instance;
        if (TextUtils.isEmpty(response)) {
            clz_instance = null;
        } else {
            try {
                clz_instance = clz.newInstance();
            } catch (Exception e) {
                Log.e("RESPONSEUTIL", "create instance fail " + e.toString());
                return null;
            }
            Map<String, String> map = getXMLMap(response);
            // getDeclaredFields leaves out inherited fields, so the fields of Response get their
            // own pass before those of the subclass.
            Field[] fs = Response.class.getDeclaredFields();
            for (int i = 0; i < fs.length; i++) {
                Field f = fs[i];
                f.setAccessible(true);
                try {
                    // The lookup uses the lower-cased field name, so a field retCode reads the tag
                    // retcode; a missing tag yields null, which cannot be set on a primitive
                    // field, and that error is only printed.
                    f.set(clz_instance, map.get(f.getName().toLowerCase()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fs = clz.getDeclaredFields();
            for (int i = 0; i < fs.length; i++) {
                Field f = fs[i];
                f.setAccessible(true);
                try {
                    f.set(clz_instance, map.get(f.getName().toLowerCase()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return clz_instance;
    }

    /**
     * Matches fields of clz by exact tag name, and only after an element named body. Returns null
     * when no body element appears or on any parse error.
     */
    public static <T> T parseXml(String xmlResult, Class<T> clz) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            // 设置xml文档的输入
            xmlPullParser.setInput(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")), "UTF-8");
            // 获取到事件类型
            int eventType = xmlPullParser.getEventType();
            T bean = null;
            // 如果不是到document的尾部就进行循环
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // This check comes before the body test, so the body tag itself is never
                        // looked up as a field; a later body element replaces the bean with a
                        // fresh instance.
                        if (bean != null) {
                            try {
                                // getDeclaredField throws for a tag with no such field, and the
                                // catch skips that element.
                                Field field = clz.getDeclaredField(xmlPullParser.getName());
                                if (field != null) {
                                    // 更改为私有变量的可访问性
                                    field.setAccessible(true);
                                    // The type is matched by substring of its simple name: String
                                    // and the primitives int, boolean, float, double and long are
                                    // converted, while wrappers such as Integer match none of
                                    // these lowercase tests. nextText moves the parser to the
                                    // element's end tag.
                                    String type = field.getType().getSimpleName();
                                    if (type.contains("String")) {
                                        field.set(bean, xmlPullParser.nextText());
                                    } else if (type.contains("int")) {
                                        field.set(bean, Integer.valueOf(xmlPullParser.nextText()));
                                    } else if (type.contains("boolean")) {
                                        field.set(bean, Boolean.valueOf(xmlPullParser.nextText()));
                                    } else if (type.contains("float")) {
                                        field.set(bean, Float.valueOf(xmlPullParser.nextText()));
                                    } else if (type.contains("double")) {
                                        field.set(bean, Double.valueOf(xmlPullParser.nextText()));
                                    } else if (type.contains("long")) {
                                        field.set(bean, Long.valueOf(xmlPullParser.nextText()));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if ("body".equals(xmlPullParser.getName())) {
                            bean = clz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
