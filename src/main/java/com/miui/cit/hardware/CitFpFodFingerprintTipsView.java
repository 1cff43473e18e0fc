/*
 * Shows the under-display fingerprint target as its own small window. Its position and size come
 * from system properties, falling back to fixed defaults, and are scaled when the current screen
 * resolution differs from the default one. A circle is drawn in a color chosen from the home menu
 * config. On touch down it sends a reflective extCmd whose second argument depends on the
 * brightness level set through setNitValue, and touch up sends the same command with 0. The
 * mShowing flag pairs show and dismiss so the view is added to and removed from the window manager
 * only once each.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.miui.cit.manager.HomeMenuConfigManager;

import java.lang.reflect.Method;
import java.util.HashMap;

public class CitFpFodFingerprintTipsView extends ImageView implements View.OnTouchListener {
    private static final String TAG = "CitFpFodFingerprintTipsView";
    /**
     * initView picks these when the configured generation is 1, 2 or 3 respectively.
     */
    private static final int FIRST_GENERATION_FACULA_COLOR = 0xFF00FFFF;
    private static final int SECOND_GENERATION_FACULA_COLOR = 0xFF00ff00;
    private static final int THIRD_GENERATION_FACULA_COLOR = 0xFFFFFFFF;
    /**
     * Values for setNitValue. onTouch sends the matching number (1, 3 or 4) as the extCmd
     * argument. Any other value, including the initial -1, sends 1.
     */
    public static final int NIT_630_NIT_VALUE = 1;
    public static final int NIT_400_NIT_VALUE = 3;
    public static final int NIT_300_NIT_VALUE = 4;
    /**
     * Fallback rectangle that show uses when the properties cannot be parsed as numbers.
     */
    private static final int LIGHT_TIP_HEIGHT = 173;
    private static final int LIGHT_TIP_WIDTH = 173;
    private static final int LIGHT_TIP_X = 447;
    private static final int LIGHT_TIP_Y = 1484;


    private boolean mShowing = false;
    private Context mContext;
    private String mProductName;
    private Object mFingerprintManager;
    private Paint mPaint;
    private boolean shouldDrawCircle = true;

    /**
     * -1 means no level was set, so onTouch takes its default branch.
     */
    private int nitValue = -1;
    private int mGenerationColor = 0;
    private String mTipsViewShape;

    //屏幕实时分辨率参数名称
    private String SCREEN_REAL_TIME_RESOLUTION_SYSPROP = "persist.sys.miui_resolution";
    //屏幕默认分辨率参数名称
    private String SCREEN_DEFAULT_RESOLUTION_SYSPROP = "persist.sys.miui_default_resolution";
    //亮点view的坐标x和y，格式为：x,y
    private String mTipsViewLocationXYStr = "persist.vendor.sys.fp.fod.location.X_Y";
    //亮点view的宽和高，格式为：width,height
    private String mTipsViewWidthHeightStr = "persist.vendor.sys.fp.fod.size.width_height";
    private static final String FOD_LOCATION_X_Y = "persist.vendor.sys.fp.fod.location.X_Y";
    private static final String FOD_LOCATION_WIDTH_HEIGHT = "persist.vendor.sys.fp.fod.size.width_height";
    //屏幕实时分辨率的宽度和高度
    private int hRealTimeResolution;
    private int vRealTimeResolution;
    //屏幕默认分辨率的宽度和高度
    private int hDefResolution;
    private int vDefResolution;
    /**
     * The reflected method is looked up on the first call and reused after that.
     */
    private Method mFMExtCmdMethod = null;

    public CitFpFodFingerprintTipsView(Context context) {
        super(context);
        mContext = context;
        mFingerprintManager = context.getSystemService("fingerprint");

        mProductName = SystemProperties.get("ro.product.name");
        Log.i(TAG, "The phone project name is: " + mProductName);

        //从HomeMenuConfigManager中获取color的板型，并更新mGenerationColor的值
        HashMap<String, Object> dataInfo = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_fp_fod_check_test");
        // Missing keys fall back to generation 0, which leaves the paint at its default color, and
        // to the circle shape.
        mGenerationColor = (Integer) dataInfo.getOrDefault("finger_print_tips_view_color_generation", 0);
        mTipsViewShape = (String) dataInfo.getOrDefault("finger_print_tips_view_shape", "circle");
        Log.i(TAG, "** mGenerationColor: " + mGenerationColor + ",mTipsViewShape:" + mTipsViewShape);
        initView();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        mPaint = new Paint();
        if (mGenerationColor == 1) {
            mPaint.setColor(FIRST_GENERATION_FACULA_COLOR);
        } else if (mGenerationColor == 2) {
            mPaint.setColor(SECOND_GENERATION_FACULA_COLOR);
        } else if (mGenerationColor == 3) {
            mPaint.setColor(THIRD_GENERATION_FACULA_COLOR);
        } else {
            Log.d(TAG, "** get the wrong data of the tip_view color generation**");
        }
        mPaint.setAntiAlias(true); // 抗锯齿
        setOnTouchListener(this);
    }

    /**
     * 反射调用fingerprintManager 的extCmd函数
     * @param fingerprintManager FingerprintManager对象
     * @param cmdId              命令id
     * @param param0             参数0
     * @return 调用结果
     */
    private boolean reflectCallFMExtCmd(Object fingerprintManager, int cmdId, int param0) {
        try {
            // The lookup runs on the class of the object passed in, which is only the manager
            // obtained in the constructor.
            if (mFMExtCmdMethod == null) {
                mFMExtCmdMethod = fingerprintManager.getClass().
                        getDeclaredMethod("extCmd", new Class[]{int.class, int.class});
            }
            int resultInt = (int) mFMExtCmdMethod.invoke(fingerprintManager, cmdId, param0);
            //0为调用成功
            return resultInt == 0;
        } catch (Exception e) {
            Log.e(TAG, "reflectCallFMExtCmd func exception, exception msg = " + e.getMessage());
            e.printStackTrace();
        }
        // Any failure gives false: a null manager, a missing method, or a return value that is not
        // an Integer.
        return false;
    }

    public void setNitValue(int value) {
        nitValue = value;
    }

    public void setShouldDrawCircle(boolean value) {
        shouldDrawCircle = value;
    }

    /**
     * show出View
     */
    public void show() {
        // A second show while already showing returns early, so the window manager never gets the
        // same view twice.
        if (mShowing) {
            return;
        }
        mShowing = true;

        // The slots hold x, y, width and height, in that order.
        int[] location = new int[4];
        try {
            Log.i(TAG, "** mTipsViewLocationXYStr: " + mTipsViewLocationXYStr + ", mTipsViewWidthHeightStr: " + mTipsViewWidthHeightStr);
            String strTipViewXY = SystemProperties.get(mTipsViewLocationXYStr); //x,y
            String strTipViewHW = SystemProperties.get(mTipsViewWidthHeightStr); //width,height
            String[] arrTipViewXY = strTipViewXY.split(",");
            String[] arrTipViewHW = strTipViewHW.split(",");
            // An empty or non-numeric property makes parseInt throw NumberFormatException, which
            // sends control to the defaults below.
            location[0] = Integer.parseInt(arrTipViewXY[0]);
            location[1] = Integer.parseInt(arrTipViewXY[1]);
            location[2] = Integer.parseInt(arrTipViewHW[0]);
            location[3] = Integer.parseInt(arrTipViewHW[1]);
            // compareResolution can also throw NumberFormatException on a bad resolution property.
            // The same catch then replaces all four values, including any that were already
            // parsed.
            boolean isSameResolution = compareResolution();
            if (!isSameResolution) {
                l0.c_2.logDebug(TAG, "* compareResolution is false *");
                // Worked example: with a default resolution of 1440x3200 and a current one of
                // 1080,2400, x = 447 becomes 1080/1440*447 = 335.25, which truncates to 335.
                // Widths scale with the horizontal ratio and heights with the vertical ratio.
                location[0] = (int)(1.0f * hRealTimeResolution / hDefResolution * location[0]);
                location[1] = (int)(1.0f * vRealTimeResolution / vDefResolution * location[1]);
                location[2] = (int)(1.0f * hRealTimeResolution / hDefResolution * location[2]);
                location[3] = (int)(1.0f * vRealTimeResolution / vDefResolution * location[3]);
            }
            Log.i(TAG, "***** get location var from systemProperties:" + location[0] + "," + location[1] + "," + location[2] + "," + location[3]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.i(TAG, "*** will set location default val ***");
            location[0] = LIGHT_TIP_X;
            location[1] = LIGHT_TIP_Y;
            location[2] = LIGHT_TIP_WIDTH;
            location[3] = LIGHT_TIP_HEIGHT;
        }

        // Gives the ImageView the same size as its window, so getWidth and getHeight in onDraw
        // match the rectangle.
        setLayoutParams(new ViewGroup.LayoutParams(location[2], location[3]));
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE keeps key focus with the window underneath, while touches inside this
        // window still reach onTouch.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                location[2], // width
                location[3], // height
                WindowManager.LayoutParams.FIRST_SUB_WINDOW,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        // With top-left gravity, x and y are plain pixel offsets from the screen's top-left
        // corner.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = location[0];
        layoutParams.y = location[1];
        layoutParams.setTitle("fingerprint_tips");
        windowManager.addView(this, layoutParams);
    }

    /**
     * 比较屏幕实时分辨率和屏幕默认分辨率是否相同，相同返回true，不相同返回false
     */
    private boolean compareResolution() {
        //读取屏幕实时分辨率和默认分辨率的信息
        String realTimeResolutionInfo = SystemProperties.get(SCREEN_REAL_TIME_RESOLUTION_SYSPROP, "");
        String defResolutionInfo = SystemProperties.get(SCREEN_DEFAULT_RESOLUTION_SYSPROP, "");
        l0.c_2.logDebug(TAG, "** realTimeSolutionInfo: " + realTimeResolutionInfo + " ,defTimeSolutionInfo: " + defResolutionInfo);
        // Either property being empty means true, so show keeps the unscaled values.
        if (!TextUtils.isEmpty(realTimeResolutionInfo)) {
            String[] split = realTimeResolutionInfo.split(",");
            hRealTimeResolution = Integer.valueOf(split[0]);
            vRealTimeResolution = Integer.valueOf(split[1]);
            if (!TextUtils.isEmpty(defResolutionInfo)) {
                // The current resolution is split on a comma, while the default is split on "x",
                // so the default is read in the form 1440x3200.
                split = defResolutionInfo.split("x");
                hDefResolution = Integer.valueOf(split[0]);
                vDefResolution = Integer.valueOf(split[1]);
                return hDefResolution == hRealTimeResolution && vRealTimeResolution == vDefResolution;
            } else {
                l0.c_2.logError(TAG, "!! defResolutionInfo is empty !!");
                return true; //defResolution为空的情况，不做比较
            }
        } else {
            l0.c_2.logError(TAG, "!! realTimeResolutionInfo is empty !!");
            return true; //realTimeResolution为空的情况，不做比较
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int mHeight = getHeight();
        int mWidth = getWidth();
        Log.i(TAG, "width: " + mWidth + " heigth: " + mHeight);
        super.onDraw(canvas);
        // For a 173x173 view the radius is 86 and the center is (86, 86), so the circle touches
        // the shorter sides.
        if (mTipsViewShape.equals("circle") && mWidth > 0 && mHeight > 0) {
            int raduis = Math.min(mWidth, mHeight) / 2;
            // When this is false the window stays on screen, but nothing is drawn in it, and it
            // still handles touches.
            if (shouldDrawCircle) {
                canvas.drawCircle(mWidth / 2, mHeight / 2, raduis, mPaint);
            }
        } else if (mTipsViewShape.equals("bitmap") && mWidth > 0 && mHeight > 0) {
            Log.i(TAG, "** need to draw bitmap **");
        } else {
            Log.i(TAG, "get other's value:" + mTipsViewShape);
        }
    }

    /**
     * 关闭亮点View
     */
    public void dismiss() {
        // Only removes the view after a matching show, so a dismiss before show, or a second
        // dismiss, does nothing.
        if (!mShowing) {
            return;
        }
        mShowing = false;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "event.getAction() = " + event.getAction());
        // Action 0 is ACTION_DOWN, which starts the command with the chosen brightness argument.
        if (event.getAction() == 0) {
            boolean result;
            if (nitValue == NIT_300_NIT_VALUE) {
                result = reflectCallFMExtCmd(mFingerprintManager, 0xA, 0x4);
            } else if (nitValue == NIT_400_NIT_VALUE) {
                result = reflectCallFMExtCmd(mFingerprintManager, 0xA, 0x3);
            } else {
                result = reflectCallFMExtCmd(mFingerprintManager, 0xA, 0x1);
            }
            Log.d(TAG, "** nitValue: " + nitValue + " ,result of halBeginCollect: " + result);
            // Returning true consumes the down event, so the later ACTION_UP (1) is also delivered
            // here and sends the command with 0.
            return true;
        }

        if (event.getAction() == 1) {
            boolean result = reflectCallFMExtCmd(mFingerprintManager, 0xA, 0x0);
            Log.d(TAG, "result of reflectCallFMExtCmd = " + result + ", the params are: 0xA, 0");
        }
        return true;
    }
}
