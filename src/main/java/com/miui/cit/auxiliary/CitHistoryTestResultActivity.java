/*
 * Shows a stored test-result string two ways: as text with the result part highlighted, and as a
 * QR code. onCreate builds the string once from a device property, a "^" separator and the
 * characters held by HistoryTestStore. It then passes the string to both display methods.
 */
package com.miui.cit.auxiliary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CommonToolbar;

import java.util.HashMap;

public class CitHistoryTestResultActivity extends BaseActivity {

    private static final String TAG = CitHistoryTestResultActivity.class.getSimpleName();

    public String getDescription() {
        return CitHistoryTestResultActivity.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_history_test_result);
        CommonToolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationViewClickable(false);
        toolbar.setOptionMenuVisible(false);
        toolbar.setLeftText(R.string.cit_title);
        // The stored result is a char array turned into a String; the cast picks the char[]
        // overload of valueOf.
        String oemResult = String.valueOf((char[]) HistoryTestStore.getInstance().result);
        // The property value comes first, then "^", so the QR content and the text start with it.
        String sn = SensorCalibrationUtils.getProperty("ro.ril.oem.sno") + "^";
        SensorCalibrationUtils.logDebug(TAG, "** mHistoryTestResult.toString(): " + oemResult);
        String result = sn + oemResult;
        resultTextShow(result);
        resultImageShow(result);
    }

    private void resultImageShow(String result) {
        final ImageView imageView = (ImageView) findViewById(R.id.result_qr_code);
        // A 200 dp square converted to pixels; the same size is used for the QR matrix and the
        // bitmap.
        final int imageWidth = SensorCalibrationUtils.dpToPx(this, 200);
        final int imageHeight = SensorCalibrationUtils.dpToPx(this, 200);
        Bitmap bitmap = null;
        try {
            if (result != null && !"".equals(result)) {
                HashMap<QrEncodeHints, Object> hints = new HashMap<QrEncodeHints, Object>();
                hints.put(QrEncodeHints.CHARACTER_SET, "utf-8");
                hints.put(QrEncodeHints.ERROR_CORRECTION, QrErrorLevel.H);
                // Encoded as UTF-8 with the highest error-correction level.
                QrBitMatrix bitMatrix = QrCodeEncoder.encode(result, imageWidth, imageHeight, hints);
                // Row-major buffer: pixel (x, y) sits at y * imageWidth + x, so for width 600, (2,
                // 1) is index 602; set cells are opaque black, the rest opaque white.
                int[] pixels = new int[imageWidth * imageHeight];
                for (int y = 0; y < imageHeight; y++) {
                    for (int x = 0; x < imageWidth; x++) {
                        if (bitMatrix.isSet(x, y)) {
                            pixels[y * imageWidth + x] = 0xFF000000;
                        } else {
                            pixels[y * imageWidth + x] = 0xFFFFFFFF;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            }
        } catch (QrWriteException e) {
            e.printStackTrace();
        }
        // An empty result or a QrWriteException leaves bitmap null, so the view is given no image.
        imageView.setImageBitmap(bitmap);
    }

    private void resultTextShow(String result) {
        TextView mTestResultReadme = (TextView) findViewById(R.id.oem_text_readme);
        TextView mTestResult = (TextView) findViewById(R.id.oem_text_result);
        String mResultText = CitUtils.concatText("Test Result: ", result);
        SpannableStringBuilder s = new SpannableStringBuilder(mResultText);
        // The highlight runs from index 13, the length of "Test Result: ", to the end of the text,
        // so only the result part is shaded when concatText joins its arguments in order.
        int highlightIndex = mResultText.length();
        // Same value as Spanned.SPAN_EXCLUSIVE_INCLUSIVE: text inserted at the end would join the
        // span, text at the start would not.
        final int SPAN_EXCLUSIVE_INCLUSIVE = 0x00000022;
        s.setSpan(new BackgroundColorSpan(Color.GREEN), 13, highlightIndex, SPAN_EXCLUSIVE_INCLUSIVE);
        mTestResultReadme.setText("0: fail\n1: pass\nN: no test");
        mTestResult.setText(s);
    }

}
