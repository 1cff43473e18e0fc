/*
 * A two-button dialog with a title and a scrollable content area, inflated from dialog_two_button
 * inside the constructor, so every setter works right after construction. The setters only change
 * the inflated views or forward to Dialog methods. The buttons are plain text views with click
 * listeners, so tapping one closes the dialog only if its listener does.
 */
package com.miui.cit.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.R;

public class CitAlerDialog extends Dialog {

    private Context mContext;
    private TextView mTitle;
    private TextView mContent;
    private TextView mCancelBtn;
    private TextView mFinishBtn;

    public CitAlerDialog(Context context) {
        super(context, R.style.bt_dialog);
        mContext = context;
        // Must run before any setter, because it assigns the view fields the setters use.
        onViewCreate();
    }

    public void onViewCreate() {
        LayoutInflater factory = LayoutInflater.from(mContext);
        View view = factory.inflate(R.layout.dialog_two_button, null);
        mTitle = (TextView)view.findViewById(R.id.dlg_title);
        mContent = (TextView)view.findViewById(R.id.dlg_content);
        // Lets long content scroll inside its TextView.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancelBtn = (TextView)view.findViewById(R.id.dlg_cancel_btn);
        mFinishBtn = (TextView)view.findViewById(R.id.dlg_finish_btn);
        // Touching outside cancels by default; setDialogCanceledOnTouchOutside changes this.
        setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    public void setTitleVisiblity(boolean visiblity) {
        if (visiblity) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden title takes no space.
            mTitle.setVisibility(View.GONE);
        }
    }

    public void setContentVisiblity(boolean visiblity) {
        if (visiblity) {
            mContent.setVisibility(View.VISIBLE);
        } else {
            mContent.setVisibility(View.GONE);
        }
    }

    public void setTitleString(String str) {
        mTitle.setText(str);
    }

    /**
     * This overload takes a string resource id.
     */
    public void setTitleString(int str) {
        mTitle.setText(str);
    }

    public void setContentString(String str) {
        mContent.setText(str);
    }

    public void setContentString(int str) {
        mContent.setText(str);
    }

    public void setCancelBtnString(String str) {
        mCancelBtn.setText(str);
    }

    public void setFinishBtnString(String str) {
        mFinishBtn.setText(str);
    }

    public void showDialog() {
        show();
    }

    public void cancelDialog() {
        // cancel also dismisses, so the dismiss listener fires too.
        cancel();
    }

    public void setOnShowDialogListener(OnShowListener listener) {
        setOnShowListener(listener);
    }

    public void setOnDismissDialogListener(OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    /**
     * Not Dialog's cancel listener: it handles only taps on the cancel button, not back presses or
     * outside touches.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
    }

    public void setOnFinishListener(View.OnClickListener listener) {
        mFinishBtn.setOnClickListener(listener);
    }

    public void setDialogCanceledOnTouchOutside(boolean touch) {
        setCanceledOnTouchOutside(touch);
    }
}
