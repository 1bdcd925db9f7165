/*
 * Runs a transparent login screen. On creation it either starts auto-login from the stored session
 * or, on a worker thread, asks a login action which method to use, and each answer arrives as a
 * message on one main-looper Handler. That handler starts MI or QQ platform logins, shows
 * anti-addiction notices, runs a real-name check after a successful login and shows error dialogs
 * or toasts; its terminal paths report an action result code and finish the activity. The SDK
 * login callbacks mostly dismiss the progress dialog, report an event and post a message for the
 * handler. Most methods first offer their arguments to ChangeDispatcher.dispatch and, when the
 * result is marked handled, return its value instead of running their body. The static helpers at
 * the end let the anonymous and inner classes reach private members through the same check, and
 * onDestroy nulls the handler, so every post checks it first.
 */
package login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.login.AppContext;
import app.login.RealNameCallback;
import app.login.antiaddiction.AntiAddictionConfig;
import app.game.sdk.core.addiction.notice.ActionAnalytics;
import app.game.sdk.core.auth.LoginFlowStarter;
import app.game.sdk.core.auth.LoginRequest.LoginRequestParams;
import app.game.sdk.core.auth.LoginUrlBuilder;
import app.game.sdk.core.auth.WebLoginLauncher;
import app.login.log.Logger;
import app.image.cache.AccountInfo;
import app.image.cache.AppConfig;
import app.image.cache.LoginSession;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.game.sdk.core.platform.PlatformLoginTask;
import app.game.sdk.core.realname.RealNameVerifier;
import app.login.report.ReportEvent.ReportBuilder;
import app.login.report.ReportSender;
import app.ui.ActionLoader;
import app.ui.ActionTypes;
import app.ui.BaseActivityLayout;
import app.ui.DialogFactory;
import app.ui.ProgressDialogs;
import app.ui.StatReporter;
import resource.util.ResourceUtil;
import app.util.AccountManager;
import app.util.AppUtils;
import app.util.ReportManager;
import app.game.sdk.core.web.WebLoginCallback;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.utils.AccountType;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BaseActivityLayout implements StatReporter {
    /**
     * Each class in this file keeps its own static ChangeHolder. It is passed to
     * ChangeDispatcher.dispatch along with a per-method number, the argument values, the parameter
     * types and the return type.
     */
    public static ChangeHolder changeHolder;

    /**
     * Handler message codes.
     */
    private static final int MSG_LOGIN_ERROR = 20000;
    /**
     * These are message what codes. The empty messages sent by postEmptyMessage carry result codes
     * such as -1 and -102 instead, and since neither matches any case below, both land in the
     * default branch.
     */
    private static final int MSG_LOGIN_PROGRESS = 20001;
    private static final int MSG_LOGIN_DONE = 20002;
    private static final int MSG_LOGIN_ERROR_TIP = 20003;
    /**
     * Shares the value 30001 with an auto-login result code, but that code travels in arg1 of
     * MSG_AUTO_LOGIN_RESULT, not in what, so the two never collide.
     */
    private static final int MSG_REAL_NAME_CHECK = 30001;

    private static final int MSG_TIP_TOAST = 40000;
    private static final int MSG_START_LOGIN = 50000;
    private static final int MSG_AUTO_LOGIN_RESULT = 50001;
    private static final int MSG_ANTI_ADDICTION = 60000;
    /**
     * Logger tag used by the start-login and web-login log lines.
     */
    private static final String TAG = "MiGameSDK";

    private AlertDialog alertDialog;
    /**
     * The single loading dialog. showLoading creates it only while this field is null, and
     * dismissProgressDialog sets it back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Unbound in onDestroy only when it is not null.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Worker threads and SDK callbacks hand their results to the UI thread through this handler.
     * Because dispatchMessage itself is replaced, a Runnable posted here would not run; only what
     * codes are acted on. onDestroy sets the field to null, and every sender checks for that.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public static ChangeHolder changeHolder;

        @Override
        public void dispatchMessage(Message msg) {
            if (ChangeDispatcher.dispatch(new Object[]{msg}, this, changeHolder, false, 1309, new Class[]{Message.class},
                    void.class).handled) {
                return;
            }
            switch (msg.what) {
                // arg1 is the resultCode from the blocking login action. 40001 and 40002 start MI
                // and QQ platform logins. 11, 50003, 50004 and 50002 report ACTION_OK with -12,
                // -15, -16 and -17, and any other code reports -102. Every branch except the first
                // two finishes the activity.
                case MSG_START_LOGIN: {
                    // Closes the dialog from any earlier step first. showLoading does nothing
                    // while a dialog is still held, so the platform branches need this to open a
                    // fresh one.
                    dismissLoadingStatic(LoginView.this);
                    int type = msg.arg1;
                    Logger.log(TAG, "startLogin method:" + type);
                    if (40001 == type) {
                        LoginView.this.showLoading("载入中...");
                        ReportSender.send(new ReportBuilder().setEventId(2060).build());
                        // The cast assumes the layout's context is an Activity. The MI listener
                        // gets loginMode 4 and the QQ listener gets 201, and each forwards that
                        // value unchanged into LoginRequestParams.
                        PlatformLoginTask miTask = new PlatformLoginTask((Activity) LoginView.this.getContext(),
                                AccountType.AccountType_MI);
                        // The qualified new creates an inner WebLoginListener bound to this view.
                        // The view itself is passed as the loginCallback that WebLoginLauncher
                        // later receives.
                        miTask.execute(LoginView.this.new WebLoginListener(LoginView.this, AccountType.AccountType_MI, 4));
                    } else if (40002 == type) {
                        LoginView.this.showLoading("载入中...");
                        ReportSender.send(new ReportBuilder().setEventId(2063).build());
                        PlatformLoginTask qqTask = new PlatformLoginTask((Activity) LoginView.this.getContext(),
                                AccountType.AccountType_QQ);
                        qqTask.execute(LoginView.this.new WebLoginListener(LoginView.this, AccountType.AccountType_QQ, 201));
                    } else if (11 == type) {
                        ReportSender.send(new ReportBuilder().setEventId(11).build());
                        dismissLoadingStatic(LoginView.this);
                        LoginView.reportResultForMethod11(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -12);
                        finishActivity(LoginView.contextForMethod11(LoginView.this));
                    } else if (50003 == type) {
                        ReportSender.send(new ReportBuilder().setEventId(2306).build());
                        dismissLoadingStatic(LoginView.this);
                        LoginView.reportResultForMethod50003(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -15);
                        finishActivity(LoginView.contextForMethod50003(LoginView.this));
                    } else if (50004 == type) {
                        ReportSender.send(new ReportBuilder().setEventId(2306).build());
                        dismissLoadingStatic(LoginView.this);
                        LoginView.reportResultForMethod50004(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -16);
                        finishActivity(LoginView.contextForMethod50004(LoginView.this));
                    } else if (50002 == type) {
                        ReportSender.send(new ReportBuilder().setEventId(2306).build());
                        dismissLoadingStatic(LoginView.this);
                        LoginView.reportResultForMethod50002(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -17);
                        finishActivity(LoginView.contextForMethod50002(LoginView.this));
                    } else {
                        // Every code not listed above, for example an unrecognized 0, ends here
                        // with -102.
                        dismissLoadingStatic(LoginView.this);
                        LoginView.reportResultForOtherMethod(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -102);
                        finishActivity(LoginView.contextForOtherMethod(LoginView.this));
                    }
                    break;
                }

                // arg1 is the code from onAntiAddiction and obj is its string. Code 8003 parses
                // obj as JSON and runs visitor real-name verification. Any other code shows a
                // notice through ActionAnalytics and uses obj as a package name.
                case MSG_ANTI_ADDICTION: {
                    int antiAddictionCode = msg.arg1;
                    if (8003 == antiAddictionCode) {
                        ReportSender.send(new ReportBuilder().setEventId(2058).build());
                        String uid = null, openId = null, openSid = null;
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            // optString gives an empty string for a missing key. JSON without uid
                            // therefore fails the emptiness check below in the same way as data
                            // that cannot be parsed.
                            uid = json.optString("uid");
                            openId = json.optString("openId");
                            openSid = json.optString("openSession");
                        } catch (JSONException e) {
                            // unparsable data leaves the ids empty and ends the login below
                        }
                        // Only uid and openId are required at this point; openSid may be empty or
                        // null and is still passed on.
                        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(openId)) {
                            LoginView.reportResultOnMissingVisitorIds(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -102);
                            finishActivity(LoginView.contextForMissingVisitorIds(LoginView.this));
                            return;
                        }
                        // The callback picks the next step. Success retries auto-login with the
                        // stored session, cancel does nothing, and failure reports -102 and
                        // finishes.
                        RealNameVerifier.verifyVisitor(LoginView.contextForVisitorRealName(LoginView.this), null,
                                "visitorRealName", 404, uid, openId, openSid,
                                new RealNameCallback() {
                                    public static ChangeHolder changeHolder;

                                    @Override
                                    public void onSuccess() {
                                        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1313,
                                                new Class[0], void.class).handled) {
                                            return;
                                        }
                                        // A verified visitor goes through the auto-login check
                                        // again with the stored session, else through manual login.
                                        if (!tryAutoLoginStatic(LoginView.this)) {
                                            LoginView.restartLoginStatic(LoginView.this);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1314,
                                                new Class[0], void.class).handled) {
                                            return;
                                        }
                                        // A visitor who fails verification ends the login with
                                        // -102, like the other abandoned paths.
                                        LoginView.reportResultOnVisitorRealNameFailure(LoginView.this,
                                                ActionTransfor.ActionResult.ACTION_OK, -102);
                                        finishActivity(LoginView.contextForVisitorRealNameFailure(LoginView.this));
                                    }
                                });

                    } else {
                        // ActionAnalytics is a shared instance, and init runs only while it
                        // reports itself disabled.
                        if (!ActionAnalytics.getInstance().isEnabled()) {
                            ActionAnalytics.getInstance().init(LoginView.contextForAntiAddictionInit(LoginView.this));
                        }
                        // The default notice uses the milk icon and its tip. Code 8004 replaces
                        // both with the tree icon and a different tip, and every other code keeps
                        // the defaults.
                        int iconId = ResourceUtil.getDrawableId(LoginView.contextForDefaultIcon(LoginView.this),
                                "anti_addiction_milk");
                        String mimirPackageName = AntiAddictionConfig.tag;
                        String packageName = (String) msg.obj;
                        String tip = "请您休息一下，注意保护眼睛哦";
                        if (8004 == antiAddictionCode) {
                            iconId = ResourceUtil.getDrawableId(LoginView.contextForTreeIcon(LoginView.this),
                                    "anti_addiction_tree");
                            tip = "好好休息,才能健康成长哦";
                        }
                        ReportSender.send(new ReportBuilder().setEventId(2057).build());
                        // The report gets the host app's package name, the chosen icon and tip,
                        // and the package name carried by the message. The remaining arguments are
                        // fixed values.
                        ActionAnalytics.getInstance().report(LoginView.contextForPackageName(LoginView
                                .this).getPackageName(), iconId, tip, packageName, mimirPackageName,
                                2, false, "normal", 0L);
                    }
                    break;
                }
                // obj holds the progress text. The old dialog is closed first because showLoading
                // ignores new text while a dialog is still held.
                case MSG_LOGIN_PROGRESS: {
                    dismissLoadingStatic(LoginView.this);
                    showLoading((String) msg.obj);
                    break;
                }
                // Posted by WebLoginListener.onLoginDone, and it only closes the loading dialog.
                case MSG_LOGIN_DONE:
                    dismissLoadingStatic(LoginView.this);
                    break;

                // MSG_LOGIN_ERROR (posted by onLoginError) and MSG_LOGIN_ERROR_TIP show the same
                // dialog. The hashed device id is appended to the text. Code -1 makes the OK
                // button post -1, which lands in the default branch and reports -102 before
                // finishing.
                case MSG_LOGIN_ERROR:
                case MSG_LOGIN_ERROR_TIP: {
                    dismissLoadingStatic(LoginView.this);
                    showTipDialogFrom(LoginView.this, "异常信息:" + (String) msg.obj + "\nindex:" +
                            ReportManager.getHashedDeviceId(), -1);
                    break;
                }

                // obj is the onLoginSuccess JSON. uid and openId must parse as longs, and
                // openSession and accountType must be present. A missing or mistyped key throws
                // JSONException, which posts -102: the default branch reports it and finishes.
                case MSG_REAL_NAME_CHECK: {
                    dismissLoadingStatic(LoginView.this);
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        final long uid = json.getLong("uid");
                        final long openId = json.getLong("openId");
                        final String openSession = json.getString("openSession");
                        final int accountType = json.getInt("accountType");
                        // The progress text is queued as a new message, so it is handled after
                        // this branch returns.
                        if (LoginView.getHandler(LoginView.this) != null) {
                            LoginView.getHandler(LoginView.this).sendMessage(LoginView.getHandler(LoginView.this)
                                    .obtainMessage(MSG_LOGIN_PROGRESS, "正在检查实名认证..."));
                        }
                        // The verifier receives this app's package name and the two longs turned
                        // back into decimal strings. Note the argument order here: uid,
                        // openSession, openId.
                        new RealNameVerifier((Activity) LoginView.this.getContext(), LoginView.getConfig
                                        (LoginView.this).getPackageName(), "login",
                                String.valueOf(uid), openSession, String.valueOf(openId)
                        ).check(new RealNameCallback() {
                            public static ChangeHolder changeHolder;

                            @Override
                            public void onSuccess() {
                                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1311,
                                        new Class[0], void.class).handled) {
                                    return;
                                }
                                // The argument order is openId, openSession, accountType, uid,
                                // matching saveAccount's openId, openSession, accountType, uid.
                                LoginView.saveLoginResult(LoginView.this, openId, openSession, accountType, uid);
                            }

                            @Override
                            public void onCancel() {
                                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1312,
                                        new Class[0], void.class).handled) {
                                    return;
                                }
                                // Cancelling only closes the loading dialog. No result is reported
                                // and the activity stays open.
                                LoginView.dismissLoadingStatic(LoginView.this);
                            }

                            @Override
                            public void onFailure() {
                                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1310,
                                        new Class[0], void.class).handled) {
                                    return;
                                }
                                // A verification failure shows a toast, reports -102 and finishes,
                                // and nothing is saved.
                                if (LoginView.getHandler(LoginView.this) != null) {
                                    LoginView.getHandler(LoginView.this).sendMessage(LoginView.getHandler
                                            (LoginView.this).obtainMessage(MSG_TIP_TOAST, "实名认证出现异常"));
                                }
                                LoginView.reportResultOnRealNameFailure(LoginView.this, ActionTransfor.ActionResult
                                        .ACTION_OK, -102);
                                finishActivity(LoginView.contextForRealNameFailure(LoginView.this));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postEmptyMessage(-102);
                    }
                    break;
                }

                // Shows obj as a short toast in the view's context. It is posted by the auto-login
                // error callbacks, by web login errors and by real-name failure.
                case MSG_TIP_TOAST: {
                    String msgStr = (String) msg.obj;
                    Logger.log("MIO-showTipToast", " msg:" + msgStr);
                    Toast.makeText(LoginView.this.getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    break;
                }
                // arg1 is the resultCode of the auto-login action. 30001 continues with the stored
                // session, 30002 falls back to manual login, and any other code reports -102 and
                // finishes.
                case MSG_AUTO_LOGIN_RESULT: {
                    dismissLoadingStatic(LoginView.this);
                    int actionType = msg.arg1;
                    if (30001 == actionType) {
                        LoginView.this.showLoading("载入中...");
                        // The stored account type only selects which event is reported. Types
                        // other than MI, QQ and WX report nothing but still continue.
                        AccountType type = AccountManager.getInstance().getAccountType(LoginView.getConfigForAutoLogin
                                (LoginView.this).getPackageName());
                        if (type == AccountType.AccountType_MI) {
                            ReportSender.send(new ReportBuilder().setEventId(2060).build());
                        } else if (type == AccountType.AccountType_QQ) {
                            ReportSender.send(new ReportBuilder().setEventId(2063).build());
                        } else if (type == AccountType.AccountType_WX) {
                            ReportSender.send(new ReportBuilder().setEventId(2061).build());
                        }
                        // The starter object is not kept. It receives this view, which implements
                        // the login callbacks further below, along with the shared session.
                        new LoginFlowStarter(LoginView.this.getContext(), LoginView.this, LoginView.getLoginSession
                                (LoginView.this));
                    } else if (30002 == actionType) {
                        LoginView.restartLoginStatic(LoginView.this);
                    } else {
                        LoginView.reportResultOnAutoLoginFailure(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -102);
                        finishActivity(LoginView.contextForAutoLoginFailure(LoginView.this));
                    }
                    break;
                }

                // Reached by the empty messages -1 (the tip dialog's OK button) and -102 (a failed
                // parse or an empty session), and by any other what that has no case.
                default:
                    dismissLoadingStatic(LoginView.this);
                    reportResultOnUnknownMessage(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -102);
                    finishActivity(LoginView.contextForUnknownMessage(LoginView.this));
                    break;

            }
        }
    };
    /**
     * Built from config in the constructor and registered with AccountManager. Its session key
     * decides whether auto-login can start, and the same object is shared with LoginFlowStarter
     * and WebLoginLauncher.
     */
    private LoginSession loginSession;

    /**
     * A missing data action ends the screen at once with -102. Otherwise the session is created
     * and registered before tryAutoLogin reads its key, and the manual login task runs only when
     * auto-login cannot start.
     */
    public LoginView(Context context, Intent intent) {
        super(context, intent);
        if (getDataAction() == null) {
            reportActionResult(ActionTransfor.ActionResult.ACTION_OK, -102);
            finishActivity(getContext());
            return;
        }
        this.loginSession = new LoginSession(this.config);
        AccountManager.getInstance().register(this.loginSession);
        if (!tryAutoLogin()) {
            startLoginTask();
        }
    }

    // Blocks the calling thread until the login action has answered.
    private int requestLoginMethod(Activity activity) {
        // Blocks on a monitor until the action callback fires, so it must not run on the main
        // thread. Its caller runs it on the shared executor of AppUtils.
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{activity}, this, changeHolder, false, 1278,
                new Class[]{Activity.class}, int.class);
        if (result.handled) {
            return (Integer) result.value;
        }
        // The monitor shared with the callback; hasResp[0] is set once the action has answered.
        final byte[] hasResp = new byte[1];
        // The callback copies the answer into this request, and its resultCode becomes the
        // method's return value.
        final ActionTransfor.ActionRequest actionResult = new ActionTransfor.ActionRequest();
        ActionTransfor.ResponseCallback actionCallback = new ActionTransfor.ResponseCallback() {
            public static ChangeHolder changeHolder;

            @Override
            public void onResponse(ActionTransfor.ActionRequest response) {
                if (ChangeDispatcher.dispatch(new Object[]{response}, this, changeHolder, false, 1318,
                        new Class[]{ActionTransfor.ActionRequest.class}, void.class).handled) {
                    return;
                }
                // The copy happens before the monitor is taken and the flag is set. The waiting
                // thread reacquires the same monitor, so it is guaranteed to see the copied
                // resultCode.
                actionResult.copyFrom(response);
                synchronized (hasResp) {
                    hasResp[0] = 1;
                    hasResp.notifyAll();
                }
            }
        };
        synchronized (hasResp) {
            // Started while holding the monitor, so an answer cannot notify before the wait.
            ActionLoader.startAction(activity, ActionTypes.ACTION_LOGIN, actionResult, actionCallback, true);
            try {
                // The loop guards against spurious wakeups. An interrupt leaves it through the
                // catch, and the method then returns whatever resultCode actionResult holds at
                // that moment.
                while (hasResp[0] == 0) {
                    hasResp.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return actionResult.resultCode;
    }

    // Blocks the calling thread until the auto-login action has answered.
    private int requestAutoLoginMethod(Activity activity) {
        // Uses the same monitor handshake as requestLoginMethod but starts ACTION_AUTO_LOGIN, so
        // it too must run off the main thread.
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{activity}, this, changeHolder, false, 1277,
                new Class[]{Activity.class}, int.class);
        if (result.handled) {
            return (Integer) result.value;
        }
        final byte[] hasResp = new byte[1];
        final ActionTransfor.ActionRequest actionResult = new ActionTransfor.ActionRequest();
        ActionTransfor.ResponseCallback actionCallback = new ActionTransfor.ResponseCallback() {
            public static ChangeHolder changeHolder;

            @Override
            public void onResponse(ActionTransfor.ActionRequest response) {
                if (ChangeDispatcher.dispatch(new Object[]{response}, this, changeHolder, false, 1317,
                        new Class[]{ActionTransfor.ActionRequest.class}, void.class).handled) {
                    return;
                }
                actionResult.copyFrom(response);
                synchronized (hasResp) {
                    hasResp[0] = 1;
                    hasResp.notifyAll();
                }
            }
        };
        synchronized (hasResp) {
            // Started while holding the monitor, so an answer cannot notify before the wait.
            ActionLoader.startAction(activity, ActionTypes.ACTION_AUTO_LOGIN, actionResult, actionCallback, true);
            try {
                // Here an interrupt is swallowed without printing anything, and the current
                // resultCode is returned.
                while (hasResp[0] == 0) {
                    hasResp.wait();
                }
            } catch (Exception ex) {

            }
        }
        return actionResult.resultCode;
    }

    /**
     * An existing dialog keeps its old text, because str is used only when the field is null. The
     * dialog is made non-cancelable so the back key cannot close it during a request.
     */
    public void showLoading(String str) {
        if (ChangeDispatcher.dispatch(new Object[]{str}, this, changeHolder, false, 1275, new Class[]{String.class},
                void.class).handled) {
            return;
        }
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialogs.createSimpleProgressDialog(getContext(), null, str);
            this.progressDialog.setCancelable(false);
        }
    }

    /**
     * Clears the field only when the dialog was showing. A dialog that is held but not showing
     * stays, and showLoading then creates no new one. Any exception thrown by dismiss is printed
     * and swallowed.
     */
    private void dismissProgressDialog() {
        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1276, new Class[0], void.class).handled) {
            return;
        }
        try {
            ProgressDialog progressDialog = this.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the application context from AppContext rather than the view's own context. A duration
     * of 0 is Toast.LENGTH_SHORT.
     */
    public void showToast(String str) {
        if (ChangeDispatcher.dispatch(new Object[]{str}, this, changeHolder, false, 1289, new Class[]{String.class},
                void.class).handled) {
            return;
        }
        Toast.makeText(AppContext.get(), str, 0).show();
    }

    /**
     * Shows a non-cancelable dialog whose only button posts i as an empty message, so the handler
     * decides what follows. The caller passes -1, which ends in the default branch with -102.
     */
    private void showTipDialog(String str, final int i) {
        if (ChangeDispatcher.dispatch(new Object[]{str, new Integer(i)}, this, changeHolder, false, 1280,
                new Class[]{String.class, int.class}, void.class).handled) {
            return;
        }
        Logger.log("MIO-showTipDialog", " msg:" + str + " code:" + i);
        AlertDialog.Builder builder = DialogFactory.create(getContext());
        builder.setTitle("登录提示");
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public static ChangeHolder changeHolder;

            @Override
            public void onClick(DialogInterface dialogInterface, int i2) {
                if (ChangeDispatcher.dispatch(new Object[]{dialogInterface, new Integer(i2)}, this, changeHolder, false,
                        1319, new Class[]{DialogInterface.class, int.class}, void.class).handled) {
                    return;
                }
                LoginView.postEmptyMessageStatic(LoginView.this, i);
            }
        });
        builder.show();
    }

    /**
     * An empty message carries only a what, and here that what is a result code rather than a MSG_
     * value. Nothing is sent once onDestroy has nulled the handler.
     */
    private void postEmptyMessage(int i) {
        if (ChangeDispatcher.dispatch(new Object[]{new Integer(i)}, this, changeHolder, false, 1279,
                new Class[]{int.class}, void.class).handled) {
            return;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(i);
        }
    }

    /**
     * An empty session posts -102, which reports -102 and finishes via the default branch.
     * Otherwise the account goes into the action bundle and code 0 is reported.
     */
    private void saveAccount(long openId, String openSession, int accountType, long uid) {
        if (ChangeDispatcher.dispatch(new Object[]{new Long(openId), openSession, new Integer(accountType), new Long(uid)}, this, changeHolder,
                false, 1281, new Class[]{long.class, String.class, int.class, long.class}, void.class).handled) {
            return;
        }
        if (TextUtils.isEmpty(openSession)) {
            postEmptyMessage(-102);
            return;
        }
        // The third AccountInfo argument is null. The bundle's class loader is set to
        // AccountInfo's loader so the parcelable can be read back out of it.
        AccountInfo account = new AccountInfo(openId, openSession, null);
        getDataAction().bundle.setClassLoader(AccountInfo.class.getClassLoader());
        getDataAction().bundle.putParcelable("account", account);
        getDataAction().bundle.putInt("accountType", accountType);
        getDataAction().bundle.putLong("uid", uid);
        // Code 0 reports success, and the account, its type and uid travel in the same data action
        // bundle.
        reportActionResult(ActionTransfor.ActionResult.ACTION_OK, 0);
        finishActivity(getContext());
    }

    @Override
    public View createContentView() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1271,
                new Class[0], View.class);
        if (dispatchResult.handled) {
            return (View) dispatchResult.value;
        }
        // An empty, transparent layout. The screen shows only dialogs and toasts over the dimmed
        // root.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        return linearLayout;
    }

    @Override
    public RelativeLayout.LayoutParams createContentParams() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1270,
                new Class[0], RelativeLayout.LayoutParams.class);
        if (dispatchResult.handled) {
            return (RelativeLayout.LayoutParams) dispatchResult.value;
        }
        // 0x50000000 is black at alpha 0x50 (80 of 255, about 31%).
        this.rootLayout.setBackgroundColor(0x50000000);
        // The content fills the parent and is centred in it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    @Override
    public void initTitle() {
        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1269, new Class[0], void.class).handled) {
            return;
        }
        // This screen has no title bar.
        this.titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
    }

    /**
     * Runs the blocking login request off the main thread and posts its resultCode as arg1 of
     * MSG_START_LOGIN. Called from the constructor, after a cancelled web login, after
     * auto-login failures and for code 30002.
     */
    private void startLoginTask() {
        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1272, new Class[0], void.class).handled) {
            return;
        }
        AppUtils.getExecutor().submit(new Runnable() {
            public static ChangeHolder changeHolder;

            @Override
            public void run() {
                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1315, new Class[0],
                        void.class).handled) {
                    return;
                }
                Logger.log(TAG, "startLogin");
                ReportSender.send(new ReportBuilder().setEventId(2043).build());
                int resultCode = LoginView.requestLoginMethodStatic(LoginView.this,
                        (Activity) LoginView.this.getContext());
                // After onDestroy the handler is null and the result is dropped; read once, as
                // onDestroy may clear it meanwhile.
                Handler handler = LoginView.getHandler(LoginView.this);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_START_LOGIN, resultCode, -1));
                }
            }
        });
    }

    /**
     * Returns false, so the caller starts manual login, when the stored account type's name is
     * missing from AppUtils.accountTypes or when no login URL can be built from the session key.
     * For example, a stored QQ account with no "QQ" in that list returns false. Any other type
     * skips the list check.
     */
    private boolean tryAutoLogin() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1273,
                new Class[0], boolean.class);
        if (dispatchResult.handled) {
            return (Boolean) dispatchResult.value;
        }
        AccountType accountType = AccountManager.getInstance().getAccountType(this.config.getPackageName());
        if (AccountType.AccountType_MI == accountType) {
            if (!AppUtils.accountTypes.contains("MI")) {
                return false;
            }
        } else if (AccountType.AccountType_QQ == accountType) {
            if (!AppUtils.accountTypes.contains("QQ")) {
                return false;
            }
        } else if (AccountType.AccountType_WX == accountType && !AppUtils.accountTypes.contains("WX")) {
            return false;
        }
        // A null URL from the session key stops the attempt before anything is reported or
        // submitted.
        if (LoginUrlBuilder.build(this.loginSession.getSessionKey()) == null) {
            return false;
        }
        ReportSender.send(new ReportBuilder().setEventId(2066).build());
        // Returns true before the worker answers; the answer arrives later as
        // MSG_AUTO_LOGIN_RESULT.
        AppUtils.getExecutor().submit(new Runnable() {
            public static ChangeHolder changeHolder;

            @Override
            public void run() {
                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1316, new Class[0],
                        void.class).handled) {
                    return;
                }
                ReportSender.send(new ReportBuilder().setEventId(2043).build());
                int resultCode = LoginView.requestAutoLoginMethodStatic(LoginView.this,
                        (Activity) LoginView.this.getContext());
                // Reads the handler once. After onDestroy it is null and the auto-login result is
                // dropped.
                Handler handler = LoginView.getHandler(LoginView.this);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_AUTO_LOGIN_RESULT, resultCode, -1));
                }
            }
        });
        return true;
    }

    /**
     * Turns a failure code and server text into the message shown to the user. 4002, 4004, 4005,
     * 4006 and 7001 to 7003 get fixed texts with the code as a prefix, so 4004 becomes "4004:"
     * plus its text. 7004 to 7999 return str unchanged. Any other code, for example 5000 with str
     * "x", gives the generic text, then "x", then the code on a new line.
     */
    private String buildErrorMessage(int i, String str) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(i), str}, this, changeHolder,
                false, 1285, new Class[]{int.class, String.class}, String.class);
        if (dispatchResult.handled) {
            return (String) dispatchResult.value;
        }
        // codes from 7004 to 7999 carry their own message
        if (i > 7003 && i <= 7999) {
            return str;
        }
        switch (i) {
            case 4002:
                return i + ":该账号长时间未登录，请尝试重新登录";
            case 4004:
                return i + ":当前账号登录状态已失效，请尝试重新登录";
            case 4005:
                return i + ":该账号已在其他设备登录，请重新登录账号";
            case 4006:
                return i + ":当前账号最近修改过密码，请重新登录";
            case 7001:
                return i + ":当前游戏版本异常，请从小米游戏中心下载最新版本";
            case 7002:
                return i + ":登录过于频繁，请休息5分钟后重新登录";
            case 7003:
                return i + ":该账户存在风险，请联系小米游戏客服解决";
            default:
                return "登录失败，请重新登录 " + str + "\n异常代码:" + i;
        }
    }

    @Override
    public void onResumeView() {

    }

    /**
     * The dialog is dismissed first, then the service is unbound if one is held. Last, pending
     * messages are removed and the handler is nulled, so late worker results and callbacks are
     * dropped instead of reaching a finished view.
     */
    @Override
    public void onDestroy() {
        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1274, new Class[0], void.class).handled) {
            return;
        }
        dismissProgressDialog();
        ServiceConnection serviceConnection = this.serviceConnection;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returns false for every key, so this view consumes none.
        return false;
    }

    @Override
    public void handleActivityResult(int i, int i1, Intent intent) {
    }

    /**
     * Sends the code as arg1 and the string as obj to MSG_ANTI_ADDICTION. Event 4100 is the same
     * one the failure callbacks below report.
     */
    @Override
    public void onAntiAddiction(int i, String str) {
        if (ChangeDispatcher.dispatch(new Object[]{new Integer(i), str}, this, changeHolder, false, 1286,
                new Class[]{int.class, String.class}, void.class).handled) {
            return;
        }
        dismissProgressDialog();
        ReportSender.send(new ReportBuilder().setEventId(4100).build());
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_ANTI_ADDICTION, i, -1, str));
        }
    }

    /**
     * The code goes in arg1, but the handler reads only obj, the text built by buildErrorMessage.
     */
    @Override
    public void onLoginFailed(String str, int i) {
        if (ChangeDispatcher.dispatch(new Object[]{str, new Integer(i)}, this, changeHolder, false, 1282,
                new Class[]{String.class, int.class}, void.class).handled) {
            return;
        }
        dismissProgressDialog();
        ReportSender.send(new ReportBuilder().setEventId(4100).build());
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_LOGIN_ERROR_TIP, i, 0, buildErrorMessage(i, str)));
        }
    }

    /**
     * Posts MSG_LOGIN_ERROR, which shows the raw string in the same tip dialog.
     */
    @Override
    public void onLoginError(String str) {
        if (ChangeDispatcher.dispatch(new Object[]{str}, this, changeHolder, false, 1283, new Class[]{String.class},
                void.class).handled) {
            return;
        }
        dismissProgressDialog();
        ReportSender.send(new ReportBuilder().setEventId(4100).build());
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_LOGIN_ERROR, str));
        }
    }

    /**
     * An auto-login failure is not final. A toast explains it and manual login is submitted to the
     * executor right away.
     */
    @Override
    public void onAutoLoginFailed(String str, int i) {
        if (ChangeDispatcher.dispatch(new Object[]{str, new Integer(i)}, this, changeHolder, false, 1284,
                new Class[]{String.class, int.class}, void.class).handled) {
            return;
        }
        dismissProgressDialog();
        ReportSender.send(new ReportBuilder().setEventId(4100).build());
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_TIP_TOAST, buildErrorMessage(i, str)));
        }
        startLoginTask();
    }

    /**
     * Works like onAutoLoginFailed, except the toast shows the raw string after a fixed prefix
     * instead of a coded message.
     */
    @Override
    public void onAutoLoginError(String str) {
        if (ChangeDispatcher.dispatch(new Object[]{str}, this, changeHolder, false, 1287, new Class[]{String.class},
                void.class).handled) {
            return;
        }
        dismissProgressDialog();
        ReportSender.send(new ReportBuilder().setEventId(4100).build());
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_TIP_TOAST, "自动登录失败，请手动登录。异常信息:" + str));
        }
        startLoginTask();
    }

    /**
     * The success string is not saved here. It goes to MSG_REAL_NAME_CHECK, and the account is
     * stored only after that check passes.
     */
    @Override
    public void onLoginSuccess(String str) {
        if (ChangeDispatcher.dispatch(new Object[]{str}, this, changeHolder, false, 1288, new Class[]{String.class},
                void.class).handled) {
            return;
        }
        dismissProgressDialog();
        ReportSender.send(new ReportBuilder().setEventId(2080).build());
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_REAL_NAME_CHECK, str));
        }
    }

    /**
     * Receives the outcome of an MI or QQ platform login. It is an inner class so it reaches the
     * enclosing view's handler, session and context. loginCallback is handed to WebLoginLauncher;
     * its callers pass the view itself.
     */
    public class WebLoginListener implements WebLoginCallback {
        public static ChangeHolder changeHolder;
        /**
         * Handed to WebLoginLauncher as its callback.
         */
        public StatReporter loginCallback;
        public AccountType accountType;
        /**
         * Forwarded as the first LoginRequestParams argument. The handler passes 4 for MI and 201
         * for QQ.
         */
        public int loginMode;

        public WebLoginListener(StatReporter loginCallback, AccountType accountType, int loginMode) {
            this.loginCallback = loginCallback;
            this.accountType = accountType;
            this.loginMode = loginMode;
        }

        /**
         * Builds a login request from the platform's ids. uid, token, openId and openSession go
         * into LoginRequestParams, with the third argument null and the flag false, and
         * WebLoginLauncher runs it with the shared session. Events are reported only for QQ and
         * MI.
         */
        @Override
        public void onWebLoginSuccess(String openId, String openSession, String uid, String token) {
            if (ChangeDispatcher.dispatch(new Object[]{openId, openSession, uid, token}, this, changeHolder, false, 1323,
                    new Class[]{String.class, String.class, String.class, String.class}, void.class).handled) {
                return;
            }
            Logger.log(TAG, "WebLoginListenerImpl onSuccess");
            if (LoginView.getHandler(LoginView.this) != null) {
                LoginView.getHandler(LoginView.this).sendMessage(LoginView.getHandler(LoginView.this)
                        .obtainMessage(MSG_LOGIN_PROGRESS, "正在登录..."));
            }
            LoginRequestParams requestParams = new LoginRequestParams(loginMode, uid, null, token, openId, openSession, false, accountType);
            if (AccountType.AccountType_QQ == accountType) {
                ReportSender.send(new ReportBuilder().setEventId(2073).build());
            } else if (AccountType.AccountType_MI == accountType) {
                ReportSender.send(new ReportBuilder().setEventId(2070).build());
            }
            new WebLoginLauncher(LoginView.this.getContext(), loginCallback, requestParams, LoginView.getLoginSession
                    (LoginView.this));
        }

        /**
         * A failed platform login is final: a toast, an event for each account type, a -102 result
         * and finish.
         */
        @Override
        public void onWebLoginError(String msg) {
            if (ChangeDispatcher.dispatch(new Object[]{msg}, this, changeHolder, false, 1320, new Class[]{String
                    .class}, void.class).handled) {
                return;
            }
            Logger.log(TAG, "WebLoginListenerImpl onError:" + msg);
            if (LoginView.getHandler(LoginView.this) != null) {
                LoginView.getHandler(LoginView.this).sendMessage(LoginView.getHandler(LoginView.this)
                        .obtainMessage(MSG_TIP_TOAST, "第三方登录出现异常"));
            }
            if (AccountType.AccountType_QQ == accountType) {
                ReportSender.send(new ReportBuilder().setEventId(4022).build());
            } else if (AccountType.AccountType_MI == accountType) {
                ReportSender.send(new ReportBuilder().setEventId(4020).build());
            }
            LoginView.reportResultOnWebLoginError(LoginView.this, ActionTransfor.ActionResult.ACTION_OK, -102);
            finishActivity(LoginView.contextForWebLoginError(LoginView.this));
        }

        @Override
        public void onLoginDone() {
            // Only queues MSG_LOGIN_DONE, which closes the loading dialog on the main thread.
            if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1322, new Class[0], void.class).handled) {
                return;
            }
            if (LoginView.getHandler(LoginView.this) != null) {
                LoginView.getHandler(LoginView.this).sendMessage(LoginView.getHandler(LoginView.this)
                        .obtainMessage(MSG_LOGIN_DONE));
            }
        }

        /**
         * Cancelling is not final. startLoginTask asks the login action again.
         */
        @Override
        public void onWebLoginCancel(String msg) {
            if (ChangeDispatcher.dispatch(new Object[]{msg}, this, changeHolder, false, 1321, new Class[]{String.class},
                    void.class).handled) {
                return;
            }
            Logger.log(TAG, "WebLoginListenerImpl onCancel:" + msg);
            if (AccountType.AccountType_QQ == accountType) {
                ReportSender.send(new ReportBuilder().setEventId(14).build());
            } else if (AccountType.AccountType_MI == accountType) {
                ReportSender.send(new ReportBuilder().setEventId(15).build());
            }
            LoginView.restartLoginStatic(LoginView.this);
        }
    }

    /**
     * These static bridges serve the anonymous and inner classes. Each one offers its arguments to
     * ChangeDispatcher with a null instance and the static flag set, then calls the private
     * instance method.
     */
    public static int requestLoginMethodStatic(LoginView loginView, Activity activity) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{loginView, activity}, null, changeHolder,
                true, 1306, new Class[]{LoginView.class, Activity.class}, int.class);
        if (dispatchResult.handled) {
            return (Integer) dispatchResult.value;
        }
        return loginView.requestLoginMethod(activity);
    }

    public static int requestAutoLoginMethodStatic(LoginView loginView, Activity activity) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{loginView, activity}, null, changeHolder,
                true, 1307, new Class[]{LoginView.class, Activity.class}, int.class);
        if (dispatchResult.handled) {
            return (Integer) dispatchResult.value;
        }
        return loginView.requestAutoLoginMethod(activity);
    }

    /**
     * Returns null after onDestroy, so callers check the result before posting.
     */
    public static Handler getHandler(LoginView loginView) {
        return loginView.handler;
    }

    public static void postEmptyMessageStatic(LoginView loginView, int i) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, new Integer(i)}, null, changeHolder, true, 1308,
                new Class[]{LoginView.class, int.class}, void.class).handled) {
            return;
        }
        loginView.postEmptyMessage(i);
    }

    public static void saveLoginResult(LoginView loginView, long openId, String openSession, int accountType,
            long uid) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, new Long(openId), openSession,
                new Integer(accountType), new Long(uid)}, null,
                changeHolder, true, 1295, new Class[]{LoginView.class, long.class, String.class, int.class, long.class},
                void.class).handled) {
            return;
        }
        loginView.saveAccount(openId, openSession, accountType, uid);
    }

    /**
     * The reportResult bridges all forward to reportActionResult and differ only in their dispatch
     * number. The caller chooses the code they carry, -102 for the failure paths.
     */
    public static void reportResultOnWebLoginError(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1290, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    public static void showTipDialogFrom(LoginView loginView, String str, int i) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, str, new Integer(i)}, null, changeHolder, true, 1293,
                new Class[]{LoginView.class, String.class, int.class}, void.class).handled) {
            return;
        }
        loginView.showTipDialog(str, i);
    }

    /**
     * The contextFor getters each return the view's context field. Callers use it to finish the
     * activity or to look up resources.
     */
    public static Context contextForWebLoginError(LoginView loginView) {
        return loginView.context;
    }

    public static void reportResultOnRealNameFailure(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1294, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    /**
     * Starts a fresh login task. Callers are a cancelled web login, a verified visitor whose
     * auto-login cannot start, and auto-login code 30002.
     */
    public static void restartLoginStatic(LoginView loginView) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView}, null, changeHolder, true, 1291,
                new Class[]{LoginView.class}, void.class).handled) {
            return;
        }
        loginView.startLoginTask();
    }

    /**
     * Used when the login action answers 11, and carries -12.
     */
    public static void reportResultForMethod11(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1296, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    /**
     * The shared session handed to LoginFlowStarter and WebLoginLauncher.
     */
    public static LoginSession getLoginSession(LoginView loginView) {
        return loginView.loginSession;
    }

    /**
     * Used for login code 50003 with -15.
     */
    public static void reportResultForMethod50003(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1297, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    /**
     * Lets the handler and callbacks close the loading dialog.
     */
    public static void dismissLoadingStatic(LoginView loginView) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView}, null, changeHolder, true, 1292,
                new Class[]{LoginView.class}, void.class).handled) {
            return;
        }
        loginView.dismissProgressDialog();
    }

    /**
     * Used for login code 50004 with -16.
     */
    public static void reportResultForMethod50004(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1298, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    /**
     * Its package name identifies this app to the real-name verifier.
     */
    public static AppConfig getConfig(LoginView loginView) {
        return loginView.config;
    }

    /**
     * Used for login code 50002 with -17.
     */
    public static void reportResultForMethod50002(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1299, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    public static Context contextForRealNameFailure(LoginView loginView) {
        return loginView.context;
    }

    /**
     * Used for any unlisted login code, and carries -102.
     */
    public static void reportResultForOtherMethod(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1300, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    public static Context contextForMethod11(LoginView loginView) {
        return loginView.context;
    }

    /**
     * Used when the auto-login action answers neither 30001 nor 30002.
     */
    public static void reportResultOnAutoLoginFailure(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1301, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    public static Context contextForMethod50003(LoginView loginView) {
        return loginView.context;
    }

    /**
     * Used when the visitor JSON lacks uid or openId.
     */
    public static void reportResultOnMissingVisitorIds(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1302, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    public static Context contextForMethod50004(LoginView loginView) {
        return loginView.context;
    }

    /**
     * Used when visitor real-name verification fails.
     */
    public static void reportResultOnVisitorRealNameFailure(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1304, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    public static Context contextForMethod50002(LoginView loginView) {
        return loginView.context;
    }

    /**
     * Used by the handler's default branch, which includes the -1 and -102 empty messages.
     */
    public static void reportResultOnUnknownMessage(LoginView loginView, ActionTransfor.ActionResult resultEnum, int actionCode) {
        if (ChangeDispatcher.dispatch(new Object[]{loginView, resultEnum, new Integer(actionCode)}, null, changeHolder,
                true, 1305, new Class[]{LoginView.class, ActionTransfor.ActionResult.class, int.class},
                void.class).handled) {
            return;
        }
        loginView.reportActionResult(resultEnum, actionCode);
    }

    public static Context contextForOtherMethod(LoginView loginView) {
        return loginView.context;
    }

    /**
     * Its package name is the key for looking up the stored account type when the auto-login
     * result arrives.
     */
    public static AppConfig getConfigForAutoLogin(LoginView loginView) {
        return loginView.config;
    }

    public static Context contextForAutoLoginFailure(LoginView loginView) {
        return loginView.context;
    }

    public static Context contextForMissingVisitorIds(LoginView loginView) {
        return loginView.context;
    }

    public static Context contextForVisitorRealName(LoginView loginView) {
        return loginView.context;
    }

    /**
     * Lets the visitor real-name callback retry auto-login. A true return means the attempt was
     * submitted, not that it succeeded.
     */
    public static boolean tryAutoLoginStatic(LoginView loginView) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{loginView}, null, changeHolder, true, 1303,
                new Class[]{LoginView.class}, boolean.class);
        if (dispatchResult.handled) {
            return (Boolean) dispatchResult.value;
        }
        return loginView.tryAutoLogin();
    }

    public static Context contextForVisitorRealNameFailure(LoginView loginView) {
        return loginView.context;
    }

    public static Context contextForAntiAddictionInit(LoginView loginView) {
        return loginView.context;
    }

    public static Context contextForDefaultIcon(LoginView loginView) {
        return loginView.context;
    }

    public static Context contextForTreeIcon(LoginView loginView) {
        return loginView.context;
    }

    public static Context contextForPackageName(LoginView loginView) {
        return loginView.context;
    }

    /**
     * Supplies the context the default branch finishes with.
     */
    public static Context contextForUnknownMessage(LoginView loginView) {
        return loginView.context;
    }
}
