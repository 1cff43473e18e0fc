/*
 * Describes one test pattern shown in an ImageView: a bitmap file, a solid colour or a drawable
 * resource, plus an optional display mode. setImageView() paints the view, writes the mode through
 * setScreenAOD(), disables the view and posts message 0 to the caller's Handler after the
 * PictureType's time. The caller learns from that message that the pattern's time is over.
 * setScreenAOD() maps each mode constant to a shell echo into a sysfs node and runs it through
 * CitUtils.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;

public class Picture {
    /**
     * DEF_COLOR here means no colour, so setImageView falls through to the resource id in mID.
     */
    public int mColor;
    public int mID;
    public int mMode;
    public Picture.PictureType mType;
    public String mBmpFilePath;
    private static final String TAG = Picture.class.getSimpleName();

    /**
     * Sentinels for no colour and no mode; a mode of DEF_MODE or 0 skips the display-mode write.
     */
    public static final int DEF_COLOR = -100;
    public static final int DEF_MODE = -200;

    /**
     * Mode codes accepted by setScreenAOD(); any other value takes its final else branch.
     */
    public static final int AOD1 = 201;
    public static final int AOD2 = 202;

    public static final int HBM_ON = 203;
    public static final int HBM_OFF = 204;

    public static final int PERSEUS_AOD1 = 205;
    public static final int PERSEUS_AOD2 = 206;

    public static final int CEPHEUS_AOD1 = 207;
    public static final int CEPHEUS_AOD2 = 208;

    public static final int FALSH_INSPECTION_ON = 209;
    public static final int FALSH_INSPECTION_OFF = 210;

    public static final int AOD_OFF = 211;

    public static final int PERSEUS_AOD_OFF = 212;

    public Picture(int color, int type, PictureType RUN_TIME) {
        this(color, 0, type, RUN_TIME);
    }

    /**
     * Bitmap picture: a non-null path takes precedence over colour and resource id in
     * setImageView.
     */
    public Picture(String bmpFilePath, PictureType RUN_TIME) {
        this.mMode = 0;
        this.mBmpFilePath = bmpFilePath;
        this.mColor = DEF_COLOR;
        this.mID = 0;
        this.mType = RUN_TIME;
    }

    /**
     * The second argument is stored as the display mode and the third as the drawable resource id,
     * which is used only when the colour is DEF_COLOR.
     */
    public Picture(int color, int id, int type, PictureType RUN_TIME) {
        this.mMode = 0;
        this.mColor = color;
        this.mBmpFilePath = null;
        this.mMode = id;
        this.mID = type;
        this.mType = RUN_TIME;
    }

    /**
     * The background is taken from the file path first, then the colour, then the resource id. The
     * mode is written only while mPicClickCount <= mTestPictureSetSize + 1; for example, with a
     * set of 5 pictures, counts up to 6 write it.
     */
    public void setImageView(Context context, ImageView imageView, View.OnClickListener listener, final Handler mHandler, int mPicClickCount, int mTestPictureSetSize) {
        if (mBmpFilePath != null) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), mBmpFilePath);
            imageView.setBackgroundDrawable(drawable);
        } else if (mColor != DEF_COLOR) {
            imageView.setBackgroundColor(mColor);
        } else {
            imageView.setBackgroundResource(mID);
        }
        if ((mMode != 0) && (mMode != DEF_MODE)) {
            CitLog.i(TAG,"mode"+mMode);

            if (mPicClickCount <= mTestPictureSetSize + 1) {
                setScreenAOD(mMode);
            }
        }
        if (imageView != null) {
            // Clicks are blocked during the delay; nothing in this class enables the view again.
            imageView.setEnabled(false);
            CitLog.i(TAG,"view set enable false");

        }
        // Posts message 0 after mType.time milliseconds. For FLICKER or NODELAY the delay is 0,
        // but the message still goes through the Handler's queue.
        mHandler.postDelayed(new Runnable() {
            public void run() {

                mHandler.sendEmptyMessage(0);
                CitLog.i(TAG,"delay finish");

            }
        }, mType.time);
        CitLog.i(TAG,"delay time:"+mType.time);

        if (listener != null) {
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Returns true whenever execShellProgram does not throw; the echo's own result is not
     * inspected. Several modes share one value, for example AOD2, PERSEUS_AOD1 and CEPHEUS_AOD2.
     */
    public static boolean setScreenAOD(int mode) {
        String[] commandARRY = null;
        if (mode == AOD1) {
            commandARRY = new String[]{"echo", String.valueOf("0x500000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        } else if (mode == AOD2) {
            commandARRY = new String[]{"echo", String.valueOf("0x600000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        } else if (mode == HBM_ON) {
            CitLog.i(TAG, "HBM_ON");
            commandARRY = new String[]{"echo", String.valueOf("0x10000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        } else if (mode == HBM_OFF) {
            CitLog.i(TAG,"HBM_OFF");
            commandARRY = new String[]{"echo", String.valueOf("0xF0000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        }   else if (mode == PERSEUS_AOD1) {
            CitLog.i(TAG,"PERSEUS_AOD1");
            commandARRY = new String[]{"echo", String.valueOf("0x600000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        }else if (mode == PERSEUS_AOD2) {
            CitLog.i(TAG,"PERSEUS_AOD2");
            commandARRY = new String[]{"echo", String.valueOf("0x700000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        }else if (mode == CEPHEUS_AOD1) {
            CitLog.i(TAG,"CEPHEUS_AOD1");
            commandARRY = new String[]{"echo", String.valueOf("0x500000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        }else if (mode == CEPHEUS_AOD2) {
            CitLog.i(TAG,"CEPHEUS_AOD2");
            commandARRY = new String[]{"echo", String.valueOf("0x600000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        } else if (mode == FALSH_INSPECTION_ON) {
            CitLog.i(TAG, " setScreenAOD FALSH_INSPECTION_ON");
            commandARRY = new String[]{"echo", String.valueOf("0xe0000000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        } else if (mode == FALSH_INSPECTION_OFF) {
            CitLog.i(TAG, " setScreenAOD FALSH_INSPECTION_OFF");
            commandARRY = new String[]{"echo", String.valueOf("0xf0000000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        } else if (mode == AOD_OFF) {
            CitLog.i(TAG,"AOD_OFF");
            commandARRY = new String[]{"echo", String.valueOf("0x700000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        }else if (mode == PERSEUS_AOD_OFF) {
            CitLog.i(TAG,"PERSEUS_AOD_OFF");
            commandARRY = new String[]{"echo", String.valueOf("0x800000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
            String[] commandARRY1 = new String[]{"echo", String.valueOf("00 00 39 01 00 00 00 00 02 51 0F FF"), ">", "/proc/mipi_reg"};

        }else {
            CitLog.i(TAG,"restore screen brightness");
            commandARRY = new String[]{"echo", String.valueOf("0x700000"), ">", "/sys/class/drm/card0-DSI-1/disp_param"};
        }

        try {
            CitUtils.execShellProgram("Picture", commandARRY, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each type's time is the delay in milliseconds that setImageView waits before posting message
     * 0.
     */
    public enum PictureType {
        COLOR(3000),
        PICTURE(3000),
        FLICKER(0),
        NONE(2000),
        SPLASH(3000),
        NODELAY(0);

        public int time;

        private PictureType(int time) {
            this.time = time;
        }
    }

}
