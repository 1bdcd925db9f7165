/*
 * Static helpers for device and string tasks: random numbers, offset timestamps, price text, short
 * digests, randomized signed query parameters, package signature digests, generated ids, and
 * vendor OS checks read by reflection. Every method asks ChangeDispatcher first and returns its
 * value when the result is handled. The version checks share getMiuiVersion, which caches a system
 * property in miuiVersionCache. isLargeScreen and isXSpaceUser build on those checks.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import app.login.config.ConfigCenter;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

public class DeviceInfo {

    /**
     * isMiuiFourOrLater requires a version code at least this high.
     */
    private static final int MIN_TABLET_VERSION = 4;
    private static final int MIN_XSPACE_VERSION = 6;
    /**
     * -1 means not read yet. A failed parse leaves it at -1, so the next call tries the lookup
     * again.
     */
    private static int miuiVersionCache = -1;
    public static ChangeHolder hookCache;

    /**
     * Returns a value in 1..bound inclusive; for example, randomInt(20) gives 1 to 20. bound
     * must be positive, or Random.nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int bound) {
        Object[] args = new Object[1];
        args[0] = new Integer(bound);
        DispatchResult _dr = ChangeDispatcher.dispatch(args, null, hookCache, true, 1927, new Class[]{
                Integer.TYPE }, Integer.TYPE);
        if (_dr.handled)
            return ((Integer) _dr.value);
        Random random = new Random();
        int draw = random.nextInt(bound);
        return draw + 1;
    }

    public static String currentTimeDelta() {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[0x0], null, hookCache, true, 1924, new Class[0x0], String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        // When the config holds an offset it is subtracted from now. For example, 1000000 with
        // difftime 250 gives "999750". A non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        String difftime = ConfigCenter.getInstance().getValue("difftime");
        long timestamp = Calendar.getInstance().getTimeInMillis();
        if (!TextUtils.isEmpty(difftime)){
            return String.valueOf(timestamp - Long.valueOf(difftime).longValue());
        }
        return String.valueOf(timestamp);
    }

    public static String formatPrice(long hundredths) {
        Object[] args = new Object[0x1];
        args[0x0] = new Long(hundredths);
        DispatchResult _dr = ChangeDispatcher.dispatch(args, null, hookCache, true, 1928, new Class[]{
                Long.TYPE }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        String text;
        // Whole amounts print with no decimals, so 1500 gives "15". Others use two decimals, so
        // 1234 gives "12.34" and -150 gives "-1.50". String.format uses the default locale's
        // decimal separator.
        long units = hundredths / 100L;
        text = String.valueOf(units);
        double amount = hundredths;
        boolean isWhole = amount % 100.0 == 0.0;
        if (!isWhole) {
            units = hundredths / 100L;
            text = String.valueOf(units);
            amount = hundredths / 100.0;
            text = String.format("%.2f", new Object[] { Double.valueOf(amount) });
        }
        return text;
    }

    public static String shortSha1(String message){
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { message }, null, hookCache, true, 1937, new Class[]{
                String.class }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        try{
            // getBytes uses the platform default charset. The 20-byte SHA-1 digest becomes 27
            // URL-safe Base64 characters plus padding and a line break, and the first 16
            // characters are kept.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(message.getBytes());
            String b64 = Base64.encodeToString(digest,Base64.URL_SAFE);
            return b64.substring(0,16);
        }catch (NoSuchAlgorithmException e2){
            e2.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure returns the empty string, including a null message, which throws
        // NullPointerException inside the try.
        return "";
    }

    public static String buildQueryParams(String first, String second) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { first, second }, null, hookCache, true,
                1926, new Class[] { String.class, String.class }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        // Null or empty parts become "", so ("a", null) hashes "a_".
        if (TextUtils.isEmpty(first))
            first = "";
        StringBuilder sb = new StringBuilder(first);
        sb.append("_");
        if (TextUtils.isEmpty(second))
            second = "";
        sb.append(second);
        String str = HashUtils.md5HexOfBytes(sb.toString().getBytes());
        // offset is 1..20 and len is 1..(length - offset), so offset + len never passes the end.
        // The hex string must be longer than 20 characters, or randomInt gets a non-positive bound
        // and throws. If it is 32 characters, offset 5 allows len 1..27, and offset 5 with len 10
        // yields "&p1=" plus characters 5..14, then "&p2=5.10".
        int offset = randomInt(0x14);
        int len = randomInt(str.length() - offset);
        str = str.substring(offset, offset + len);
        sb = new StringBuilder();
        sb.append(offset).append(".").append(len);
        second = sb.toString();
        sb = new StringBuilder();
        sb.append("&p1=").append(str).append("&p2=").append(second);
        return sb.toString();
    }

    /**
     * Hex-encodes the bytes, takes the MD5 digest of the UTF-8 bytes of that hex text, and
     * hex-encodes the result again. A null input gives null.
     */
    private static String encodeSignature(byte[] signature) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { signature }, null, hookCache, true,
                1923, new Class[] { byte[].class }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        String str;
        if (signature == null) {
            return null;
        }
        StringBuilder sb = HmacUtils.bytesToHex(signature);
        str = sb.toString();
        try {
            byte[] bytes = str.getBytes("UTF-8");
            bytes = CryptoUtils.md5(bytes);
            sb = HmacUtils.bytesToHex(bytes);
            str = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return str;

    }

    public static boolean isLargeScreen(Context context) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { context }, null, hookCache, true, 1929,
                new Class[] { Context.class }, Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        // True only when the version code is at least 4 and the build reports a tablet.
        if (isMiuiFourOrLater(context)){
            if (isMiuiTablet())
                return true;
        }
        return false;
    }

    public static String[] getPackageSignature(Context context, String packageName) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { context, packageName }, null,
                hookCache, true, 1922, new Class[] { Context.class, String.class }, String[].class);
        if (_dr.handled)
            return ((String[]) _dr.value);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try{
            // Only the first signer's certificate is encoded. The result is {digest, versionCode
            // as decimal text}, and an unknown package returns null.
            pkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pkgInfo == null)
                return null;
            String sig = encodeSignature(pkgInfo.signatures[0x0].toByteArray());
            String version = pkgInfo.versionCode + "";
            return new String[]{sig, version};
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            return null;
        }
    }

    public static String generateDeviceId() {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[0x0], null, hookCache,
                true, 1925, new Class[0x0], String.class);
        if (_dr.handled)
            return (String) _dr.value;
        // A new random UUID each call, so the result is not stable across calls.
        String uuid = UUID.randomUUID().toString();
        byte[] bytes = uuid.getBytes();
        return Base64Utils.encodeBase64(bytes);
    }

    private static String getSystemProperty(String key) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { key }, null, hookCache, true,
                1935, new Class[]{ String.class }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        try{
            // Reads a hidden platform class by reflection. Any failure prints the stack trace and
            // returns "".
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            return (String) method.invoke(null, key);

        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isMiuiSixOrLater(Context c) {
        DispatchResult _dr = ChangeDispatcher.dispatch(
                new Object[] { c }, null, hookCache, true,
                1931, new Class[] { Context.class }, Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        int version = getMiuiVersion();
        if(version >= MIN_XSPACE_VERSION){
            return true;
        }
        return false;
    }

    public static boolean isMiuiTablet(){
        DispatchResult _dr = ChangeDispatcher.dispatch(
                new Object[0], null, hookCache, true, 1936,
                new Class[0], Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        boolean isTabletDevice = false;
        try{
            Class cls = Class.forName("miui.os.Build");
            Field field = cls.getField("IS_TABLET");
            // IS_TABLET is read as a static field, so the object passed to get is ignored. A
            // missing class or field leaves false.
            isTabletDevice = (Boolean) field.get(cls);
        }catch (Exception e){
            // no MIUI build info: not a MIUI tablet
        }
        return isTabletDevice;
    }

    public static boolean isXSpaceUser(Context c) {
        DispatchResult _dr = ChangeDispatcher.dispatch(
                new Object[] { c }, null, hookCache, true, 1932,
                new Class[] { Context.class }, Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        // The reflective check only runs for version 6 or later. Any Throwable or a non-Boolean
        // result gives false.
        if(isMiuiSixOrLater(c)){
            try{
                int uid = Process.myUid();
                Class cls = Class.forName("miui.securityspace.XSpaceUserHandle");
                Method method = cls.getMethod("isUidBelongtoXSpace", int.class);
                Object result = method.invoke(cls, uid);
                if(result instanceof Boolean){
                    return (boolean)result;
                }

            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static int getMiuiVersion(){
        DispatchResult _dr = ChangeDispatcher.dispatch(
                new Object[0], null, hookCache, true, 1934,
                new Class[0], Integer.TYPE);
        if (_dr.handled)
            return ((int) _dr.value);
        if(miuiVersionCache < 0){
            try{
                Class cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getMethod("get", String.class, String.class);
                // An absent property yields "0", which is cached, so isMiuiDevice returns false.
                // Text that is not a number throws and is caught, leaving the cache at -1, which
                // this method then returns.
                String miuiStr = (String) method.invoke(cls, "ro.miui.ui.version.code", "0");
                miuiVersionCache = Integer.parseInt(miuiStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return miuiVersionCache;
    }

    public static boolean isMiuiDevice(Context context){
        DispatchResult _dr = ChangeDispatcher.dispatch(
                new Object[] { context }, null, hookCache, true, 1933,
                new Class[] { Context.class }, Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        int version = getMiuiVersion();
        // Both 0 and -1 count as not a vendor device.
        if(version <= 0){
            return false;
        }
        return true;
    }

    private static boolean isMiuiFourOrLater(Context c) {
        DispatchResult _dr = ChangeDispatcher.dispatch(
                new Object[] { c }, null, hookCache, true, 1930,
                new Class[] { Context.class }, Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        int version = getMiuiVersion();
        if(version < MIN_TABLET_VERSION){
            return false;
        }
        return true;
    }


}
