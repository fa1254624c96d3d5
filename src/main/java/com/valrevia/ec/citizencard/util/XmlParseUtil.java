/*
 * Turns a flat XML reply into an instance of the given class by reflection. Nothing is created
 * until a body start tag appears. After that, each start tag whose name matches a field declared
 * on the class has its text converted to the field's type and assigned. Exceptions outside the
 * per-field handling, such as null input or a class that can't be instantiated, make the result
 * null.
 */
package com.valrevia.ec.citizencard.util;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;

public class XmlParseUtil {
    /**
     * 泛型解析：body 之后的标签按字段名反射赋值，出错时返回null
     */
    public static <T> T parseXml(String result, Class<T> cls) {

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        T t = null;

        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes("UTF-8")),
                    "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // This runs before the body check, so the body tag itself is never looked
                        // up as a field and any tag before body is ignored.
                        if (t != null) {
                            try {
                                // getDeclaredField does not find inherited fields and throws
                                // NoSuchFieldException for a tag with no matching field. The inner
                                // catch logs it and parsing goes on with the next tag.
                                Field field = cls.getDeclaredField(parser.getName());
                                if (field != null) {
                                    field.setAccessible(true);
                                    // The type is matched by substring of its simple name, in
                                    // order: String, int, boolean, float, double, long. A field of
                                    // type Integer contains none of these, because of the capital
                                    // I, so it stays unset and its text is not consumed.
                                    String typeName = field.getType().getSimpleName();
                                    if (typeName.contains("String")) {
                                        field.set(t, parser.nextText());
                                    } else if (typeName.contains("int")) {
                                        // Non-numeric text throws NumberFormatException; the inner
                                        // catch handles it and the field keeps its default.
                                        field.set(t, Integer.valueOf(parser.nextText()));
                                    } else if (typeName.contains("boolean")) {
                                        field.set(t, Boolean.valueOf(parser.nextText()));
                                    } else if (typeName.contains("float")) {
                                        field.set(t, Float.valueOf(parser.nextText()));
                                    } else if (typeName.contains("double")) {
                                        field.set(t, Double.valueOf(parser.nextText()));
                                    } else if (typeName.contains("long")) {
                                        field.set(t, Long.valueOf(parser.nextText()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Each body start tag creates a new instance, so only the fields after the
                        // last body tag are kept.
                        if ("body".equals(parser.getName())) {
                            t = cls.newInstance();
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }

        return t;
    }
}
