/*
 * Drives flash LEDs by writing decimal text into four files whose paths each subclass supplies:
 * two brightness value files and two switch files. The static get picks the subclass. It reads the
 * product name from the compatibility manager and instantiates the class named by the first
 * matching parsed config entry, falling back to DefaultFlashDevice. setFlashTorchMode chooses
 * which LED a later setFlashMode call drives, and subclasses can rescale the written values
 * through the calculate hooks. setFlashMode and getFlashMode share, under the object lock, the
 * last mode that was written and flushed in full.
 */
package com.miui.cit.interactive;

import android.os.Build;
import android.text.TextUtils;

import com.miui.cit.CitLog;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.model.DeviceCompateItem;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.xmlconfig.parse.FlashDeviceParse;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public abstract class FlashDevice {

    public static final int TORCH_YELLOW_VALUE = 75;
    /**
     * Integer division, so this is 1.
     */
    public static final int TORCH_BLUE_VALUE = TORCH_YELLOW_VALUE / 75;
    /**
     * 75 * 0.8f truncates to 60.
     */
    public static final int TORCH_SOFT_VALUE = (int) (TORCH_YELLOW_VALUE * 0.8f);
    /**
     * Integer division, so this is 1.
     */
    public static final int SWITCH_SOFT_VALE = TORCH_YELLOW_VALUE / 75;

    private static final String TAG = FlashDevice.class.getSimpleName();
    private FileWriter mWriter0 = null;
    private FileWriter mWriter1 = null;
    private FileWriter mWriterSwitch = null;
    private FileWriter mWriterSwitch1 = null;
    /**
     * Starts at -1, which matches no case in setFlashMode, so both LEDs are driven until
     * setFlashTorchMode picks ONE_TORCH_MODE or TWO_TORCH_MODE.
     */
    private int mFlashTorchMode = -1;
    /**
     * Set only after every write in setFlashMode has been flushed, so a call that throws
     * IOException leaves the previous mode here.
     */
    private int mFlashMode = 0;

    /**
     * The product name is lower-cased before matching. Listed products get per-LED switch control,
     * while any other product only writes the first switch file.
     */
    private List<String> hasSecondFlashProductList = Arrays.asList("cepheus", "davinci", "raphael", "pavo", "crux","tucana","toco","phoenix", "cmi", "picasso", "lmi","monet","vangogh","cas");

    public static final int ONE_TORCH_MODE = 1;
    public static final int TWO_TORCH_MODE = 2;

    public static final int OFF = 0;
    /**
     * Switching on passes 75 to the calculate hooks, which may rescale it per file.
     */
    public static final int ON = TORCH_YELLOW_VALUE;

    public static final int DOUBLE_TORCH_TYPE = 2;
    public static final int SINGLE_TORCH_TYPE = 1;

    public static final int DOUBLE_TORCH_MODE = -1;

    private static final boolean USE_MIUI_WRITE_INTERFACE =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SystemProperty.isMiuiBuild();

    public FlashDevice() {
    }

    public static FlashDevice get() {
        FlashDevice fd = new DefaultFlashDevice();
        Compate compate = CompateMgr.getCompate("compate_type");
        String product = compate.getProductName();
        List<DeviceCompateItem> deviceCompateItemList = new FlashDeviceParse().parse(null);
        // Either an empty product name or an empty config list returns the default device without
        // a lookup.
        if (TextUtils.isEmpty(product) || CitUtils.isEmptyList(deviceCompateItemList)) {
            return fd;
        }
        CitLog.i(TAG, "flash device get product name:" + product);
        Class cls;
        // Only the first item listing the product is used. Items with an empty class name are
        // skipped and the search goes on.
        for (DeviceCompateItem deviceCompateItem : deviceCompateItemList) {
            if (deviceCompateItem.products.contains(product)) {
                if (TextUtils.isEmpty(deviceCompateItem.classname)) {
                    continue;
                }
                try {
                    // Needs an accessible no-argument constructor. If loading or instantiating
                    // fails, fd stays the default and the loop still stops at the break.
                    cls = Class.forName(deviceCompateItem.classname);
                    fd = (FlashDevice) cls.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return fd;
    }

    public synchronized void setFlashMode(int mode) {
        try {
            Compate compate = CompateMgr.getCompate("compate_type");
            String product = compate.getProductName();
            String valuePath0 = getFilePath0();
            String valuePath1 = getFilePath1();
            String valuePathSwitch = getFilePathSwitch();
            String valuePathSwitch1 = getFilePathSwitch1();

            // All four files are opened before anything is written. If a constructor throws, the
            // later writers stay null and the finally block closes only those already opened.
            mWriter0 = new FileWriter(valuePath0);
            mWriter1 = new FileWriter(valuePath1);
            mWriterSwitch = new FileWriter(valuePathSwitch);
            mWriterSwitch1 = new FileWriter(valuePathSwitch1);
            // For OFF nothing is written to either value file; turning off goes through the switch
            // files alone.
            if (mode != OFF) {
                // Any torch type other than SINGLE_TORCH_TYPE takes the else branch and writes
                // both value files.
                if (getTorchType() == SINGLE_TORCH_TYPE) {
                    CitLog.d(TAG, "operate SINGLE_TORCH_TYPE");
                    // ONE_TORCH_MODE and TWO_TORCH_MODE drive one value file each; any other mode,
                    // including the initial -1, writes both.
                    switch (mFlashTorchMode) {
                        case ONE_TORCH_MODE:
                            CitLog.d(TAG, "operate one torch");
                            mWriter0.write(String.valueOf(calculatePath0Value(mode)));
                            break;

                        case TWO_TORCH_MODE:
                            CitLog.d(TAG, "operate two torch");
                            mWriter1.write(String.valueOf(calculatePath1Value(mode)));
                            break;

                        default:
                            CitLog.d(TAG, "operate one two torch");
                            mWriter0.write(String.valueOf(calculatePath0Value(mode)));
                            mWriter1.write(String.valueOf(calculatePath1Value(mode)));
                            break;
                    }
                } else {
                    CitLog.d(TAG, "operate DOUBLE_TORCH_TYPE");
                    mWriter0.write(String.valueOf(calculatePath0Value(mode)));
                    mWriter1.write(String.valueOf(calculatePath1Value(mode)));
                }
            }
            // Example: an unlisted product with mode 75 writes "1" to the first switch file, and
            // the second switch file gets nothing written.
            if (!CitUtils.checkProductInList(product.toLowerCase(), hasSecondFlashProductList)) {
                mWriterSwitch.write(mode != OFF ? "1" : String.valueOf(OFF));
            } else {
                // Listed product: the chosen LED's switch gets "1" when on and the other switch
                // gets "0". With neither mode chosen, both switches follow the mode.
                if (mFlashTorchMode == ONE_TORCH_MODE) {
                    mWriterSwitch.write(mode == OFF ? String.valueOf(OFF) : "1");
                    mWriterSwitch1.write(String.valueOf(OFF));
                } else if (mFlashTorchMode == TWO_TORCH_MODE) {
                    mWriterSwitch.write(String.valueOf(OFF));
                    mWriterSwitch1.write(mode == OFF ? String.valueOf(OFF) : "1");
                } else {
                    mWriterSwitch.write(mode == OFF ? String.valueOf(OFF) : "1");
                    mWriterSwitch1.write(mode == OFF ? String.valueOf(OFF) : "1");
                }
            }
            mWriter0.flush();
            mWriter1.flush();
            mWriterSwitch.flush();
            mWriterSwitch1.flush();
            mFlashMode = mode;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each writer is closed and nulled on its own, so one failing close does not stop the
            // rest and no writer field carries over into the next call.
            if (mWriterSwitch != null) {
                try {
                    mWriterSwitch.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mWriterSwitch = null;
                }
            }
            if (mWriterSwitch1 != null) {
                try {
                    mWriterSwitch1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mWriterSwitch1 = null;
                }
            }
            if (mWriter1 != null) {
                try {
                    mWriter1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mWriter1 = null;
                }
            }
            if (mWriter0 != null) {
                try {
                    mWriter0.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mWriter0 = null;
                }
            }
        }
    }

    public synchronized int getFlashMode() {
        return mFlashMode;
    }

    /**
     * Takes effect on the next setFlashMode call and also decides which switch files that call
     * turns on.
     */
    public void setFlashTorchMode(int mode) {
        mFlashTorchMode = mode;
    }

    public abstract String getFilePath0();

    public abstract String getFilePath1();

    public abstract String getFilePathSwitch();

    public abstract String getFilePathSwitch1();

    /**
     * The default hooks return the mode unchanged, so ON writes 75; subclasses override them to
     * rescale what goes to each value file.
     */
    public int calculatePath0Value(int mode) {
        return mode;
    }

    public int calculatePath1Value(int mode) {
        return mode;
    }

    public int calculatePathSwitchValue(int mode) {
        return mode;
    }

    /**
     * setFlashMode only tests this against SINGLE_TORCH_TYPE; every other value drives both value
     * files.
     */
    public abstract int getTorchType();

    public abstract String getLedLightOneText();

    public abstract String getLedLightTwoText();
}
