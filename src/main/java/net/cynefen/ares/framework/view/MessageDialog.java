/*
 * Builds and shows a message dialog from the dialog_message layout. The Builder collects the
 * title, message, button texts and listener, and show() fills the layout's text views and wires
 * both buttons. Each button first dismisses the dialog and then calls the matching listener
 * method, so the listener always gets a dialog that is already closed. Setters may be called in
 * any order and return the builder for chaining; only show() creates a Dialog, and each call makes
 * a new one.
 */
package net.cynefen.ares.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.cynefen.ares.framework.R;

/**
 * A dialog with a title, a message and cancel / confirm buttons. Either button closes the dialog
 * and then tells the listener.
 */
public class MessageDialog {

    /**
     * Callbacks for the two buttons; each receives the dialog that was clicked, already dismissed.
     */
    public interface OnListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public static class Builder {

        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private String mConfirm;
        private String mCancel;
        private OnListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setConfirm(String confirm) {
            mConfirm = confirm;
            return this;
        }

        public Builder setCancel(String cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Fields that were never set reach setText as null. The click handlers read mListener when
         * a button is tapped, not when show() runs, so a later setListener still takes effect.
         * Returns the showing dialog so the caller can also dismiss it.
         */
        public Dialog show() {
            final Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialog_message);
            ((TextView) dialog.findViewById(R.id.tv_message_title)).setText(mTitle);
            ((TextView) dialog.findViewById(R.id.tv_message_message)).setText(mMessage);
            TextView confirm = dialog.findViewById(R.id.tv_message_confirm);
            TextView cancel = dialog.findViewById(R.id.tv_message_cancel);
            confirm.setText(mConfirm);
            cancel.setText(mCancel);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onConfirm(dialog);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onCancel(dialog);
                    }
                }
            });
            dialog.show();
            return dialog;
        }
    }
}
