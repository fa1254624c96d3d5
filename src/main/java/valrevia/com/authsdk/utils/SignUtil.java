/*
 * Signs outgoing content and checks signed answers. createSignContent turns the header map and a
 * Response's non-empty fields into one sorted string, which sign or doCheck then runs through RSA
 * with a base64 key.
 */
package valrevia.com.authsdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import valrevia.com.authsdk.request.ReflectFilter;
import valrevia.com.authsdk.response.Response;

/**
 * RSA 签名与验签（SHA1WithRSA，签名值 base64）。
 * 待签名串：键按字典序排列的 key=value，以 & 连接，空值不参与。
 */
public class SignUtil {

    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * @param privateKey PKCS#8 私钥的 base64
     * @return 签名的 base64，私钥无效时为 null
     */
    public static String sign(String content, String privateKey) {
        try {
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes)));
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature free of line breaks, as a header value needs.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("SignUtil", "sign failed: " + e);
            // Any failure, including a bad key, bad base64 or null content, is logged and gives
            // null, which callers must check for.
            return null;
        }
    }

    /**
     * @param publicKey X.509 公钥的 base64
     * @return 签名与内容相符
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes)));
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e("SignUtil", "doCheck failed: " + e);
            // false covers both a mismatch and any error, such as an unreadable key, and does not
            // tell them apart.
            return false;
        }
    }

    /**
     * 应答的待签名串：http 头的各项加上应答的非空字段（Response 与其子类声明的字段，小写名）。
     */
    public static String createSignContent(TreeMap<String, String> map, Response response) {
        // The caller's map is copied, so it is left unchanged.
        TreeMap<String, String> all = new TreeMap<>(map);
        // getDeclaredFields sees only one class, hence two passes: Response's own fields first,
        // then the subclass's; for a plain Response both passes read the same fields.
        putFields(all, Response.class, response);
        putFields(all, response.getClass(), response);
        // Example: headers {msg_name=x, app_id=a} and an answer with result "000000" and retcode
        // "0" give app_id=a&msg_name=x&result=000000&retcode=0; header entries stay as given, even
        // when empty.
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return content.toString();
    }

    private static void putFields(TreeMap<String, String> map, Class<?> clz, Response response) {
        for (Field f : clz.getDeclaredFields()) {
            if (ReflectFilter.ignoreField(f)) {
                continue;
            }
            f.setAccessible(true);
            try {
                Object value = f.get(response);
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    map.put(f.getName().toLowerCase(), value.toString());
                }
            } catch (IllegalAccessException e) {
                LogUtil.e("SignUtil", "field " + f.getName() + ": " + e);
            }
        }
    }
}
