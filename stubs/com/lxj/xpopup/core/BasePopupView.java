/*
 * Stand-in for XPopup's BasePopupView (com.lxj:xpopup is not served on Maven Central): a view
 * shown in a plain Android Dialog. Subclasses add their content in onCreate and hear onDismiss.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;

public class BasePopupView extends FrameLayout {
    private Dialog mDialog;
    private boolean mCreated;
    private boolean mDismissOnTouchOutside = true;
    private PopupAnimation mPopupAnimation;
    private View mAtView;

    public BasePopupView(Context context) {
        super(context);
    }

    /**
     * The Builder's options: close on a touch outside, placement at the bottom, or below a view.
     */
    public void setOptions(boolean dismissOnTouchOutside, PopupAnimation popupAnimation, View atView) {
        mDismissOnTouchOutside = dismissOnTouchOutside;
        mPopupAnimation = popupAnimation;
        mAtView = atView;
    }

    /**
     * Called once, before the popup is first shown.
     */
    protected void onCreate() {
    }

    /**
     * Called each time the popup closes.
     */
    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (!mCreated) {
            mCreated = true;
            onCreate();
        }
        if (mDialog == null) {
            mDialog = new Dialog(getContext());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialog.setOnDismissListener(dialog -> onDismiss());
        }
        mDialog.setCanceledOnTouchOutside(mDismissOnTouchOutside);
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (mAtView != null) {
                int[] location = new int[2];
                mAtView.getLocationOnScreen(location);
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = location[0];
                params.y = location[1] + mAtView.getHeight();
            } else if (mPopupAnimation == PopupAnimation.TranslateAlphaFromBottom) {
                params.gravity = Gravity.BOTTOM;
            }
            window.setAttributes(params);
        }
        mDialog.show();
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
