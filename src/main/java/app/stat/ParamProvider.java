package app.stat;

/**
 * Gives the device params ("ua", "ver", "imei") that every stats request carries.
 */
public interface ParamProvider {
    String getParam(String key);
}
