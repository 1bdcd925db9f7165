package app.util;

import android.util.Base64;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

/**
 * Utility class for Base64 encoding and decoding.
 * Provides methods to encode a byte array to a Base64 string and decode a Base64 string back to a byte array.
 */
public final class Base64Utils {
  /**
   * Encodes the given byte array into a URL-safe Base64 string, with '=' replaced by '.'.
   *
   * @param bytes the byte array to encode
   * @return the Base64 encoded string
   */
  public static String encodeBase64(byte[] bytes) {
    // When the dispatcher reports the call handled, its result is returned and the local encoding
    // below never runs. Every method with this prefix follows the same rule.
    Object[] objArr = {bytes};
    ChangeHolder covariant = dispatchHook;
    DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1939,
      new Class[]{byte[].class}, String.class);
    if (new_invoke.handled) {
      return (String) new_invoke.result;
    }

    // No line breaks, '-' and '_' replace '+' and '/', then padding '=' becomes '.'. Example: byte
    // 0xFF gives "/w==", which becomes "_w..".
    return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP).replaceAll("=", ".");
  }

  /**
   * Decodes the given URL-safe Base64 string back into a byte array.
   *
   * @param base64 the Base64 encoded string to decode
   * @return the decoded byte array
   */
  public static byte[] decodeBase64(String base64) {
    Object[] objArr = {base64};
    ChangeHolder covariant = dispatchHook;
    DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1940,
      new Class[]{String.class}, byte[].class);
    if (new_invoke.handled) {
      return (byte[]) new_invoke.result;
    }

    // Decodes with the URL-safe alphabet, so input should use '-' and '_'.
    return Base64.decode(base64, Base64.URL_SAFE);
  }

  public static ChangeHolder dispatchHook;
}
