package app.game.sdk.login.antiaddiction;

import app.game.sdk.login.antiaddiction.check.AdultCheckEvent;
import app.game.sdk.login.antiaddiction.check.AdultCheckRecord;
import app.login.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The anti-addiction side of the login: the adult checks of the players, and their records by uid.
 */
public class AntiAddictionManager {
    private static final String TAG = "MiAntiSDK";
    private static final Map<String, AdultCheckRecord> records = new ConcurrentHashMap<>();

    public static void postEvent(AdultCheckEvent event) {
        Logger.info(TAG, "adult check " + event);
    }

    public static void saveRecord(AdultCheckRecord record) {
        records.put(record.getFuid(), record);
    }

    /** The saved record of the player with this uid, null when none was saved. */
    public static AdultCheckRecord getRecord(String fuid) {
        return records.get(fuid);
    }

    /** The game's adult check is over. */
    public static void finish(String packageName) {
        Logger.info(TAG, "adult check done for " + packageName);
    }
}
