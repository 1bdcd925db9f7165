/*
 * Base view for screens hosted inside MiActivity. The constructor reads the launch intent, stores
 * display metrics in static fields, and builds a root layout with a title bar on top and a
 * subclass-supplied content view below it. Subclasses fill the title and the content through
 * initTitle and createContentView, which both run during construction, and answer lifecycle
 * callbacks through the other abstract methods. Static helpers start MiActivity with a "classKey"
 * extra, set activity results and finish activities, and the dp helpers scale sizes by the static
 * density. Nearly every non-getter method first offers its call to ChangeDispatcher with patchInfo
 * and skips its own body when the dispatch is handled.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.login.AppContext;
import app.image.cache.AppConfig;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.util.ResourceLookup;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

/**
 * The Context given to the constructor must be a MiActivity, because both the constructor and
 * initScreenSize cast it.
 */
public abstract class BaseActivityLayout extends RelativeLayout {
   /**
    * Request parcel read from the intent's "action_bundle" extra under the key "action_request".
    * It stays null when either is absent, and reportActionResult then does nothing.
    */
   private ActionTransfor.ActionRequest dataAction;
   private Intent intent;
   public AppConfig config;
   public RelativeLayout rootLayout;
   /**
    * screenWidth and screenHeight are static, so all instances share them and the most recently
    * constructed instance sets their values. They are 0 until an instance has been built.
    */
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Set in the constructor from the application's display metrics. dpToPx and dpToPxAdaptive read
    * it, so both return 0 until an instance exists.
    */
   public static float density;
   public RelativeLayout titleLayout;
   public Context context;
   public static DisplayMetrics displayMetrics;
   // Patch hook: when a dispatch is handled, its result replaces the method's own work.
   public static ChangeHolder patchInfo;

   public ActionTransfor.ActionRequest getDataAction() {
      return this.dataAction;
   }

   public Intent getIntent() {
      return this.intent;
   }

   /**
    * Writes the result and its code into the request taken from the launch intent and passes it to
    * ActionLoader.report. With no request the call is silently dropped.
    */
   public void reportActionResult(ActionTransfor.ActionResult result, int resultCode) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{result, resultCode}, this, patchInfo, false, 1154, new Class[]{ActionTransfor.ActionResult.class, Integer.TYPE}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else if (this.dataAction != null) {
         this.dataAction.result = result;
         this.dataAction.resultCode = resultCode;
         ActionLoader.report(this.dataAction);
      }
   }

   /**
    * Reads the display size through the activity's window manager, which is why ctx must be a
    * MiActivity. initLayout calls this before buildContent.
    */
   private void initScreenSize(Context ctx) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx}, this, patchInfo, false, 1155, new Class[]{Context.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         MiActivity activity = (MiActivity) ctx;
         screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
         screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
      }
   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   public static float getDensity() {
      return density;
   }

   /**
    * Treats value as a size measured at density 1.5 and rescales it to the device. At density 3.0,
    * 30 becomes 30 / 1.5 = 20, times 3.0 = 60 pixels; at density 1.5 it stays 30.
    */
   public static int dpToPx(int value) {
      return (int) (density * (float) (value / 1.5));
   }

   /**
    * Chooses the divisor by density. At density 3.0, value / 2 is integer division, so 31 gives
    * 15, and 15 * 3.0 = 45. At density 1.5, 30 / 1.5 / 1.5 = 13.33, times 1.5 = 20.
    */
   public static int dpToPxAdaptive(int value) {
      float currentDensity = density;
      float scaled;
      if (currentDensity >= 2.0F) {
         scaled = value / 2;
      } else {
         scaled = (float) (value / 1.5D / 1.5D);
      }

      return (int) (density * scaled);
   }

   /**
    * Divides, then adds an offset chosen by the shared screenWidth before truncating. For 48 / 3.0
    * = 16, a 1080-wide screen gives 16 + 3 = 19, and a 480-wide screen gives 16.5, which truncates
    * to 16.
    */
   private static int scaleRounded(float value, float scale) {
      float quotient = value / scale;
      float offset;
      if (screenWidth > 480) {
         offset = 3.0F;
      } else {
         offset = 0.5F;
      }

      return (int) (quotient + offset);
   }

   /**
    * The unit is COMPLEX_UNIT_PX, so applyDimension returns value unchanged and the result is value
    * / scaledDensity plus the scaleRounded offset. At least one instance must have been
    * constructed first, since displayMetrics is only assigned in the constructor.
    */
   public static int toScaledDp(int value) {
      Object[] args = new Object[]{value};
      DispatchResult dispatch = ChangeDispatcher.dispatch(args, null, patchInfo, true, 1159, new Class[]{Integer.TYPE}, Integer.TYPE);
      return dispatch.handled ? (Integer) dispatch.value : scaleRounded(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, value, displayMetrics), displayMetrics.scaledDensity);
   }

   /**
    * FLAG_ACTIVITY_NEW_TASK allows ctx to be a non-activity context. The class key travels to
    * MiActivity as the "classKey" extra.
    */
   public static void launchMiActivity(Context ctx, String classKey) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx, classKey}, null, patchInfo, true, 1160, new Class[]{Context.class, String.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         Intent launchIntent = new Intent(ctx, MiActivity.class);
         launchIntent.putExtra("classKey", classKey);
         launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         ctx.startActivity(launchIntent);
      }
   }

   /**
    * Same as launchMiActivity, plus an "isDialog" extra set to true.
    */
   public static void launchMiDialog(Context ctx, String classKey) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx, classKey}, null, patchInfo, true, 1161, new Class[]{Context.class, String.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         Intent launchIntent = new Intent(ctx, MiActivity.class);
         launchIntent.putExtra("classKey", classKey);
         launchIntent.putExtra("isDialog", true);
         launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         ctx.startActivity(launchIntent);
      }
   }

   /**
    * Uses the caller's intent as given and changes it in place, adding only the class key and the
    * new-task flag.
    */
   public static void launchWithKey(Context ctx, Intent launchIntent, String classKey) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx, launchIntent, classKey}, null, patchInfo, true, 1162, new Class[]{Context.class, Intent.class, String.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         launchIntent.putExtra("classKey", classKey);
         launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         ctx.startActivity(launchIntent);
      }
   }

   /**
    * Order matters here: displayMetrics and density are set before initLayout because buildContent
    * sizes the title bar with dpToPx. intent must not be null, and context must be a MiActivity or
    * the first cast throws.
    */
   public BaseActivityLayout(Context context, Intent intent) {
      super(context);
      ((MiActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
      density = displayMetrics.density;
      this.intent = intent;
      // The extras and the nested bundle may each be missing; in either case dataAction stays
      // null.
      if (intent.getExtras() != null) {
         Bundle bundle = this.intent.getExtras().getBundle("action_bundle");
         if (bundle != null) {
            this.dataAction = (ActionTransfor.ActionRequest) bundle.getParcelable("action_request");
         }
      }

      // config is read from the shared AppContext before initLayout, so subclass methods called
      // while the layout is built can already use it.
      this.config = AppContext.getInstance().getConfig();
      this.initLayout(context);
   }

   /**
    * ctx must be an Activity because startActivityForResult needs one. Unlike the launch helpers,
    * this adds no new-task flag.
    */
   public static void launchForResult(Context ctx, Intent launchIntent, int requestCode) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx, launchIntent, requestCode}, null, patchInfo, true, 1164, new Class[]{Context.class, Intent.class, Integer.TYPE}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         Activity activity = (Activity) ctx;
         activity.startActivityForResult(launchIntent, requestCode);
      }
   }

   /**
    * overridePendingTransition(0, 0) right after finish suppresses the closing animation.
    */
   public static void finishActivity(Context ctx) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx}, null, patchInfo, true, 1165, new Class[]{Context.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         Activity activity = (Activity) ctx;
         activity.finish();
         activity.overridePendingTransition(0, 0);
      }
   }

   /**
    * Like launchMiActivity, but starts through startActivityForResult, so ctx must be an Activity
    * and no new-task flag is set.
    */
   public static void launchMiActivityForResult(Context ctx, String classKey, int requestCode) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx, classKey, requestCode}, null, patchInfo, true, 1163, new Class[]{Context.class, String.class, Integer.TYPE}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         Intent launchIntent = new Intent(ctx, MiActivity.class);
         launchIntent.putExtra("classKey", classKey);
         Activity activity = (Activity) ctx;
         activity.startActivityForResult(launchIntent, requestCode);
      }
   }

   /**
    * Only records the result code; the caller receives it after the activity finishes.
    */
   public static void setActivityResult(Context ctx, int resultCode) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx, resultCode}, null, patchInfo, true, 1166, new Class[]{Context.class, Integer.TYPE}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         Activity activity = (Activity) ctx;
         activity.setResult(resultCode);
      }
   }

   /**
    * Records the code together with a data intent, which the caller receives after the activity
    * finishes.
    */
   public static void setActivityResultWithData(Context ctx, int resultCode, Intent data) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx, resultCode, data}, null, patchInfo, true, 1167, new Class[]{Context.class, Integer.TYPE, Intent.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         Activity activity = (Activity) ctx;
         activity.setResult(resultCode, data);
      }
   }

   /**
    * Runs once, from the constructor. The view's id is its own hashCode. Context and screen size
    * are stored before buildContent so the subclass methods it calls can use them.
    */
   private void initLayout(Context ctx) {
      if (!ChangeDispatcher.dispatch(new Object[]{ctx}, this, patchInfo, false, 1156, new Class[]{Context.class}, Void.TYPE).handled) {
         int id = this.hashCode();
         this.setId(id);
         this.context = ctx;
         this.initScreenSize(ctx);
         this.buildContent(ctx);
      }
   }

   /**
    * Builds the root layout, then the title bar, then the content. This runs inside the base
    * constructor, so overrides of createContentParams, initTitle and createContentView execute
    * before the subclass's field initializers and constructor body.
    */
   private void buildContent(Context ctx) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{ctx}, this, patchInfo, false, 1157, new Class[]{Context.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         this.rootLayout = new RelativeLayout(ctx);
         this.rootLayout.setBackgroundColor(-1184275);
         RelativeLayout.LayoutParams rootParams = this.createContentParams();
         this.addView(this.rootLayout, rootParams);
         this.titleLayout = new RelativeLayout(ctx);
         RelativeLayout title = this.titleLayout;
         // Using the title's hashCode as its id lets the BELOW rule further down find it.
         int titleId = title.hashCode();
         title.setId(titleId);
         this.titleLayout.setFocusable(true);
         RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         this.titleLayout.setLayoutParams(wrapParams);
         this.titleLayout.setGravity(Gravity.CENTER_VERTICAL);
         int drawableId = ResourceLookup.getDrawableId(ctx, "mio_img_title");
         Drawable background = ctx.getResources().getDrawable(drawableId);
         this.titleLayout.setBackgroundDrawable(background);
         // initTitle runs after the title has its id, params, gravity and background, but before
         // it is added to rootLayout.
         this.initTitle();
         // The title height is dpToPx(76); at density 3.0 that is 76 / 1.5 * 3.0 = 152 pixels.
         RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(76));
         this.rootLayout.addView(this.titleLayout, titleParams);
         // Content fills the rest, placed below the title bar.
         RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
         contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
         // BELOW is anchored by the title's hashCode, which is also its id.
         contentParams.addRule(RelativeLayout.BELOW, this.titleLayout.hashCode());
         View contentView = this.createContentView();
         this.rootLayout.addView(contentView, contentParams);
      }
   }

   public abstract void onResumeView();

   /**
    * Layout params for rootLayout inside this view. The default fills the parent, and subclasses
    * may override it.
    */
   public RelativeLayout.LayoutParams createContentParams() {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this, patchInfo, false, 1158, new Class[0], RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      }

      return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
   }

   /**
    * Called once during construction; the returned view fills rootLayout below the title bar.
    */
   public abstract View createContentView();

   public abstract void onDestroy();

   /**
    * Called during construction, when titleLayout exists and is styled but not yet attached to
    * rootLayout.
    */
   public abstract void initTitle();

   @Override
   public abstract boolean onKeyDown(int keyCode, KeyEvent event);

   /**
    * Back navigation is allowed by default; subclasses can override this to refuse it.
    */
   public boolean allowsBackNavigation() {
      return true;
   }

   public abstract void onConfigChanged(Configuration newConfig);

   public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
}
