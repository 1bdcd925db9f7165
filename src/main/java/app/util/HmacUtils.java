/*
 * Computes HMAC-SHA1 of a message under a key whose UTF-8 bytes form the secret, returning the
 * digest as lowercase hex or, through Base64Utils, as Base64 text. The two hex variants pass any
 * failure to the caller, while hmacSha1Encoded swallows it and returns null. bytesToHex turns the
 * 20-byte digest into 40 characters. Each method first offers its arguments to the dispatcher hook
 * and returns the hook's result when supported.
 */
package app.util;

import app.patch.ChangeHolder;
import app.patch.ChangeDispatcher;
import app.patch.DispatchResult;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 *
 */
public final class HmacUtils {
    // Hook through which a patch can take over the static methods of this class.
    public static ChangeHolder dispatcher;
    /**
     * JCA algorithm name, used both for the key spec and for Mac.getInstance.
     */
    private static final String ALGORITHM = "HmacSHA1";
    private static final String ENCODING = "UTF-8";

    /**
     * Both message and key are encoded as UTF-8; exceptions from encoding, algorithm lookup or key
     * setup reach the caller.
     */
    public static String hmacSha1Hex(String message, String key) throws Exception {
        Object[] args = new Object[]{message, key};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, HmacUtils.dispatcher, true, 1764, new Class[]{String.class, String.class}, String.class);
        if (dispatchResult.supported)
            return (String) dispatchResult.result;

        byte[] bytesKey = key.getBytes(ENCODING);
        SecretKeySpec secretKey = new SecretKeySpec(bytesKey, ALGORITHM);
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(secretKey);
        byte[] digest = mac.doFinal(message.getBytes(ENCODING));

        return bytesToHex(digest).toString();
    }

    /**
     * Same as hmacSha1Hex, but the message is taken as raw bytes, with no encoding step.
     */
    public static String hmacSha1HexBytes(byte[] messageData, String key) throws Exception {
        Object[] args = new Object[]{messageData, key};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, HmacUtils.dispatcher, true, 1765, new Class[]{byte[].class, String.class}, String.class);
        if (dispatchResult.supported)
            return (String) dispatchResult.result;

        byte[] bytesKey = key.getBytes(ENCODING);
        SecretKeySpec secretKey = new SecretKeySpec(bytesKey, ALGORITHM);
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(secretKey);
        byte[] digest = mac.doFinal(messageData);

        return bytesToHex(digest).toString();
    }

    /**
     * Two lowercase hex digits per byte, in order; %02x on a Byte adds 256 to negative values, so
     * -1 gives ff and 10 gives 0a. null data returns null.
     */
    public static StringBuilder bytesToHex(byte[] data) {
        Object[] args = new Object[]{data};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, HmacUtils.dispatcher, true, 1766, new Class[]{byte[].class}, StringBuilder.class);
        if (dispatchResult.supported)
            return (StringBuilder) dispatchResult.result;

        if (data == null) {
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        for (byte b : data) {
            buffer.append(String.format("%02x", b));
        }

        return buffer;
    }

    /**
     * Any exception is swallowed and yields null instead of being thrown.
     */
    public static String hmacSha1Encoded(byte[] messageData, String key) {
        Object[] args = new Object[]{messageData, key};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, HmacUtils.dispatcher, true, 1767, new Class[]{byte[].class, String.class}, String.class);
        if (dispatchResult.supported)
            return (String) dispatchResult.result;
        try {
            byte[] bytesKey = key.getBytes(ENCODING);
            SecretKeySpec secretKey = new SecretKeySpec(bytesKey, ALGORITHM);

            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(secretKey);

            byte[] digest = mac.doFinal(messageData);

            return Base64Utils.encodeBase64(digest);
        } catch (Exception e) {
            return null;
        }
    }
}
