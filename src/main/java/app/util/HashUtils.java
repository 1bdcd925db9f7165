/*
 * Computes MD5, SHA-1 and SHA-256 digests as lowercase hex strings, from either strings or byte
 * arrays. Each public method first passes its arguments to ChangeDispatcher.dispatch with its own
 * id, and returns the dispatched result when it is marked handled; otherwise it computes the
 * digest locally. The string variants return "" for empty input and delegate to the byte variant
 * of the same algorithm.
 */
package app.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class HashUtils {
  private static final String TAG = "HashUtils";

  private HashUtils() {
  }

  public static String sha256HexOfString(String input) {
    Object[] objArr = {input};
    ChangeHolder covariant = dispatchHook;
    DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1762, new Class[]{String.class}, String.class);
    if (new_invoke.handled) {
      return (String) new_invoke.result;
    }

    // Null or empty input yields "" rather than the digest of zero bytes; other input is encoded
    // with the platform default charset.
    if (TextUtils.isEmpty(input)) return "";
    return sha256HexOfBytes(input.getBytes());
  }

  public static String md5HexOfBytes(byte[] bytes) {
    Object[] objArr = {bytes};
    ChangeHolder covariant = dispatchHook;
    DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1759, new Class[]{byte[].class}, String.class);
    if (new_invoke.handled) {
      return (String) new_invoke.result;
    }

    String ret = "";

    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(bytes);
      // BigInteger(1, ...) reads the 16-byte digest as a positive number, and %032X left-pads with
      // zeros, so a digest starting with byte 0x00 still gives 32 hex digits.
      ret = String.format("%1$032X", new BigInteger(1, messageDigest.digest()));
    } catch (Exception exception) {
    }
    // Any exception leaves ret empty, so a failure returns "" instead of throwing.
    return ret.toLowerCase();
  }

  public static String md5HexOfString(String input) {
    Object[] objArr = {input};
    ChangeHolder covariant = dispatchHook;
    DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1763, new Class[]{String.class}, String.class);
    if (new_invoke.handled) {
      return (String) new_invoke.result;
    }

    if (TextUtils.isEmpty(input)) return "";
    return md5HexOfBytes(input.getBytes());
  }

  public static String sha1HexOfBytes(byte[] bytes) {
    Object[] objArr = {bytes};
    ChangeHolder covariant = dispatchHook;
    DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1760, new Class[]{byte[].class}, String.class);
    if (new_invoke.handled) {
      return (String) new_invoke.result;
    }

    String ret = "";

    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-1"); // SHA-1
      messageDigest.update(bytes);
      // 40 digits match the 20-byte SHA-1 digest, at two hex digits per byte.
      ret = String.format("%1$040X", new BigInteger(1, messageDigest.digest()));
    } catch (Exception exception) {
    }
    return ret.toLowerCase();
  }

  public static String sha256HexOfBytes(byte[] bytes) {
    Object[] objArr = {bytes};
    ChangeHolder covariant = dispatchHook;
    DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1761, new Class[]{byte[].class}, String.class);
    if (new_invoke.handled) {
      return (String) new_invoke.result;
    }

    String ret = "";

    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      messageDigest.update(bytes);
      // 64 digits cover the 32-byte SHA-256 digest.
      ret = String.format("%1$064X", new BigInteger(1, messageDigest.digest()));
    } catch (Exception exception) {
    }
    return ret.toLowerCase();
  }


  public static ChangeHolder dispatchHook;
}
