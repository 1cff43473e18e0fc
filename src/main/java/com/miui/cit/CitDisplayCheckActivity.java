/*
 * Runs a display check that shows a queue of full-screen pictures one tap at a time, laid over the
 * activity's layout: solid colours first, then any .bmp files in the root of external storage. A
 * tap on the test panel text starts the sequence, and each picture removes itself and shows the
 * next when tapped. When the queue runs out, it is rebuilt for another pass and Pass is enabled,
 * so the operator sees every picture before passing.
 */
package com.miui.cit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.miui.cit.view.CitBaseActivity;

import java.io.File;
import java.util.LinkedList;

public class CitDisplayCheckActivity extends CitBaseActivity {
    private LinkedList<Picture> mPictureSet;
    private ImageView mPictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pass stays disabled until one full pass through the pictures has been shown.
        setPassButtonEnable(false);

        mTestPanelTextView.setText(getString(R.string.cit_display_continue));
        mTestPanelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextPicture();
            }
        });

        initPictureSet();
    }

    private void initPictureSet() {
        // The list is rebuilt from scratch on every call, so the consumed pictures come back after
        // a complete pass.
        mPictureSet = new LinkedList<Picture>();

        // black, white, gray and yellow only in ENG build; red, green and blue always
        if (CitUtils.isEngBuild()) {
            mPictureSet.add(new Picture(Color.BLACK));
            mPictureSet.add(new Picture(Color.WHITE));
            mPictureSet.add(new Picture(Color.GRAY));
            mPictureSet.add(new Picture(Color.YELLOW));
        }
        mPictureSet.add(new Picture(Color.RED));
        mPictureSet.add(new Picture(Color.GREEN));
        mPictureSet.add(new Picture(Color.BLUE));

        // Only regular files at the top level whose path ends in .bmp, in any letter case, are
        // added, after the colours. Their order follows listFiles, which guarantees no order.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdroot = Environment.getExternalStorageDirectory();
            File[] files = sdroot.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".bmp")) {
                        mPictureSet.add(new Picture(file.getAbsolutePath()));
                    }
                }
            }
        }
    }

    /**
     * Shows the next picture over the layout; after the last one the layout with Pass and Fail is
     * back for the operator's verdict, and a tap on the panel shows the pictures again.
     */
    private void showNextPicture() {
        // The previous picture is detached first, so only one overlay is on screen at a time.
        if (mPictureView != null) {
            ((ViewGroup) mPictureView.getParent()).removeView(mPictureView);
            mPictureView = null;
        }
        // pollFirst removes the head and returns null once the list is empty, which marks the end
        // of a pass. For example, in a non-eng build with no bmp files, the fourth tap finds null
        // after red, green and blue.
        Picture pic = mPictureSet.pollFirst();
        if (pic == null) {
            initPictureSet();
            setPassButtonEnable(true);
            return;
        }
        ImageView view = pic.getImageView(this);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextPicture();
            }
        });
        // With its MATCH_PARENT params, the picture covers the whole screen over the existing
        // layout and receives the taps.
        addContentView(view, view.getLayoutParams());
        mPictureView = view;
    }

    @Override
    public String getClassName() {
        return CitDisplayCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_display_check_title);
    }

    /**
     * Holds either a solid colour or a bitmap path. The file constructor sets white, but
     * getImageView uses the colour only when the path is null.
     */
    class Picture {
        private int mColor;
        private String mBmpFilePath;

        public Picture(int color) {
            mColor = color;
            mBmpFilePath = null;
        }

        public Picture(String filePath) {
            mBmpFilePath = filePath;
            mColor = Color.WHITE;
        }

        public ImageView getImageView(Context context) {
            ImageView view = new ImageView(context);
            if (mBmpFilePath != null) {
                // The bitmap is decoded from the path when the picture is shown, not when the list
                // is built.
                BitmapDrawable bg = new BitmapDrawable(context.getResources(), mBmpFilePath);
                view.setBackgroundDrawable(bg);
            } else {
                view.setBackgroundColor(mColor);
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_display_check_summary);
    }
}
