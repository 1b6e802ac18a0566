/*
 * Builds a dialog from the confirm_dialog layout with no window title and sends all three buttons
 * to one click handler. That handler closes the dialog before passing the chosen button to the
 * listener. The setters only change what the built views show, so callers pick the layout: the
 * no/yes row or the single OK button, and the notify row with its icon and text.
 */
package com.dordaro.frahm.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordaro.frahm.R;

/**
 * The app's notice and question dialog: a title row with an icon, a message, and either a no/yes
 * pair or a single OK. Any button closes it; yes and OK report DialogInterface.BUTTON_POSITIVE, no
 * reports BUTTON_NEGATIVE.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ConfirmDialog";

    public interface OnDialogClickListener {
        void onDialogClick(Dialog dialog, int which);
    }

    private LinearLayout mNotifyLayout;
    private ImageView mNotifyIcon;
    private TextView mNotifyText;
    private TextView mMessageText;
    private LinearLayout mOkAndCancelLayout;
    private Button mNoButton;
    private Button mYesButton;
    private Button mOkButton;
    /**
     * Optional; while it is null, a click only closes the dialog.
     */
    private OnDialogClickListener mListener;

    public ConfirmDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or Android throws. Dropping the
        // title bar leaves the layout's notify row as the only heading.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        mNotifyLayout = (LinearLayout) findViewById(R.id.dialog_notify_layout);
        mNotifyIcon = (ImageView) findViewById(R.id.dialog_notify_icon);
        mNotifyText = (TextView) findViewById(R.id.dialog_notify_text);
        mMessageText = (TextView) findViewById(R.id.dialog_message);
        mOkAndCancelLayout = (LinearLayout) findViewById(R.id.dialog_ok_and_cancel);
        mNoButton = (Button) findViewById(R.id.dialog_no);
        mYesButton = (Button) findViewById(R.id.dialog_yes);
        mOkButton = (Button) findViewById(R.id.dialog_ok);
        mNoButton.setOnClickListener(this);
        mYesButton.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
    }

    /**
     * Resolves the string resource, then hands off to the String constructor, which builds the
     * views before it sets the message.
     */
    public ConfirmDialog(Context context, int messageRes) {
        this(context, context.getString(messageRes));
    }

    public ConfirmDialog(Context context, String message) {
        this(context);
        setMessage(message);
    }

    public void setNotifyVisibility(int visibility) {
        mNotifyLayout.setVisibility(visibility);
    }

    public void setNotify(String notify) {
        mNotifyText.setText(notify);
    }

    public void setNotifyIcon(int resId) {
        mNotifyIcon.setImageResource(resId);
    }

    public void setMessage(String message) {
        mMessageText.setText(message);
    }

    public void setDialogOkAndCancelVisibility(int visibility) {
        mOkAndCancelLayout.setVisibility(visibility);
    }

    public void setDialogOkVisibility(int visibility) {
        mOkButton.setVisibility(visibility);
    }

    /**
     * The left button is no and the right one is yes; both take a string resource id, not text.
     */
    public void setLeft(int resId) {
        mNoButton.setText(resId);
    }

    public void setRight(int resId) {
        mYesButton.setText(resId);
    }

    public void setOnClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the no button maps to negative, so both yes and OK report BUTTON_POSITIVE and the
        // listener can't tell them apart.
        int which = v.getId() == R.id.dialog_no ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE;
        // The dialog is already closed when the listener runs.
        dismiss();
        if (mListener != null) {
            mListener.onDialogClick(this, which);
        }
    }
}
