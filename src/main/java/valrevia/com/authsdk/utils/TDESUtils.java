/*
 * Encrypts one value with a key cut or padded to 24 bytes.
 */
package valrevia.com.authsdk.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加密。密钥取 appSecret 的字节，不足 24 字节以 0 补齐，超出截断。
 * 服务端用同一 appSecret 解密身份证号。
 */
public class TDESUtils {

    /**
     * @return 密文，出错时为 null
     */
    public static byte[] TDESEncrypt(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 24), "DESede"));
            // PKCS5 padding rounds the output up to the next multiple of 8: an 18-byte input gives
            // 24 bytes, and a 16-byte input also gives 24.
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.e("TDESUtils", "TDESEncrypt failed: " + e);
            // A null key or null data also ends here.
            return null;
        }
    }
}
