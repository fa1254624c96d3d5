/*
 * Decides which reflected fields serialization and signing skip: compiler-synthetic fields and any
 * field named serialVersionUID.
 */
package valrevia.com.authsdk.request;

import java.lang.reflect.Field;

/**
 * <p>
 * 反射拼接报文时需要跳过的字段过滤
 * </p>
 * <p>
 * 跳过编译器生成的字段和serialVersionUID
 * </p>
 */

public class ReflectFilter {

    public static boolean ignoreField(Field field) {
        return field.isSynthetic() || field.getName().equals("serialVersionUID");
    }
}
