/*
 * Runs the SDK login flow and the account lookups around it as static methods that share state
 * kept in AppContext, AccountStore, ExternalLinkOpener and the fields below. startLogin resets the
 * stored account, then picks one of two paths from the account adapter. The local path opens a
 * login page and waits for its answer on a worker thread. The service path calls miLogin on the
 * connected game service; on success it stores the account, starts a background refresh of level,
 * member and adult-check data, and shows the float window. Each method first hands its arguments
 * to ChangeDispatcher.dispatch under its own numeric id and returns the dispatched value without
 * running its body when the result is marked handled. Results reach the caller through
 * LoginCallback.onResult on a worker thread.
 */
package app.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.login.antiaddiction.AntiAddictionConfig;
import app.game.sdk.login.antiaddiction.AntiAddictionManager;
import app.game.sdk.login.antiaddiction.GameConfigLoader;
import app.game.sdk.login.antiaddiction.check.AdultCheckEvent;
import app.game.sdk.login.antiaddiction.check.AdultCheckRecord;
import app.login.log.Logger;
import app.game.sdk.login.milink.MiLinkAccountProps;
import app.image.cache.AccountInfo;
import app.game.sdk.login.model.AccountSnapshot;
import app.game.sdk.login.model.LoginResult;
import app.game.sdk.login.model.MemberInfo;
import app.game.sdk.login.model.UserLevelInfo;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.login.report.ReportEvent;
import app.login.report.ReportSender;
import app.game.sdk.core.auth.LoginUrlBuilder;
import app.game.sdk.login.request.MemberFetcher;
import app.game.sdk.login.request.UserLevelFetcher;
import app.ui.ActionLoader;
import app.ui.ActionTypes;
import app.ui.UIInterruptReport;
import app.game.sdk.login.ui.view.control.UiController;
import app.game.sdk.login.ui.view.refresh.SessionRefresher;
import app.game.sdk.login.ui.view.state.AccountStore;
import app.game.sdk.login.ui.view.state.ExternalLinkOpener;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.game.sdk.login.verify.VerifyRequest;

import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.SdkAccountAdapter;
import com.xiaomi.gamecenter.sdk.entry.LoginType;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.utils.OSUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理类
 */
public class LoginManager {
    /**
     * Holder passed to the dispatch call of each static method here; each anonymous runnable and
     * callback below declares its own field of the same name for its instance-level dispatch.
     */
    public static ChangeHolder changeHolder;
    /**
     * Replaced on every startLogin call and sent to the local login page under the "uploadindex"
     * key, so each login attempt hands the page a fresh value.
     */
    public static String sessionTag;
    private static volatile boolean initialized;

    /**
     * 获取 session key
     */
    public static String getSessionKey(LoginResult loginResult) {
        // When dispatch does not handle the call, resolution goes to resolveSessionKey, which
        // offers the same argument to dispatch again under its own id before reading the account.
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{loginResult}, null, changeHolder, true, 266,
                new Class[]{LoginResult.class}, String.class);
        if (result.handled) {
            return (String) result.value;
        }

        return resolveSessionKey(loginResult);
    }

    /**
     * Asks the service to show the float window for this app with
     * ExternalLinkOpener.floatWindowFlag, then folds the returned state into
     * ExternalLinkOpener.floatWindowState. For example, 0 stays 0, 1, 2 and 5 become 2, and 3 and
     * 4 become 1. A value outside 0 to 5 leaves the field unchanged.
     */
    public static void updateFloatWindowState() {
        if (ChangeDispatcher.dispatch(new Object[0], null, changeHolder, true, 260, new Class[0], void.class).handled) {
            return;
        }

        try {
            // Any Throwable from the connection or the call is swallowed, so a failure keeps the
            // previous floatWindowState and never interrupts the login success path that calls
            // this.
            int showState = SDKConnection.getConnection(true).setFloatWindowShow(AppContext
                    .config.getAppId(), AppContext
                    .getInstance().getAppInfo(), ExternalLinkOpener.floatWindowFlag);
            switch (showState) {
                case 0: {
                    ExternalLinkOpener.floatWindowState = 0;
                    break;
                }
                case 1: {
                    ExternalLinkOpener.floatWindowState = 2;
                    break;
                }
                case 2: {
                    ExternalLinkOpener.floatWindowState = 2;
                    break;
                }
                case 3: {
                    ExternalLinkOpener.floatWindowState = 1;
                    break;
                }
                case 4: {
                    ExternalLinkOpener.floatWindowState = 1;
                    break;
                }
                case 5: {
                    ExternalLinkOpener.floatWindowState = 2;
                    break;
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * SDK外登录的入口
     *
     * @param hostActivity 调用登录的Activity
     * @param callback     返回登录结果的回调
     */
    public static void startLogin(Activity hostActivity, LoginCallback callback, LoginType showLoginType, String accountType) {
        if (ChangeDispatcher.dispatch(new Object[]{hostActivity, callback, showLoginType, accountType}, null, changeHolder, true, 257,
                new Class[]{Activity.class, LoginCallback.class, LoginType.class, String.class}, void.class).handled) {
            return;
        }

        // relogin restarts with these
        AppContext.loginActivity = hostActivity;
        AppContext.loginCallback = callback;
        AppContext.loginType = showLoginType;
        // 生成 session 标识
        sessionTag = DeviceInfo.generateDeviceId();
        // A failure to send the start report is ignored so that reporting can never stop the login
        // from starting.
        try {
            ReportSender.send(new ReportEvent.ReportBuilder().setAction(1).build());
        } catch (Exception e) {
        }

        // The account store and the account holder are cleared before either path runs, so a
        // previous account does not survive into this attempt unless the new login sets one again.
        SdkAccountAdapter adapter = AppContext.getInstance().getAccountAdapter();
        AccountStore.getInstance().reset();
        AppContext.getInstance().getAccountHolder().setAccount(null);
        // If neither adapter.usesLocalLogin() nor adapter.usesServiceLogin() is true, nothing runs
        // and the callback is never called.
        if (adapter.usesLocalLogin()) {
            Logger.info("执行本地登录");
            // isLogout is false on this entry, so the page is told this is a normal login.
            startLocalOAuthLogin(hostActivity, false, callback);
        } else if (adapter.usesServiceLogin()) {
            Logger.info("执行游戏服务登录");
            loginViaService(hostActivity, callback, showLoginType, accountType);
        }
    }

    /**
     * 启动本地的 OAuth 登录
     */
    private static void startLocalOAuthLogin(final Activity hostActivity, final boolean isLogout, final LoginCallback callback) {
        // The boolean is boxed as a Byte of 1 or 0 for the dispatch arguments, while the declared
        // parameter type stays boolean.class.
        if (ChangeDispatcher.dispatch(new Object[]{hostActivity, new Byte(isLogout ? (byte) 1 : (byte) 0), callback}, null,
                changeHolder, true, 262, new Class[]{Activity.class, boolean.class, LoginCallback.class}, void.class).handled) {
            return;
        }

        Logger.trace(Logger.tag, "LocalOAuthLogin_Begin");
        ReportSender.send(new ReportEvent.ReportBuilder().setAction(2044).build());
        // The body runs on the shared executor because it blocks until the login page answers; the
        // calling thread returns at once and learns the outcome only through the callback.
        AppUtils.getExecutor().submit(new Runnable() {
            public static ChangeHolder changeHolder;

            @Override
            public void run() {
                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 268, new Class[0], void.class).handled) {
                    return;
                }

                // loggedIn is cleared before the page opens, so other code sees no logged-in user
                // while the page is showing.
                AppContext.loggedIn = false;
                // 用于等待登录页回调的锁; answered[0] is set once the page has answered
                final byte[] answered = new byte[1];

                // The same request object carries the inputs to the page and, once the response is
                // copied in, the outputs read after the wait.
                final ActionTransfor.ActionRequest request = new ActionTransfor.ActionRequest();

                request.bundle.putBoolean("islogout", isLogout);
                request.bundle.putString("uploadindex", LoginManager.sessionTag);
                Logger.log("MiGameSDK", "open_login_account_page");
                // The interrupt report is started before the page opens and finished only after
                // the wait ends, so it brackets the whole time the page is on screen.
                UIInterruptReport.start(ActionTypes.accountEntry);
                // Started while holding the lock, so the page cannot answer before the wait below.
                synchronized (answered) {
                    ActionLoader.startAction(hostActivity, ActionTypes.accountEntry, request, new ActionTransfor.ResponseCallback() {
                        public static ChangeHolder changeHolder;

                        @Override
                        public void onResponse(ActionTransfor.ActionRequest response) {
                            if (ChangeDispatcher.dispatch(new Object[]{response}, this, changeHolder, false, 269,
                                    new Class[]{ActionTransfor.ActionRequest.class}, void.class).handled) {
                                return;
                            }

                            // The response must be copied into request before notifying. After the
                            // wait, the thread reads its results only from request.bundle and request.resultCode.
                            request.copyFrom(response);
                            synchronized (answered) {
                                // The flag is set before notifyAll, so the waiting loop finds its
                                // condition false as soon as it wakes.
                                answered[0] = 1;
                                answered.notifyAll();
                            }
                        }
                    }, true);
                    try {
                        // The loop rechecks the flag so that a spurious wakeup cannot end the wait
                        // early. An exception from wait is swallowed and ends the wait, and the
                        // thread then reads whatever request holds at that point.
                        while (answered[0] == 0) {
                            answered.wait();
                        }
                    } catch (Exception e) {
                    }
                }
                UIInterruptReport.finish(ActionTypes.accountEntry);
                // Bundle getters return 0 for a missing int or long key, so an answer without
                // these extras gives accountType 0 and fuid 0.
                AccountInfo info = request.bundle.getParcelable("account");
                int accountType = request.bundle.getInt("accountType");
                long fuid = request.bundle.getLong("uid");

                Logger.log("MiGameSDK", "end_login_account_page_info=" + info + "|accountType=" + accountType + "|errcode="
                        + request.resultCode);

                // A null account ends in failure. The codes -15, -16 and -17 clear the logging-in
                // flag and restart through AppContext.relogin with the saved activity and
                // callback, returning early. On those codes this thread sends no report and does
                // not call the callback itself.
                if (info == null) {
                    // 此处处理内部退出情况

                    if (request.resultCode == -15) {
                        // 微信内部退出
                        AppContext.getInstance().setLoggingIn(false);
                        AppContext.getInstance().relogin(AppContext.loginActivity, AppContext.loginCallback, "wechat");
                        return;
                    }
                    // 微博内部退出
                    else if (request.resultCode == -16) {
                        AppContext.getInstance().setLoggingIn(false);
                        AppContext.getInstance().relogin(AppContext.loginActivity, AppContext.loginCallback, "weibo");
                        return;
                    }

                    else if (request.resultCode == -17) {
                        AppContext.getInstance().setLoggingIn(false);
                        AppContext.getInstance().relogin(AppContext.loginActivity, AppContext.loginCallback, null);
                        return;
                    }

                    // Any other code with a null account is reported here and then falls through,
                    // so the callback still receives the code together with a null account.
                    ReportSender.send(new ReportEvent.ReportBuilder().setAction(2047).build());

                } else if (request.resultCode == 0) {
                    // Success needs both a non-null account and code 0; only then is the account
                    // stored, the cached snapshot dropped and the float window shown.
                    Logger.log("MiGameSDK", "pkgName:" + hostActivity.getPackageName() + "," + "code:" + request.resultCode);

                    ReportSender.send(new ReportEvent.ReportBuilder().setAction(20).setExtra(String.valueOf(accountType)).setUid(String
                            .valueOf(fuid)).build());
                    ReportSender.send(new ReportEvent.ReportBuilder().setAction(2045).build());
                    ReportSender.send(new ReportEvent.ReportBuilder().setAction(2100).build());

                    AppContext.getInstance().getAccountHolder().setAccount(info);
                    AccountStore.getInstance().setAccountSnapshot(null);
                    AppContext.loggedIn = true;
                    UiController.getInstance().showFloatWindow();
                } else if (request.resultCode == -12) {
                    // Code -12 and the other non-zero codes with an account are only reported; the
                    // account is not stored in the holder, although the check below still sets
                    // loggedIn to true.
                    ReportSender.send(new ReportEvent.ReportBuilder().setAction(10).build());

                } else {
                    ReportSender.send(new ReportEvent.ReportBuilder().setAction(2046).build());
                }

                // The logging-in flag is cleared on every path that reaches this line, before the
                // callback runs, so a login started from inside the callback is not blocked by it.
                AppContext.getInstance().setLoggingIn(false);

                // loggedIn here depends only on whether info is null, not on request.resultCode. A non-null
                // info with a non-zero code still ends with loggedIn true.
                if (info == null) {
                    AppContext.loggedIn = false;
                    Logger.log("MIO-LoginInfo", "Login_failed:MiAccountInfo_is_null");
                } else {
                    AppContext.loggedIn = true;
                    Logger.log("MIO-LoginInfo", "Login_success");
                }

                // The callback runs on the executor thread, not on the UI thread, and receives the
                // raw page result code with the account, which may be null.
                callback.onResult(request.resultCode, info);
            }
        });
    }

    /**
     * 刷新会员信息
     */
    public static void refreshVipAndMember(Context context) {
        // Takes fuid and service token from LoginUrlBuilder when the adapter does not use service
        // login, or else from the stored MiLinkAccountProps. It then fetches level and member info
        // one after the other on the calling thread and stores them as a new AccountSnapshot.
        // Either fetched value may be null and is still stored as null in the snapshot.
        if (ChangeDispatcher.dispatch(new Object[]{context}, null, changeHolder, true, 258, new Class[]{Context.class},
                void.class).handled) {
            return;
        }

        Logger.debug("start refreshVipAndMember");
        try {
            boolean isMiGame = AppContext.getInstance().getAccountAdapter().usesServiceLogin();
            String serviceToken = null;
            long fuid = -1;
            if (!isMiGame) {
                LoginUrlBuilder builder = LoginUrlBuilder.getInstance(AppContext.config.getAppId());
                serviceToken = builder.getServiceToken();
                fuid = builder.getFuid();
            } else {
                MiLinkAccountProps accountProps = AccountStore.getInstance().getMiLinkAccountProps();
                // Without service account properties, the snapshot is cleared rather than left
                // holding data for an earlier account.
                if (accountProps == null) {
                    Logger.debug("no milinkAccountProps found");
                    AccountStore.getInstance().setAccountSnapshot(null);
                    return;
                }
                serviceToken = accountProps.getServiceToken();
                fuid = accountProps.getFuid();
            }
            UserLevelInfo userLevelInfo = UserLevelFetcher
                    .fetch(context, fuid, serviceToken);
            if (userLevelInfo != null) {
                Logger.info("userLevelInfo:" + userLevelInfo.toString());
            } else {
                Logger.info("userLevelInfo is null");
            }
            MemberInfo memberInfo = MemberFetcher
                    .fetch(context, fuid, serviceToken);
            if (memberInfo != null) {
                Logger.info("memInfo:" + memberInfo.toString());
            } else {
                Logger.info("memInfo is null");
            }

            Logger.debug("end refreshVipAndMember request");

            // The user is read again after the slow fetches. For example, if the fetch ran for
            // fuid 100 but the current user is now 200, the results are dropped and no snapshot is
            // stored.
            if (fuid != getCurrentUserId()) {
                Logger.debug("user changed, ignore");
                return;
            }
            AccountStore.getInstance().setAccountSnapshot(new AccountSnapshot(fuid, isMiGame, userLevelInfo, memberInfo));

            // The refresher runs only after the new snapshot is in place, so it reads the fresh
            // level and member data.
            SessionRefresher.getInstance().refresh();
        } catch (Exception ex) {
            // An exception is only logged and the stored snapshot stays as it was; callers get no
            // error signal.
            Logger.debug("refreshVipAndMember error "
                    + ex.getMessage());
        }
    }

    /**
     * 校验是否成年人
     */
    public static void verifyAdultStatus(Context context, AccountInfo account) {
        // Checks the account's adult status through VerifyRequest and records the outcome with
        // AntiAddictionManager. The request runs on the calling thread, so this is called from a
        // background task after a service login.
        if (ChangeDispatcher.dispatch(new Object[]{context, account}, null, changeHolder, true, 259,
                new Class[]{Context.class, AccountInfo.class}, void.class).handled) {
            return;
        }

        // Nothing is checked when GameCenterInfo reports a version code of 7600000 or higher.
        if (GameCenterInfo.getVersionCode(context) >= 7600000) {
            return;
        }

        MiLinkAccountProps accountProps = AccountStore.getInstance().getMiLinkAccountProps();
        if (accountProps == null) {
            Logger.debug("no milinkAccountProps found");
            AccountStore.getInstance().setAccountSnapshot(null);
            return;
        }
        long fuid = accountProps.getFuid();
        long checkedFuid = -1;
        // A fuid of zero or less stops the check before any request is sent.
        if (fuid <= 0) {
            Logger.debug("no serviceToken found in service");
            return;
        }
        checkedFuid = fuid;
        VerifyRequest verifyRequest = new VerifyRequest(context, "login",
                AppContext.config.getAppId(), String.valueOf(checkedFuid),
                String.valueOf(account.getSessionKey()), account.getToken());
        // The request runs synchronously, and an empty or null reply skips parsing and leaves
        // errcode at -1.
        String result = verifyRequest.execute();
        Logger.verbose(result);
        int errcode = -1;
        String pi = "";
        boolean isAdult = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                // optInt yields 0 when errorCode is missing, so a parsed reply without that key
                // behaves like the empty case: no event, no record, no finish.
                JSONObject jsonObject = new JSONObject(result);
                errcode = jsonObject.optInt("errorCode");
                isAdult = jsonObject.optBoolean("isAdult");
                pi = jsonObject.optString("pi");
                Logger.error("verify errcode=====", String.valueOf(errcode));
            } catch (JSONException e) {
                // A reply that is not valid JSON ends the check silently, with no event posted and
                // no record saved.
                return;
            }
        }

        int code = errcode;
        // Only positive codes reach anti-addiction handling. The event's third argument is true
        // exactly when the code is 404.
        if (code > 0) {

            AntiAddictionManager
                    .postEvent(new AdultCheckEvent(AppContext.config
                            .getAppId(), context.getPackageName(), code == 404,
                            false));
            AdultCheckRecord record = new AdultCheckRecord(String.valueOf(checkedFuid), String
                    .valueOf(account.getSessionKey()), account.getToken());
            record.setPi(pi);

            // isAdult is tested before the code, so isAdult true saves an adult record with any
            // positive code. 407 saves a minor record. 404 saves an unverified record only when
            // AntiAddictionConfig.addiction. Other positive codes save nothing but still call
            // finish.
            if (isAdult) {
                // 成年人
                record.setAdult(true);
                AntiAddictionManager.saveRecord(record);
            } else if (code == 407) {
                // 未成年人
                record.setAdult(false);
                AntiAddictionManager.saveRecord(record);
            } else if (code == 404) {
                if (AntiAddictionConfig.addiction) {
                    record.setUnverified(true);
                    AntiAddictionManager.saveRecord(record);
                }
            }
            // finish runs for every positive code, even when no record was saved above.
            AntiAddictionManager.finish(context.getPackageName());
        }

    }

    /**
     * 取当前用户uid
     */
    public static long getCurrentUserId() {
        // Reads the current fuid from LoginUrlBuilder when the adapter does not use service login,
        // or otherwise from the stored MiLinkAccountProps. Missing properties give -1 and also
        // clear the cached snapshot. Unlike getCurrentAccountFuid, this lets exceptions reach the
        // caller.
        DispatchResult result = ChangeDispatcher.dispatch(new Object[0], null, changeHolder, true, 261, new Class[0],
                long.class);
        if (result.handled) {
            return (long) result.value;
        }

        long fuid = -1;
        boolean isMiGame = AppContext.getInstance().getAccountAdapter().usesServiceLogin();
        if (!isMiGame) {
            LoginUrlBuilder builder = LoginUrlBuilder.getInstance(AppContext.config.getAppId());
            fuid = builder.getFuid();
        } else {
            if (isMiGame) {

                MiLinkAccountProps accountProps = AccountStore.getInstance().getMiLinkAccountProps();
                if (accountProps == null) {
                    Logger.debug("no milinkAccountProps found");
                    AccountStore.getInstance().setAccountSnapshot(null);
                    return -1;
                }
                fuid = accountProps.getFuid();
            }
        }
        return fuid;
    }

    private static String resolveSessionKey(LoginResult loginResult) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{loginResult}, null, changeHolder, true, 264,
                new Class[]{LoginResult.class}, String.class);
        if (result.handled) {
            return (String) result.value;
        }

        // An empty string is returned when the result or its account is null; otherwise the
        // account's own session key is returned as it is.
        String sessionKey = "";
        if (loginResult != null && loginResult.getAccountInfo() != null) {

            sessionKey = loginResult.getAccountInfo().getSessionKey();
        }

        return sessionKey;
    }

    /**
     * 登录过程中 service 出现异常后，重新发起 service 登录
     */
    public static void restartServiceLogin(final Activity hostActivity, final LoginCallback callback, final LoginType showLoginType, final String accountType) {
        // Retry entry used by loginViaService after it fails and the host activity regains focus.
        // It skips startLogin's reset, session tag and start report, and goes straight to a new
        // service login task.
        if (ChangeDispatcher.dispatch(new Object[]{hostActivity, callback, showLoginType, accountType}, null, changeHolder, true, 267,
                new Class[]{Activity.class, LoginCallback.class, LoginType.class, String.class}, void.class).handled) {
            return;
        }

        loginViaService(hostActivity, callback, showLoginType, accountType);
    }

    /**
     * 取当前用户uid
     */
    public static Long getCurrentAccountFuid() {
        // Returns the same fuid sources as getCurrentUserId but boxed, without clearing the
        // snapshot when properties are missing. An exception is logged and the value reached so
        // far is returned, which is -1 if the failure came before the fuid was read.
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], null, changeHolder, true, 265,
                new Class[0], Long.class);
        if (dispatchResult.handled) {
            return (Long) dispatchResult.value;
        }

        Logger.debug("start getCurrentAccountFuid");
        long fuid = -1;
        try {
            boolean isMiGame = AppContext.getInstance().getAccountAdapter().usesServiceLogin();

            if (!isMiGame) {
                LoginUrlBuilder builder = LoginUrlBuilder.getInstance(
                        AppContext.config.getAppId());

                fuid = builder.getFuid();
            }

            if (isMiGame) {
                MiLinkAccountProps accountProps = AccountStore.getInstance().getMiLinkAccountProps();
                if (accountProps == null) {
                    Logger.debug("no milinkAccountProps found");
                    return -1L;
                }
                fuid = accountProps.getFuid();
            }

        } catch (Exception ex) {
            Logger.debug("getCurrentAccountFuid error " + ex.getMessage());
        }

        return fuid;

    }


    /**
     * 通过 service 登录
     */
    private static void loginViaService(final Activity hostActivity, final LoginCallback callback,
                                        final LoginType showLoginType, final String accountType) {
        // Runs the whole service login on the executor and reports the outcome through the
        // callback. The service's own codes pass through, and -102 is used for the failure paths
        // decided here.
        if (ChangeDispatcher.dispatch(new Object[]{hostActivity, callback, showLoginType, accountType}, null, changeHolder, true, 263,
                new Class[]{Activity.class, LoginCallback.class, LoginType.class, String.class}, void.class).handled) {
            return;
        }

        Logger.log(Logger.tag, "MiAccountLogin_Begin");
        ReportSender.send(new ReportEvent.ReportBuilder().setAction(2300).build());
        AppUtils.getExecutor().submit(new Runnable() {
            public static ChangeHolder changeHolder;

            @Override
            public void run() {
                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 270, new Class[0], void.class).handled) {
                    return;
                }

                try {
                    Logger.trace(Logger.tag, "start_login_by_service");
                    // The start time is taken before any activity launch or connection attempt and
                    // is passed to miLogin in the bundle.
                    long startTime = System.currentTimeMillis();
                    AppContext.loggedIn = false;
                    OSUtils.ROM rom = OSUtils.getRom();
                    // On ROMs other than MIUI and ColorOS, the game center entry activity is
                    // launched first and the thread sleeps 500 ms before connecting. A launch
                    // failure is only logged and the connection is still tried.
                    if (!"MIUI".equalsIgnoreCase(rom.name())
                            && !"ColorOS".equalsIgnoreCase(rom.name())) {

                        Intent intent = new Intent();
                        ComponentName cn = new ComponentName(GameCenterInfo.packageName,
                                "com.xiaomi.gamecenter.sdk.ui.EntryActivity"
                        );
                        try {
                            intent.setComponent(cn);
                            intent.setAction("com.xiaomi.gamecenter.sdk.service.START");
                            hostActivity.startActivity(intent);
                            Thread.sleep(500);
                        } catch (Exception e) {
                            Logger.error(Logger.tag, "startActivity_fail_ex:" + Log.getStackTraceString(e));
                        }
                    }
                    AppContext appContext = AppContext.getInstance();
                    if (SDKConnection.connect() == 0) {
                        // 服务连接成功
                        ReportSender.send(new ReportEvent.ReportBuilder().setAction(2011).build());

                        Bundle bundle = new Bundle();
                        // showLoginType must be non-null; a null would throw here and be handled
                        // by the catch block below as a failed login.
                        bundle.putString("loginType", showLoginType.toString());

                        // accountType is added only when it is non-empty, so a null or blank value
                        // leaves the key out of the bundle.
                        if (!TextUtils.isEmpty(accountType)) {
                            bundle.putString("accountType", accountType);
                        }
                        bundle.putString("sdkVersion",
                                "SDK_MI_SP_3.4.3");
                        bundle.putLong("startTime",
                                startTime);

                        LoginResult loginResult = null;
                        AccountInfo miAccountInfo = null;
                        // The miLogin call and the account holder update happen together under
                        // AppContext.loginLock, so code holding the same lock never sees a
                        // finished login without its account stored.
                        synchronized (AppContext.loginLock) {
                            String tag = AppContext.logTag;
                            Logger.error(tag, "start_miLogin");
                            loginResult = SDKConnection.getConnection(true).miLogin(appContext.getAppInfo(),
                                    null, bundle);
                            Logger.error(tag, "end_miLogin");
                            // A null result or code -116 leaves miAccountInfo null and the account
                            // holder unchanged.
                            if ((loginResult == null) || (loginResult.getCode() == -116)) {
                            } else {
                                miAccountInfo = loginResult.getAccountInfo();
                                if (miAccountInfo != null) {
                                    appContext.getAccountHolder().setAccount(miAccountInfo);
                                }
                            }
                        }

                        Logger.info("MiAccountLogin_LoginResult:"
                                + loginResult);
                        // The result is stored even when it is null, which replaces any earlier
                        // result in the account store.
                        AccountStore.getInstance().setLoginResult(loginResult);

                        ReportSender.send(new ReportEvent.ReportBuilder().setAction(2012).build());


                        // The logging-in flag is cleared before any callback below, and the
                        // finally block clears it again.
                        appContext.setLoggingIn(false);
                        if (loginResult != null) {
                            // Code -18008 exits the login flow and reports -102 to the caller
                            // instead of the service's own code.
                            if (loginResult.getCode() == -18008) {
                                appContext.exitLoginFlow();
                                ReportSender.send(new ReportEvent.ReportBuilder().setAction(4011).build());
                                callback.onResult(-102, null);
                                UiController.getInstance().hideFloatWindow();
                                return;
                            }
                            else if ((loginResult.getCode() == 0)) {
                                // The fuid string is parsed for CurrentUser. For example, "12345"
                                // gives 12345, while an empty or non-numeric value gives 0.
                                String fuid = appContext.getFuid();
                                //从服务获取一次游戏配置
                                GameConfigLoader.getInstance().load();
                                ReportSender.setFuid(fuid);
                                try {
                                    if (!TextUtils.isEmpty(fuid)) {
                                        CurrentUser.setFuid(Long.parseLong(fuid));
                                    } else {
                                        CurrentUser.setFuid(0);
                                    }
                                } catch (Exception e) {
                                    CurrentUser.setFuid(0);
                                }
                                // 登录成功上报
                                ReportSender.send(new ReportEvent.ReportBuilder().setAction(20).setExtra(getSessionKey(loginResult)).setUid(fuid).build());
                                ReportSender.send(new ReportEvent.ReportBuilder().setAction(2100).setExtra(getSessionKey(loginResult)).setUid(fuid).build());
                            }
                            // 登录异常处理
                            else {
                                // Other codes are reported and the float window is hidden, but
                                // control still continues below, where a non-null account is
                                // stored and shown just as on success.
                                ReportSender.send(new ReportEvent.ReportBuilder().setAction(4012).build());
                                UiController.getInstance().hideFloatWindow();
                            }

                            AccountInfo account = miAccountInfo;
                            // Any code other than -116 with a non-null account stores the
                            // properties, starts the background refresh, tells the service the
                            // login is done, updates the float window and sets loggedIn. The
                            // callback then receives the service code and account unchanged.
                            if ((loginResult.getCode() != -116)) {
                                if (miAccountInfo != null) {
                                    // 存储到当前信息
                                    AccountStore.getInstance().setAccountSnapshot(null);
                                    MiLinkAccountProps accountProps = appContext.getMiLinkAccountProps();
                                    if (accountProps != null) {
                                        AccountStore.getInstance().setMiLinkAccountProps(accountProps);
                                    }
                                    //查询刷新VIP
                                    AppUtils.getExecutor().submit(new Runnable() {
                                        public static ChangeHolder changeHolder;

                                        @Override
                                        public void run() {
                                            if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 271,
                                                    new Class[0], void.class).handled) {
                                                return;
                                            }

                                            // The refresh and the adult check run one after the
                                            // other on a separate task, so the login callback is
                                            // not held up by either network request.
                                            refreshVipAndMember(hostActivity);
                                            //查询是否成年人
                                            verifyAdultStatus(hostActivity, account);
                                        }
                                    });

                                    SDKConnection.getConnection(true).loginDone();
                                    // 设置浮窗状态
                                    updateFloatWindowState();
                                    AppContext.loggedIn = true;
                                    // 自动显示浮窗
                                    UiController.getInstance().showFloatWindow();
                                }
                                Logger.log("MIO-LoginInfo", "code"
                                        + loginResult.getCode() + "account_is_null:"
                                        + (loginResult.getAccountInfo() == null));
                                callback.onResult(loginResult.getCode(), loginResult.getAccountInfo());
                                return;
                            }
                            else {
                                Logger.log("MIO-LoginInfo", "code"
                                        + loginResult.getCode() + "platform_account_is_null:"
                                        + (appContext.getPlatformAccount() == null));
                                // Code -116 hands the caller the platform account kept in
                                // AppContext instead of an account from the login result.
                                callback.onResult(loginResult.getCode(), appContext.getPlatformAccount());
                                return;
                            }
                        }

                        // Only reached when loginResult is null, since every non-null result
                        // returns above.
                        ReportSender.send(new ReportEvent.ReportBuilder().setAction(4015).build());
                        // 返回失败
                        callback.onResult(-102, null);
                        UiController.getInstance().hideFloatWindow();
                    } else {
                        // 无法连接 service
                        Logger.log(Logger.tag, "MiAccountLogin_fail_cause_of_checkAndConnect");
                        // A connection result other than 0 is treated as a service failure and
                        // reported to the caller as -102.
                        AppContext.getInstance().setLoggingIn(false);

                        ReportSender.send(new ReportEvent.ReportBuilder().setAction(4010).build());
                        // 返回失败
                        callback.onResult(-102, null);
                        UiController.getInstance().hideFloatWindow();
                    }
                } catch (Exception ex) {
                    Logger.error(Logger.tag, "login_by_service_fail_cause_of:"
                            + Logger.getStackTrace(ex));
                    AppContext.getInstance()
                            .setLoggingIn(false);
                    // DeadObjectException is tested before RemoteException because it is a
                    // subclass and would otherwise be reported under the broader action.
                    if (ex instanceof DeadObjectException) {
                        ReportSender.send(new ReportEvent.ReportBuilder().setAction(2301).build());
                    } else if (ex instanceof RemoteException) {
                        ReportSender.send(new ReportEvent.ReportBuilder().setAction(2302).setErrorMessage(Logger.getStackTrace(ex)).build());
                    } else {
                        ReportSender.send(new ReportEvent.ReportBuilder().setAction(2303).setErrorMessage(Logger.getStackTrace(ex)).build());
                    }

                    boolean focus = AppContext
                            .isActivityFocused(hostActivity);
                    // If the host activity still has focus, the failure goes straight to the
                    // caller as -102. Otherwise the thread waits for the activity to come back and
                    // then decides whether to retry.
                    if (focus) {
                        ReportSender.send(new ReportEvent.ReportBuilder().setAction(4013).setErrorMessage(Logger.getStackTrace(ex)).build());
                        callback.onResult(-102, null);
                        UiController.getInstance().hideFloatWindow();
                    } else {
                        try {
                            // Polls every 500 ms on the executor thread. The wait has no time
                            // limit and ends only when the activity gains window focus or starts
                            // finishing.
                            while (!hostActivity.hasWindowFocus() && !hostActivity.isFinishing()) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            focus = AppContext.isActivityFocused(hostActivity);
                            if (focus) {
                                ReportSender.send(new ReportEvent.ReportBuilder().setAction(2010).build());

                                // The retry is submitted as a new executor task, so this task's
                                // finally block still runs after the retry has been queued.
                                restartServiceLogin(hostActivity, callback,
                                        showLoginType, accountType);
                            } else {
                                ReportSender.send(new ReportEvent.ReportBuilder().setAction(4014).build());
                                callback.onResult(-102, null);
                                UiController.getInstance().hideFloatWindow();
                            }
                        } catch (Exception e) {
                            // If waiting or retrying throws, the caller still gets -102 so the
                            // callback is not skipped.
                            callback.onResult(-102, null);
                            UiController.getInstance().hideFloatWindow();
                            e.printStackTrace();
                        }
                    }
                } finally {
                    // Clears the logging-in flag on each exit from the try block, including the
                    // early returns after the callbacks above.
                    AppContext.getInstance().setLoggingIn(false);
                }
            }
        });
    }
}
