/*
 * Exercises the static helpers of DeviceInfo under Robolectric. It covers encoded UUID device ids,
 * randomised query parameters that carry a slice of an MD5, a short SHA-1, price formatting, a
 * clock offset read from ConfigCenter, package signature digests, device checks driven by a system
 * property, and a bounded random integer. Two pieces of static state outlive a single test: the
 * "difftime" config value and the cached version in miuiVersionCache. reset clears both after
 * every test, and a test that overrides the system property must also clear the cache before
 * checking.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import app.login.config.ConfigCenter;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemProperties;

/** app.util.DeviceInfo: device id, query params, short SHA-1 and device helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Without this, a difftime left by currentTimeDeltaSubtractsDifftime, or a version cached
     * after a property override, would leak into whichever test runs next.
     */
    @After
    public void reset() throws Exception {
        ConfigCenter.getInstance().setValue("difftime", null);
        forgetMiuiVersion();
    }

    private static void forgetMiuiVersion() throws Exception {
        // Writes -1 into the private static miuiVersionCache by reflection; the tests rely on -1
        // making DeviceInfo read the version property again on its next check.
        Field cache = DeviceInfo.class.getDeclaredField("miuiVersionCache");
        cache.setAccessible(true);
        cache.setInt(null, -1);
    }

    @Test
    public void deviceIdIsAFreshEncodedUuid() {
        String id = DeviceInfo.generateDeviceId();
        // decodeBase64 undoes the encoding, and UUID.fromString throws IllegalArgumentException on
        // anything that is not a UUID, which fails the test.
        UUID.fromString(new String(Base64Utils.decodeBase64(id)));
        // Two calls must differ, so each call makes a new id rather than returning a stored one.
        assertNotEquals(id, DeviceInfo.generateDeviceId());
    }

    @Test
    public void queryParamsCarryAPieceOfTheMd5AndWhereItIs() {
        // p1 is a lowercase hex slice; p2 is written as offset.length, for example "5.10" for
        // md5.substring(5, 15).
        Pattern form = Pattern.compile("&p1=([0-9a-f]+)&p2=(\\d+)\\.(\\d+)");
        // The expected digest is of the two arguments joined by an underscore.
        String md5 = HashUtils.md5HexOfBytes("a_b".getBytes());
        String empty = HashUtils.md5HexOfBytes("_".getBytes());
        // Offset and length are random per call, so 200 rounds are needed to exercise many pairs.
        for (int i = 0; i < 200; i++) {
            Matcher m = form.matcher(DeviceInfo.buildQueryParams("a", "b"));
            assertTrue(m.matches());
            int offset = Integer.parseInt(m.group(2));
            int len = Integer.parseInt(m.group(3));
            // The slice starts at 1 to 20, is at least one character long and ends inside the 32
            // hex digits.
            assertTrue(offset >= 1 && offset <= 20 && len >= 1 && offset + len <= 32);
            assertEquals(md5.substring(offset, offset + len), m.group(1));
            // null and "" both stand for ""
            m = form.matcher(DeviceInfo.buildQueryParams(null, ""));
            assertTrue(m.matches());
            offset = Integer.parseInt(m.group(2));
            // Only the start position is checked here: the returned slice must occur in the digest
            // of "_" at that offset.
            assertTrue(empty.startsWith(m.group(1), offset));
        }
    }

    @Test
    public void shortSha1IsSixteenUrlSafeCharacters() {
        // Null input gives an empty string rather than an exception.
        assertEquals("qvTGHdzF6KLavt4P", DeviceInfo.shortSha1("hello"));
        assertEquals("", DeviceInfo.shortSha1(null));
    }

    @Test
    public void formatPriceFromHundredths() {
        // Input is in hundredths: 1500 gives "15" without decimals, 1505 gives "15.05", and -150
        // keeps both decimals as "-1.50".
        assertEquals("15", DeviceInfo.formatPrice(1500));
        assertEquals("15.05", DeviceInfo.formatPrice(1505));
        assertEquals("-1.50", DeviceInfo.formatPrice(-150));
        assertEquals("0", DeviceInfo.formatPrice(0));
    }

    @Test
    public void currentTimeDeltaSubtractsDifftime() {
        // The time is bracketed between two clock reads, because the clock moves during the calls.
        long before = System.currentTimeMillis();
        long plain = Long.parseLong(DeviceInfo.currentTimeDelta());
        // A difftime of 100000 shifts the returned time 100000 ms earlier.
        ConfigCenter.getInstance().setValue("difftime", "100000");
        long shifted = Long.parseLong(DeviceInfo.currentTimeDelta());
        long after = System.currentTimeMillis();
        assertTrue(plain >= before && plain <= after);
        assertTrue(shifted >= before - 100000 && shifted <= after - 100000);
        // A non-numeric difftime is not ignored: the NumberFormatException reaches the caller.
        ConfigCenter.getInstance().setValue("difftime", "soon");
        try {
            DeviceInfo.currentTimeDelta();
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void packageSignatureIsMd5OfTheSignatureHex() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.versionCode = 7;
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, (byte) 0xab})};
        // The expected result pairs the signature digest with versionCode as text, "7".
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        // md5 of the text "010203ab"
        assertArrayEquals(new String[] {"4a50904b59c054ec20a217e0363ed7ad", "7"},
                DeviceInfo.getPackageSignature(context, "com.example.game"));
        // An uninstalled package yields null rather than an exception.
        assertNull(DeviceInfo.getPackageSignature(context, "com.example.absent"));
    }

    @Test
    public void miuiChecksAreFalseOffMiui() {
        // With no version property set in the default Robolectric environment, every check is
        // false.
        assertFalse(DeviceInfo.isMiuiDevice(context));
        assertFalse(DeviceInfo.isMiuiSixOrLater(context));
        assertFalse(DeviceInfo.isXSpaceUser(context));
        assertFalse(DeviceInfo.isMiuiTablet());
        assertFalse(DeviceInfo.isLargeScreen(context));
    }

    @Test
    public void miuiVersionWithoutMiuiClassesIsNoXSpaceNorTablet() throws Exception {
        // The property value "8" is enough for both isMiuiDevice and isMiuiSixOrLater to be true.
        ShadowSystemProperties.override("ro.miui.ui.version.code", "8");
        // Clearing after the override matters: an earlier check in the same run could otherwise
        // have cached another value.
        forgetMiuiVersion();
        assertTrue(DeviceInfo.isMiuiDevice(context));
        assertTrue(DeviceInfo.isMiuiSixOrLater(context));
        assertFalse(DeviceInfo.isXSpaceUser(context));
        assertFalse(DeviceInfo.isLargeScreen(context));
    }

    @Test
    public void randomIntRunsFromOneToTheBound() {
        Set<Integer> seen = new HashSet<>();
        // With 300 draws from three values, the chance that any value never appears is about
        // 3·(2/3)^300, so the size check is reliable.
        for (int i = 0; i < 300; i++) {
            int n = DeviceInfo.randomInt(3);
            assertTrue(n >= 1 && n <= 3);
            seen.add(n);
        }
        assertEquals(3, seen.size());
        try {
            // A bound of zero throws IllegalArgumentException.
            DeviceInfo.randomInt(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
