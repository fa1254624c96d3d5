/*
 * Base for request bodies: subclasses declare string fields, and getPostString serializes them by
 * reflection into a body element with one child per set field, named after the field in lowercase.
 */
package valrevia.com.authsdk.request;

import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * <p>
 * 消息体
 * </p>
 * <p>
 * 继承该类，根据实际业务自己定义属性变量
 * </p>
 */

public  abstract class MessageBody {

    public MessageBody() {

    }

    public String getPostString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<body>");
        // getDeclaredFields on the runtime class sees only the subclass's own fields, not any
        // inherited from an intermediate parent.
        Field[] fieldArray = this.getClass().getDeclaredFields();
        for (int i = 0; i < fieldArray.length; i++) {
            Field f = fieldArray[i];
            //设置可靠的可访问（如果该对象所对应的类已经与安全管理器交涉过）
            f.setAccessible(true);
            String value = null;
            try {
                value = String.valueOf(f.get(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // String.valueOf turns a null field into the text null, so uid = null and uid = "" are
            // both skipped.
            if (TextUtils.isEmpty(value) || value.equals("null")) {
                continue;
            }
            if (!ReflectFilter.ignoreField(f)) {
                builder.append("<"+f.getName().toLowerCase()+ ">");
                builder.append(value);
                builder.append("</"+f.getName().toLowerCase()+ ">");
            }
        }
        builder.append("</body>");

        return builder.toString();
    }

}
