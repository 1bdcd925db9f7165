package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte-level digests; the hex and Base64 forms live in HashUtils and Base64Utils.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * The MD5 digest of the data, 16 bytes.
     */
    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
