/*
 * Produces hex digests of strings, and random identifiers derived from them. generateUniqueId
 * joins a random UUID, a fixed suffix and the current time, then hashes the result with
 * hashString, which encodes the digest bytes through toHexString.
 */
package app.util;

import android.text.TextUtils;

import app.text.StringDecoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UuidHasher {
    private static final String hexDigits = StringDecoder.decode("", "");

    /**
     * The 0x0f masks keep each index within 0 to 15. For byte -1 the shift sign-extends, yet the
     * mask still gives index 15 for both digits. The high nibble is written first.
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        sb.append(hexDigits.charAt((b >> 4) & 0x0f));
        sb.append(hexDigits.charAt(b & 0x0f));
    }

    public static String toHexString(byte[] bb) {
        if (bb == null) {
            return "";
        }
        // Two characters per byte, so a 16-byte digest gives a 32-character string.
        StringBuffer ret = new StringBuffer(bb.length * 2);
        for (int i = 0; i < bb.length; i++) {
            appendHexByte(ret, bb[i]);
        }
        return ret.toString();
    }


    /**
     * Null input and an unavailable algorithm both return an empty string; the bytes use the
     * platform default charset.
     */
    public static String hashString(String message) {
        if(message == null) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode("", ""));
            digest.update(message.getBytes(), 0, message.getBytes().length);
            byte[] hash = digest.digest();
            return toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Any exception leaves the result empty.
     */
    public static String generateUniqueId() {
        String uniqueString = "";
        try {
            String uniqueID = UUID.randomUUID().toString();
            if(!TextUtils.isEmpty(uniqueID)) {
                uniqueID = uniqueID.replaceAll(StringDecoder.decode("", "") , "");
            }
              uniqueID += StringDecoder.decode("", "");
              uniqueID += System.currentTimeMillis();
              uniqueString = hashString(uniqueID);
        }
        catch (Exception exeption) {
                exeption.printStackTrace();
        }
        return uniqueString;


    }
}
