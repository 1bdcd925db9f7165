package app.login;

/** The device's identity as the SDK reports it (the full class comes with the login issue). */
public class DeviceInfo {
    public static String imei;
}
