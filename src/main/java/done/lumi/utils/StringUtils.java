/*
 * Computes a SHA-1 digest of a string's UTF-8 bytes and renders it as lowercase hexadecimal, two
 * digits per byte.
 */
package done.lumi.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    public static String sha1Hash2(final String toHash) {
        try {
            MessageDigest hash = MessageDigest.getInstance("SHA1");
            hash.reset();
            hash.update(toHash.getBytes("UTF-8"));
            return toHexString(hash.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException("sha1Hash() failed due to lack of platform support", e);
        }
    }

    /**
     * Transform an array of bytes to a string, containing 2-digits hexadecimal numbers.
     *
     * @param bytes the bytes to convert
     */
    public static String toHexString(byte[] bytes) {
        String str = "";

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps a negative byte into 0..255, and adding 0x100 forces three
            // hex digits, so substring(1) keeps the leading zero: 0x0a becomes "10a", then "0a".
            str += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
        }

        return str;
    }
}
