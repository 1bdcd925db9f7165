/*
 * Checks fixed expected outputs for hex digests from HashUtils and AppUtils, HMAC-SHA1 from
 * HmacUtils in hex and encoded form, the Base64Utils alphabet and padding, and
 * StringUtils.equalStrings. Some inputs are chosen so that their digests begin with zero digits. A
 * hex conversion that drops leading zeros would then give a shorter string and fail.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Digests, HMACs, Base64 and string equality. */
@RunWith(RobolectricTestRunner.class)
public class DigestTest {

    /**
     * Shared HMAC message, turned into bytes as UTF-8 where a byte overload is tested.
     */
    private static final String FOX = "The quick brown fox jumps over the lazy dog";

    @Test
    public void hexDigestsKeepEveryDigit() {
        // SHA-1 must give all 40 hex digits and SHA-256 all 64.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.sha1HexOfBytes("abc".getBytes()));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                HashUtils.sha256HexOfString("abc"));
        // digests that start with a zero digit keep it
        assertEquals("0e8c4304837e44c4e8d02820617bcbf7306458f7", HashUtils.sha1HexOfBytes("a5".getBytes()));
        assertEquals("017c056b7227935c083c1584cc5e1013ad823a841a1c0ee0109053b8a55332df",
                HashUtils.sha256HexOfString("a51"));
        // and so do AppUtils' digests, whose first byte is zero here
        assertEquals("00f3fa99ba5e0e3d610ab1ed6d4a6dad471334ba", AppUtils.sha1("zero-967".getBytes(StandardCharsets.UTF_8)));
        assertEquals("00d37eedb5377d2e9b6b9a6cf243c546056fdb1cbc5fe9261c057b3cf0d068b0",
                AppUtils.sha256("zero-320".getBytes(StandardCharsets.UTF_8)));
        // null and empty text give "" instead of a digest
        assertEquals("", HashUtils.md5HexOfString(null));
        assertEquals("", HashUtils.sha256HexOfString(""));
    }

    @Test
    public void hmacSha1AsHexAndAsEncodedText() throws Exception {
        // The String and byte[] overloads agree when the String is encoded as UTF-8.
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9", HmacUtils.hmacSha1Hex(FOX, "key"));
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                HmacUtils.hmacSha1HexBytes(FOX.getBytes(StandardCharsets.UTF_8), "key"));
        // The encoded form uses the same dot padding as Base64Utils: 20 digest bytes become 28
        // characters ending in one dot.
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk.",
                HmacUtils.hmacSha1Encoded(FOX.getBytes(StandardCharsets.UTF_8), "key"));
        // Each byte becomes two lowercase digits: 0x0a keeps its zero as "0a", and -1 becomes
        // "ff".
        assertEquals("0aff", HmacUtils.bytesToHex(new byte[] {0x0a, -1}).toString());
        assertNull(HmacUtils.bytesToHex(null));
        // the encoded form swallows failures, the hex form throws them
        assertNull(HmacUtils.hmacSha1Encoded(new byte[1], null));
        try {
            // A null key makes hmacSha1Hex throw NullPointerException.
            HmacUtils.hmacSha1Hex(FOX, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void base64IsUrlSafeWithDotsForPadding() {
        // These bytes give 63, 63, 56, 62 as six-bit groups, the two values whose characters
        // differ from standard Base64, so "_" and "-" appear.
        byte[] data = {(byte) 0xff, (byte) 0xfe, 0x3e};
        assertEquals("__4-", Base64Utils.encodeBase64(data));
        assertArrayEquals(data, Base64Utils.decodeBase64("__4-"));
        // A single byte encodes to two characters plus two dots of padding.
        assertEquals("_w..", Base64Utils.encodeBase64(new byte[] {(byte) 0xff}));
        assertArrayEquals(new byte[] {(byte) 0xff}, Base64Utils.decodeBase64("_w.."));
    }

    @Test
    public void equalStringsIsNullSafe() {
        assertTrue(StringUtils.equalStrings(null, null));
        assertFalse(StringUtils.equalStrings(null, "a"));
        assertFalse(StringUtils.equalStrings("a", null));
        // A distinct String object with the same text is equal, so content is compared rather than
        // identity.
        assertTrue(StringUtils.equalStrings("a", new String("a")));
        assertFalse(StringUtils.equalStrings("a", "b"));
    }
}
