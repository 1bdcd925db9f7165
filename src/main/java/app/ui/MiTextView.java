/*
 * A TextView with preset styling and a lazily created RelativeLayout.LayoutParams that the
 * LayoutParamsProvider getters build up one rule at a time. Each get*Params call makes sure the
 * params object exists, adds one rule and returns that same object, so successive calls pile rules
 * onto one instance. Views refer to each other by ids equal to their hashCode, which
 * applyDefaultStyle and the listener constructor assign. Apart from the constructors and
 * getDefaultColor, every method first lets ChangeDispatcher handle the call through patchInfo and
 * skips its own body if the dispatch is handled.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class MiTextView extends TextView implements LayoutParamsProvider {
   /**
    * Text color applied by applyDefaultStyle; the listener constructor uses black instead.
    */
   private int defaultColor = -8421505;
   /**
    * Created on first use as WRAP_CONTENT in both directions. All rule getters share this one
    * object.
    */
   private RelativeLayout.LayoutParams layoutParams;
   // Patch hook: when a dispatch is handled, its result replaces the method's own work.
   public static ChangeHolder patchInfo;

   public MiTextView(Context context) {
      super(context);
      this.applyDefaultStyle(context);
   }

   public MiTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.applyDefaultStyle(context);
   }

   public MiTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.applyDefaultStyle(context);
   }

   /**
    * Does not call applyDefaultStyle. It sets its own size, black color, empty text and click
    * listener, and gives the view a hashCode id so rules in other views can refer to it.
    */
   public MiTextView(Context context, View.OnClickListener listener) {
      super(context);
      this.setClickable(true);
      this.setEnabled(true);
      int id = this.hashCode();
      this.setId(id);
      this.setTextSize(16.0F);
      this.setTextColor(Color.BLACK);
      this.setText("");
      this.setOnClickListener(listener);
   }

   /**
    * Shared by the three standard constructors: 16 sp text in defaultColor, and an id equal to
    * hashCode, which the BELOW, RIGHT_OF and ALIGN_TOP rules of sibling views depend on.
    */
   private void applyDefaultStyle(Context context) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{context}, this, patchInfo, false, 1186, new Class[]{Context.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         this.setTextSize(16.0F);
         this.setTextColor(this.defaultColor);
         int id = this.hashCode();
         this.setId(id);
      }
   }

   /**
    * Returns the shared params, creating them first if needed. The caller gets the live object, so
    * its changes show up in later getters.
    */
   public RelativeLayout.LayoutParams getMiLayoutParam() {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this, patchInfo, false, 1190, new Class[0], RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      } else {
         this.ensureLayoutParams();
         return this.layoutParams;
      }
   }

   @Override
   public void setMiLayoutParam(RelativeLayout.LayoutParams params) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{params}, this, patchInfo, false, 1188, new Class[]{RelativeLayout.LayoutParams.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         this.ensureLayoutParams();
         this.layoutParams = params;
      }
   }

   public void setMiBackgroundDrawable(Drawable drawable) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{drawable}, this, patchInfo, false, 1191, new Class[]{Drawable.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         this.setBackgroundDrawable(drawable);
      }
   }

   /**
    * Creates the params only when none exist, so rules already added survive repeated calls.
    */
   private void ensureLayoutParams() {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this, patchInfo, false, 1189, new Class[0], Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         if (this.layoutParams == null) {
            this.initLayoutParams();
         }

      }
   }

   private void initLayoutParams() {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this, patchInfo, false, 1187, new Class[0], Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      }
   }

   /**
    * Adds a BELOW rule to the shared params. Calling it again with another anchor replaces the
    * anchor, because RelativeLayout keeps one value per rule verb.
    */
   @Override
   public RelativeLayout.LayoutParams getBelowParams(View anchor) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{anchor}, this, patchInfo, false, 1194, new Class[]{View.class}, RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      } else {
         this.ensureLayoutParams();
         int anchorId = anchor.hashCode();
         // anchor must be non-null, and its id must equal its hashCode for the rule to
         // find it.
         this.layoutParams.addRule(RelativeLayout.BELOW, anchorId);
         return this.layoutParams;
      }
   }

   @Override
   public RelativeLayout.LayoutParams getAlignParentRightParams() {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this, patchInfo, false, 1196, new Class[0], RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      } else {
         this.ensureLayoutParams();
         // Rules with different verbs accumulate: calling this and then getAlignParentLeftParams
         // leaves both parent-right and parent-left set.
         this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         return this.layoutParams;
      }
   }

   @Override
   public RelativeLayout.LayoutParams getAlignParentLeftParams() {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this, patchInfo, false, 1197, new Class[0], RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      } else {
         this.ensureLayoutParams();
         this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         return this.layoutParams;
      }
   }

   /**
    * Places this view to the right of anchor, on the same shared params as the other rules.
    */
   @Override
   public RelativeLayout.LayoutParams getRightOfParams(View anchor) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{anchor}, this, patchInfo, false, 1195, new Class[]{View.class}, RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      } else {
         this.ensureLayoutParams();
         int anchorId = anchor.hashCode();
         // The anchor has the same id requirement as getBelowParams.
         this.layoutParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
         return this.layoutParams;
      }
   }

   @Override
   public RelativeLayout.LayoutParams getAlignParentBottomParams() {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this, patchInfo, false, 1198, new Class[0], RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      } else {
         this.ensureLayoutParams();
         this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         return this.layoutParams;
      }
   }

   @Override
   public RelativeLayout.LayoutParams getAlignTopParams(View anchor) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{anchor}, this, patchInfo, false, 1193, new Class[]{View.class}, RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      } else {
         this.ensureLayoutParams();
         int anchorId = anchor.hashCode();
         this.layoutParams.addRule(RelativeLayout.ALIGN_TOP, anchorId);
         return this.layoutParams;
      }
   }

   @Override
   public RelativeLayout.LayoutParams getCenterVerticalParams() {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this, patchInfo, false, 1199, new Class[0], RelativeLayout.LayoutParams.class);
      if (dispatch.handled) {
         return (RelativeLayout.LayoutParams) dispatch.value;
      } else {
         this.ensureLayoutParams();
         this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
         return this.layoutParams;
      }
   }

   /**
    * A plain setText, routed first through the dispatch so that a handled dispatch can take the
    * call over.
    */
   public void setMiText(String text) {
      DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{text}, this, patchInfo, false, 1192, new Class[]{String.class}, Void.TYPE);
      if (dispatch.handled) {
         ;
      } else {
         this.setText(text);
      }
   }

   public int getDefaultColor() {
      return this.defaultColor;
   }
}
