package app.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the ids that go into a feedback mail: the UTF-8 bytes of the text, each XOR-ed with the
 * key's characters in turn, as Base64 (one line). The same key gives the text back from the mail.
 */
public final class ConfigGate {

    private ConfigGate() {
    }

    public static String encode(String text, char[] key) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key[i % key.length]);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
