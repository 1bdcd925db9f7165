// Stand-in for the ad SDK's names of the steps at which a request can fail: plain constants.
package com.xiaomi.ad.common.diagnosis;

public class DiagnosisStep {
    public static final String KEY_EXCEPTION_WHEN_CREATE_CONNECTION = "exception_when_create_connection";
    public static final String KEY_EXCEPTION_WHEN_PERFORM_REQUEST = "exception_when_perform_request";
    public static final String KEY_FAIL_WHEN_SERVER_RESPONSE_STATUS_CODE_IS_NOT_200 =
            "fail_when_server_response_status_code_is_not_200";
}
