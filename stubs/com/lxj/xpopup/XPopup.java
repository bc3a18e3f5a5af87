/*
 * Stand-in for XPopup (com.lxj:xpopup, not served on Maven Central): the Builder with the options
 * and popups the app calls, each popup shown in a plain Android Dialog (core.BasePopupView).
 */
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.impl.ListPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        private PopupAnimation popupAnimation;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /**
         * No animation plays here: TranslateAlphaFromBottom only docks the popup to the window's
         * bottom, where XPopup slides it in.
         */
        public Builder popupAnimation(PopupAnimation popupAnimation) {
            this.popupAnimation = popupAnimation;
            return this;
        }

        /**
         * The popup opens just below this view.
         */
        public Builder atView(View atView) {
            // Always placed below the view, with no check for room; XPopup can open an attached
            // popup above the view instead.
            this.atView = atView;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            return apply(popupView);
        }

        public LoadingPopupView asLoading(String title) {
            return apply(new LoadingPopupView(context, title));
        }

        public InputConfirmPopupView asInputConfirm(String title, String content, String hint, OnInputConfirmListener listener) {
            return apply(new InputConfirmPopupView(context, title, content, hint, listener));
        }

        public ListPopupView asBottomList(String title, String[] data, OnSelectListener listener) {
            if (popupAnimation == null) {
                popupAnimation = PopupAnimation.TranslateAlphaFromBottom;
            }
            return apply(new ListPopupView(context, title, data, listener));
        }

        public ListPopupView asCenterList(String title, String[] data, OnSelectListener listener) {
            return apply(new ListPopupView(context, title, data, listener));
        }

        private <T extends BasePopupView> T apply(T popupView) {
            popupView.setOptions(dismissOnTouchOutside, popupAnimation, atView);
            return popupView;
        }
    }
}
