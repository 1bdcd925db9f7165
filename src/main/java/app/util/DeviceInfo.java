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

/**
 * Each method first offers its call to ChangeDispatcher. When the result is handled, that value is
 * returned and the body below is skipped.
 */
public class DeviceInfo {

    private static final int MIN_TABLET_VERSION = 4;
    private static final int MIN_XSPACE_VERSION = 6;
    /**
     * Stays at -1 until the MIUI version property has been read and parsed once.
     */
    private static int miuiVersionCache = -1;
    public static ChangeHolder hookCache;

    /**
     * Returns a value in 1..paramInt inclusive; for example, randomInt(20) gives 1 to 20. paramInt
     * must be positive, or Random.nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int paramInt) {
        Object[] arrayOfObject = new Object[1];
        arrayOfObject[0] = new Integer(paramInt);
        DispatchResult _dr = ChangeDispatcher.dispatch(arrayOfObject, null, hookCache, true, 1927, new Class[]{
                Integer.TYPE }, Integer.TYPE);
        if (_dr.handled)
            return ((Integer) _dr.value);
        int i;
        Random localRandom = new Random();
        int j = localRandom.nextInt(paramInt);
        i = j + 1;
        return i;
    }

    /**
     * Returns the current time in milliseconds, minus the "difftime" config value when one is set.
     * For example, now 1000500 with difftime 500 gives "1000000". A non-numeric difftime throws
     * NumberFormatException.
     */
    public static String currentTimeDelta() {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[0x0], null, hookCache, true, 1924, new Class[0x0], String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        ConfigCenter localConfigCenter = ConfigCenter.getInstance();
        String difftime = localConfigCenter.getValue("difftime");
        Calendar localCalendar = Calendar.getInstance();
        long timestamp = localCalendar.getTimeInMillis();
        if (!TextUtils.isEmpty(difftime)){
            String detalTime =  String.valueOf(timestamp - Long.valueOf(difftime).longValue());
            return detalTime;
        }
        return String.valueOf(timestamp);
    }

    /**
     * Treats the input as hundredths. A multiple of 100 prints with no decimals, so 1500 gives
     * "15". Otherwise it prints two places, so 1505 gives "15.05" and -150 gives "-1.50".
     */
    public static String formatPrice(long paramLong) {
        Object[] arrayOfObject = new Object[0x1];
        arrayOfObject[0x0] = new Long(paramLong);
        DispatchResult _dr = ChangeDispatcher.dispatch(arrayOfObject, null, hookCache, true, 1928, new Class[]{
                Long.TYPE }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        String str;
        long l1 = paramLong / 100L;
        str = String.valueOf(l1);
        double d1 = paramLong;
        boolean isWhole = d1 % 100.0 == 0.0;
        if (!isWhole) {
            l1 = paramLong / 100L;
            str = String.valueOf(l1);
            d1 = paramLong / 100.0;
            str = String.format("%.2f", new Object[] { Double.valueOf(d1) });
        }
        return str;
    }

    /**
     * The SHA-1 digest is 20 bytes, which URL-safe Base64 turns into 28 characters plus the
     * padding and line break. Only the first 16 characters are kept, so the trailing break never
     * reaches the result. A null message is caught by the generic handler and yields "".
     */
    public static String shortSha1(String message){
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { message }, null, hookCache, true, 1937, new Class[]{
                String.class }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        try{
            byte[] digest = MessageDigest.getInstance("SHA1").digest(message.getBytes());
            String b64 = Base64.encodeToString(digest,Base64.URL_SAFE);
            String subb64 = b64.substring(0,16);
            return subb64;
        }catch (NoSuchAlgorithmException e2){
            e2.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Null and empty inputs both become "", so (null, "x") and ("", "x") hash alike.
     */
    public static String buildQueryParams(String paramString1, String paramString2) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { paramString1, paramString2 }, null, hookCache, true,
                1926, new Class[] { String.class, String.class }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        boolean bool1 = TextUtils.isEmpty(paramString1);
        if (bool1)
            paramString1 = "";
        StringBuilder localStringBuilder = new StringBuilder(paramString1);
        localStringBuilder.append("_");
        boolean bool2 = TextUtils.isEmpty(paramString2);
        if (bool2)
            paramString2 = "";
        localStringBuilder.append(paramString2);
        String str = HashUtils.md5HexOfBytes(localStringBuilder.toString().getBytes());
        // offset is 1..20 and len is 1..(hash length - offset), so offset + len never passes the
        // end. The hash must be longer than 20 characters, or randomInt gets a non-positive bound
        // and throws. For example, a 32-character hash, offset 5 and len 12 give "&p1=<chars
        // 5..16>&p2=5.12".
        int offset = randomInt(0x14);
        int len = randomInt(str.length() - offset);
        str = str.substring(offset, offset + len);
        localStringBuilder = new StringBuilder();
        localStringBuilder.append(offset).append(".").append(len);
        paramString2 = localStringBuilder.toString();
        localStringBuilder = new StringBuilder();
        localStringBuilder.append("&p1=").append(str).append("&p2=").append(paramString2);
        return localStringBuilder.toString();
    }

    /**
     * Hex-encodes the bytes, takes the MD5 digest of the UTF-8 bytes of that hex text, and
     * hex-encodes the result again. A null input gives null.
     */
    private static String encodeSignature(byte[] paramArrayOfByte) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { paramArrayOfByte }, null, hookCache, true,
                1923, new Class[] { byte[].class }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        String str;
        if (paramArrayOfByte == null) {
            str = null;
            return str;
        }
        StringBuilder localStringBuilder = HmacUtils.bytesToHex(paramArrayOfByte);
        str = localStringBuilder.toString();
        try {
            byte[] arrayOfByte = str.getBytes("UTF-8");
            arrayOfByte = CryptoUtils.md5(arrayOfByte);
            localStringBuilder = HmacUtils.bytesToHex(arrayOfByte);
            str = localStringBuilder.toString();
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
            return null;
        }
        return str;

    }

    /**
     * True only when the MIUI version is 4 or later and the MIUI build also reports a tablet.
     */
    public static boolean isLargeScreen(Context paramContext) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { paramContext }, null, hookCache, true, 1929,
                new Class[] { Context.class }, Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        boolean bool1 = isMiuiFourOrLater(paramContext);
        if (bool1){
            boolean bool2 = isMiuiTablet();
            if (bool2)
                return true;
        }
        return false;
    }

    /**
     * Returns {encoded first signature, versionCode as text}, or null when the package is not
     * found. Only signatures[0] is used, and the signature element is null if encodeSignature
     * returns null.
     */
    public static String[] getPackageSignature(Context paramContext, String paramString) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { paramContext, paramString }, null,
                hookCache, true, 1922, new Class[] { Context.class, String.class }, String[].class);
        if (_dr.handled)
            return ((String[]) _dr.value);
        PackageManager packageManager = paramContext.getPackageManager();
        PackageInfo pkgInfo = null;
        try{
            pkgInfo = packageManager.getPackageInfo(paramString, 0x40);
            if (pkgInfo == null)
                return null;
            // The getPackageInfo flag must request signature info, because signatures[0] is read
            // here.
            String sig = encodeSignature(pkgInfo.signatures[0x0].toByteArray());
            String version = pkgInfo.versionCode + "";
            String[] out = {sig, version };
            return out;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every call builds a new random UUID, so two calls return different ids.
     */
    public static String generateDeviceId() {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[0x0], null, hookCache,
                true, 1925, new Class[0x0], String.class);
        if (_dr.handled)
            return (String) _dr.value;
        String uuid = UUID.randomUUID().toString();
        byte[] bytes = uuid.getBytes();
        String output = Base64Utils.encodeBase64(bytes);
        return output;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties. Any failure gives
     * "".
     */
    private static String getSystemProperty(String key) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { key }, null, hookCache, true,
                1935, new Class[]{ String.class }, String.class);
        if (_dr.handled)
            return ((String) _dr.value);
        try{
            Class runCls = Class.forName("android.os.SystemProperties");
            Method method = runCls.getMethod("get", String.class);
            String out = (String) method.invoke(null, key);
            return out;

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
            // Looked up by reflection so the code also runs where this class does not exist. Any
            // failure leaves the result false.
            Class cls = Class.forName("miui.os.Build");
            Field field = cls.getField("IS_TABLET");
            isTabletDevice = (Boolean) field.get(cls);
        }catch (Exception e){
            // no MIUI build info: not a MIUI tablet
        }
        return isTabletDevice;
    }

    /**
     * Only queried on MIUI 6 or later. A non-Boolean result or any Throwable gives false.
     */
    public static boolean isXSpaceUser(Context c) {
        DispatchResult _dr = ChangeDispatcher.dispatch(
                new Object[] { c }, null, hookCache, true, 1932,
                new Class[] { Context.class }, Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        if(isMiuiSixOrLater(c)){
            try{
                int uid = Process.myUid();
                Class cls = Class.forName("miui.securityspace.XSpaceUserHandle");
                Method method = cls.getMethod("isUidBelongtoXSpace", int.class);
                Object result = method.invoke(cls, uid);
                if(result instanceof Boolean){
                    boolean xSpace = (boolean)result;
                    return xSpace;
                }

            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The property defaults to "0" when absent. Once it parses, even to 0, the cache is no longer
     * negative and is never read again. A failed read leaves -1, so the next call retries and this
     * call returns -1.
     */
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
        // Covers both 0 (property absent) and -1 (read failed).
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
