/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lower-case hex characters.
 */
package com.captainjacksparrow.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** The MD5 digest of the string's bytes in the given charset, as lower-case hex. */
    public static String MD5(String s, String charsetName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(charsetName));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xFF turns the signed byte into 0..255, and %02x pads it to two
                // digits: byte -1 gives "ff", byte 10 gives "0a".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // An unknown charset name ends up here, rethrown as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
