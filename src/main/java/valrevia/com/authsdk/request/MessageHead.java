/*
 * Message header carrying the interface name. Its set fields are serialized by reflection into
 * bare lowercase-named elements, with no wrapping element of its own. Request.getPostString places
 * the result ahead of the body inside root.
 */
package valrevia.com.authsdk.request;

import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * <p>
 * 消息头
 * </p>
 */

public class MessageHead {
    //接口的名字
    private String msg_name;

    public MessageHead() {

    }

    public MessageHead(String msgName) {
        this.msg_name = msgName;
    }

    public String getMsg_name() {
        return msg_name;
    }

    public void setMsg_name(String msg_name) {
        this.msg_name = msg_name;
    }

    public String getPostString() {
        StringBuilder builder = new StringBuilder();

        // For a subclass, only fields it declares itself are emitted; msg_name, declared here,
        // would then be left out.
        Field[] fieldArray = this.getClass().getDeclaredFields();
        for (int i = 0; i < fieldArray.length; i++) {
            Field f = fieldArray[i];
            f.setAccessible(true);// 设置可靠的可访问（如果该对象所对应的类已经与安全管理器交涉过）
            String value = null;
            try {
                value = String.valueOf(f.get(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: new MessageHead("apply") yields <msg_name>apply</msg_name>, while a null
            // msg_name yields an empty string.
            if (TextUtils.isEmpty(value) || value.equals("null")) {
                continue;
            }
            if (!ReflectFilter.ignoreField(f)) {
                builder.append("<"+f.getName().toLowerCase()+ ">");
                builder.append(value);
                builder.append("</"+f.getName().toLowerCase()+ ">");
            }
        }

        return builder.toString();
    }

}
