/*
 * Steps through a fixed list of Picture objects, one tap at a time. Taps on the test panel text
 * call showNextPicture. It adds one full-screen ImageView on first use and hands it to the next
 * Picture, together with this listener and mPictureHandler. mPicClickCount is the shared cursor:
 * it advances once per picture, and the tap after the last one resets it and restores the panel.
 * onDestroy also restores the panel if a picture is still up.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.util.LinkedList;

/**
 * Display check with the F1 panel pictures: each tap shows the next picture full screen (AOD and
 * HBM pictures switch the panel mode through Picture). A picture takes no tap until its display
 * time is over. After the last picture the panel mode is restored and pass is enabled.
 */
public class CitF1DisplayCheckActivity extends CitBaseActivity implements View.OnClickListener {
    private static final String TAG = "CitF1DisplayCheckActivity";
    /**
     * Pictures are shown in the order they are added; the list is filled once, in onCreate.
     */
    private final LinkedList<Picture> mPictureSet = new LinkedList<>();
    private ImageView mImageView;
    /**
     * Count of pictures shown so far, which is also the index of the next one; 0 means the test
     * text is showing.
     */
    private int mPicClickCount = 0;

    /** Message 0 from Picture: the picture has been up for its time, take taps again. */
    private final Handler mPictureHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 0 && mImageView != null) {
            mImageView.setEnabled(true);
        }
        return true;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen from timing out while pictures are on display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initPictureSet();
        // Pass stays disabled until finishPictures runs after the last picture.
        setPassButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_f1_display_check_summary);
        // Tapping the panel text starts the sequence.
        mTestPanelTextView.setOnClickListener(this);
    }

    private void initPictureSet() {
        // The first seven pictures use the three-argument constructor and carry no panel mode.
        mPictureSet.add(new Picture(-100, R.drawable.f1_w255, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, R.drawable.f1_r255, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, R.drawable.f1_g255, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, R.drawable.f1_b255, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, R.drawable.f1_border, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, R.drawable.f1_crosstalk, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, R.drawable.f1_w87, Picture.PictureType.NONE));
        // The last four pictures carry a panel mode constant: two AOD modes, then AOD off, then
        // HBM on.
        mPictureSet.add(new Picture(-100, Picture.CEPHEUS_AOD1, R.drawable.f1_aod_x2, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, Picture.CEPHEUS_AOD2, R.drawable.f1_aod_x2, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, Picture.AOD_OFF, R.drawable.f1_hbmx2, Picture.PictureType.NONE));
        mPictureSet.add(new Picture(-100, Picture.HBM_ON, R.drawable.f1_hbmx2, Picture.PictureType.NONE));
    }

    @Override
    public void onClick(View v) {
        showNextPicture();
    }

    private void showNextPicture() {
        // A count at or past the end means the previous tap showed the last picture, so this tap
        // ends the sequence. With 11 pictures, the 12th tap lands here.
        if (mPicClickCount >= mPictureSet.size()) {
            finishPictures();
            return;
        }
        // Post-increment: the first tap shows index 0 and passes 1 as the position, so
        // setImageView gets a 1-based position out of 11.
        Picture picture = mPictureSet.get(mPicClickCount++);
        // Created once, on the first tap, and reused after that; addContentView lays it over the
        // existing layout and fills the window.
        if (mImageView == null) {
            mImageView = new ImageView(this);
            addContentView(mImageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Made visible again because finishPictures hides it, and its background is cleared so
        // nothing from the previous picture shows under the new one.
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setBackground(null);
        picture.setImageView(this, mImageView, this, mPictureHandler, mPicClickCount, mPictureSet.size());
    }

    /** Back to the test panel; the panel leaves AOD/HBM and pass may be pressed. */
    private void finishPictures() {
        mImageView.setVisibility(View.GONE);
        // HBM_OFF is written on leaving the pictures, whichever mode the last one set.
        Picture.setScreenAOD(Picture.HBM_OFF);
        // Resetting the count lets the next tap on the panel text start again from the first
        // picture.
        mPicClickCount = 0;
        setPassButtonEnable(true);
    }

    @Override
    public void onDestroy() {
        // Drops pending messages so the handler no longer touches mImageView after destroy.
        mPictureHandler.removeCallbacksAndMessages(null);
        // finishPictures resets the count to 0, so this restores the panel mode only when the
        // screen closes partway through the sequence.
        if (mPicClickCount > 0) {
            Picture.setScreenAOD(Picture.HBM_OFF);
        }
        super.onDestroy();
    }

    @Override
    public String getClassName() {
        return CitF1DisplayCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_f1_display_check_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_f1_display_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_f1_display_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_f1_display_check_summary);
    }
}
