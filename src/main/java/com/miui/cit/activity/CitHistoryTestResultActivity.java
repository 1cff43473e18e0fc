/*
 * Shows the stored history test result both as highlighted text and as a QR code. onCreate puts a
 * system property value and a caret in front of the result string from HomeMenuListManager, then
 * passes that single string to both display helpers, so the QR code encodes exactly the text shown
 * after the label.
 */
package com.miui.cit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.utils.DipPixelUtil;
import com.miui.cit.utils.EncodingUtils;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CommonToolbar;

public class CitHistoryTestResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_test_result);

        CommonToolbar mCommBar = (CommonToolbar)findViewById(R.id.comm_bar);
        mCommBar.setNavigationViewClickable(false);
        mCommBar.setOptionMenuVisible(false);
        mCommBar.setLeftText("历史测试结果");

        HomeMenuListManager menuListManager = HomeMenuListManager.getInstance();

        // The property value and the '^' separator come first, so the content reads as
        // property^history result.
        String pcb_cn = SystemProperty.getProperty("ro.ril.oem.sno") + "^";
        String content = pcb_cn + menuListManager.getHistoryTestResult();
        resultTextShow(content);
        resultImageShow(content);
    }

    private void resultTextShow(String content) {
        TextView summary_tv = (TextView)findViewById(R.id.result_summary);
        TextView result_tv = (TextView)findViewById(R.id.result_text);
        String summary = "0: fail\n1: pass\nN: no test";
        String PREFIX = "Test Result: ";
        String serial = PREFIX + content;
        SpannableStringBuilder ssb = new SpannableStringBuilder(serial);
        // The span runs from the end of the label to the end of the string, so only the content
        // gets the opaque green (ARGB 0xFF00FF00) background; for a 10-character content, start is
        // 13 and end is 23.
        int start = PREFIX.length();
        int end = serial.length();
        // SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end join the highlight, while text
        // inserted at the start stays outside it.
        ssb.setSpan(new BackgroundColorSpan(0xFF00FF00), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        summary_tv.setText(summary);
        result_tv.setText(ssb);
    }

    private void resultImageShow(String content) {
        ImageView result_iv = (ImageView)findViewById(R.id.result_image);

        // Width and height are both 200dp converted to pixels, so the code keeps the same physical
        // size on any screen density.
        Bitmap bitmap = EncodingUtils.createQRCode(content, DipPixelUtil.dip2px(this, 200),
                DipPixelUtil.dip2px(this, 200), null);

        result_iv.setImageBitmap(bitmap);
    }

    @Override
    public String getClassName() {
        // Returns the fully qualified name, the same value that description gives.
        return CitHistoryTestResultActivity.class.getName();
    }

    @Override
    public String description() {
        return CitHistoryTestResultActivity.class.getName();
    }
}
