/*
 * Dialog with a title, scrollable content and two text-view buttons, built from an inflated
 * layout. Its views are created in the constructor, so every setter can be used as soon as the
 * dialog exists. Button clicks go only to the listeners given here, and show and dismiss listeners
 * are passed through to the platform dialog.
 */
package com.miui.cit.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.R;

public class CitAlertDialog extends Dialog {
    private Context mContext;
    private TextView mTitle, mContent, mCancelBtn, mFinishBtn;

    public CitAlertDialog(Context context) {
        // The dialog is themed with R.style.Dialog.
        super(context, R.style.Dialog);
        mContext = context;
        // Must run before any setter, because the view fields stay null until this inflates the
        // layout.
        onViewCreate();
    }

    public void cancelDialog() {
        super.cancel();
    }

    public void onViewCreate() {
        // Inflated with no parent; setContentView below attaches the view to the dialog window.
        View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_view, null);
        mTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        mContent = (TextView) dialogView.findViewById(R.id.dialog_content);
        // Lets long content scroll inside its TextView rather than growing the dialog.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancelBtn = (TextView) dialogView.findViewById(R.id.dialog_btn_cancel);
        mFinishBtn = (TextView) dialogView.findViewById(R.id.dialog_accept_btn);
        // By default a tap outside cancels the dialog; setDialogCanceledOnTouchOutside can change
        // this later.
        setCanceledOnTouchOutside(true);
        this.setContentView(dialogView);
    }

    public void setCancelBtnString(String cancelBtnString) {
        mCancelBtn.setText(cancelBtnString);
    }

    public void setContentString(String contentString) {
        mContent.setText(contentString);
    }

    /**
     * false uses GONE, so the content takes up no space at all.
     */
    public void setContentVisiblity(boolean flag) {
        if (flag) {
            mContent.setVisibility(View.VISIBLE);
        } else {
            mContent.setVisibility(View.GONE);
        }
    }

    public void setDialogCanceledOnTouchOutside(boolean flag) {
        this.setCanceledOnTouchOutside(flag);
    }

    public void setFinishBtnString(String finishBtnString) {
        mFinishBtn.setText(finishBtnString);
    }

    /**
     * Takes a click listener for the cancel button, not a DialogInterface cancel listener. The
     * button does nothing else, so the listener has to dismiss the dialog if that is wanted.
     */
    public void setOnCancelListener(View.OnClickListener onCancelLitener) {
        mCancelBtn.setOnClickListener(onCancelLitener);
    }

    public void setOnDismissDialogListener(
            DialogInterface.OnDismissListener dismissListener) {
        this.setOnDismissListener(dismissListener);
    }

    public void setOnFinishListener(View.OnClickListener onFinishListener) {
        mFinishBtn.setOnClickListener(onFinishListener);
    }

    public void setOnShowDialogListener(
            DialogInterface.OnShowListener onShowListener) {
        this.setOnShowListener(onShowListener);
    }

    public void setTitleString(String titleString) {
        mTitle.setText(titleString);
    }

    public void setTitleVisiblity(boolean flag) {
        if (flag) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    public void showDialog() {
        super.show();
    }

    /**
     * The int overloads take a string resource id rather than a literal.
     */
    public void setContentString(int resid) {
        mContent.setText(resid);
    }

    public void setTitleString(int resid) {
        mTitle.setText(resid);
    }
}
