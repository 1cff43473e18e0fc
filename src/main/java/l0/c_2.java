/*
 * Static helper set: log and property wrappers, a dp-to-px converter, a Code 128 bitmap builder, a
 * reflective entity reader, a UWB parameter id table, and sensor and hall calls. The calls ending
 * in Aidl look up their binder service through ServiceManager on every call and keep no state.
 * They turn a missing service or a RemoteException into false or -1. The plain forms call the
 * com.xiaomi.sensor Calibrate library.
 */
package l0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;
import com.miui.cit.utils.FileUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.xiaomi.sensor.Calibrate;
import com.xiaomi.sensor.aidl.ICitDaemon;
import com.xiaomi.sensor.aidl.ISensorCalibration;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Shared helpers of the app: log lines, system properties, dp to px, files, sensor calibration. */
public class c_2 {
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }
    public static void logError(String tag, String msg) { Log.e(tag, msg); }
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    public static void logWarn(String tag, String msg) { Log.w(tag, msg); }
    public static void logException(String tag) { Log.e(tag, "exception"); }

    public static String getProperty(String key) { return SystemProperties.get(key); }
    public static String getProperty(String key, String def) { return SystemProperties.get(key, def); }
    /**
     * The default comes first and the key second, the reverse of SystemProperties.getInt; the
     * default is returned when the key is unset.
     */
    public static int getIntProperty(int def, String key) { return SystemProperties.getInt(key, def); }
    public static void setProperty(String key, String value) { SystemProperties.set(key, value); }

    /** dp to px. */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive inputs: 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Copies src to dst: 1 on success, 4 for a missing or empty source, -1 on failure. */
    public static int copyFile(String src, String dst) { return FileUtil.copyFile(src, dst); }

    /**
     * Unlike ConfigUtils.exists, a null path reaches new File and throws NullPointerException.
     */
    public static boolean exists(String path) { return new File(path).exists(); }

    /** Code 128 barcode of text as a black-on-white bitmap of about width x height. */
    public static Bitmap createBarcode(int width, int height, String text) throws WriterException {
        // The writer may return a matrix of a different size than asked for, so the bitmap takes
        // its size from the matrix, not from width and height.
        BitMatrix matrix = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Fills row by row: with w = 200, the module at (3, 1) lands at index 203.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Has no visible effect. */
    public static void E(int i) { }

    /** Reads an http entity's body as text (the entity's getContent stream). */
    public static String L0(Object entity) throws java.io.IOException {
        // Any object with a public no-argument getContent that returns an InputStream works here;
        // the stream is closed afterwards.
        try (InputStream in = (InputStream) entity.getClass().getMethod("getContent").invoke(entity)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (ReflectiveOperationException e) {
            // Reflection failures, including an exception thrown inside getContent, come back as
            // IOException. A getContent that returns something other than a stream fails with
            // ClassCastException instead.
            throw new java.io.IOException(e);
        }
    }

    /** UCI test-config parameter id of a UWB test parameter name, -1 when unknown. */
    public static byte getUwbParamId(String name) {
        // A null name throws NullPointerException from the switch; the ids run from 0x00 to 0x08
        // in the listed order.
        switch (name) {
            case "NUM_OF_PACKETS": return 0x00;
            case "T_GAP": return 0x01;
            case "T_START": return 0x02;
            case "T_WIN": return 0x03;
            case "RANDOMIZE_PSDU": return 0x04;
            case "PHR_RANGING_BIT": return 0x05;
            case "RMARKER_TX_START": return 0x06;
            case "RMARKER_RX_START": return 0x07;
            case "STS_INDEX_AUTO_INCR": return 0x08;
            default: return -1;
        }
    }

    // Sensor calibration through the sensor HAL's aidl service (...Aidl) and the com.xiaomi.sensor
    // library (the others). A device without the aidl service: no calibration, offsets unavailable (-1).
    public static boolean calibrateSensorAidl(int sensorType, int mode) {
        ISensorCalibration service = sensorCalibration();
        try {
            // Short-circuits: with no service, false comes back without any remote call.
            return service != null && service.calibrate(sensorType, mode);
        } catch (RemoteException e) {
            return false;
        }
    }
    public static double getSensorOffsetAidl(int sensorType, int axis) {
        ISensorCalibration service = sensorCalibration();
        try {
            // A missing service and a RemoteException both give -1.
            return service == null ? -1 : service.getOffset(sensorType, axis);
        } catch (RemoteException e) {
            return -1;
        }
    }
    public static boolean calibrateSensor(int sensorType, int mode) { return Calibrate.nativeCalibrate(sensorType, mode); }
    public static double getSensorOffset(int sensorType, int axis) { return Calibrate.nativeGetconfig(sensorType, axis); }

    // Hall sensor over the CIT daemon binder (...Aidl, or the library): open/close 0 = ok,
    // -1 = fail; status 0 far, 1 near, 3 timeout, -1 stop. A device without the aidl daemon fails.
    public static int openHallAidl(int open) {
        ICitDaemon daemon = citDaemon();
        try {
            return daemon == null ? -1 : daemon.openHall(open);
        } catch (RemoteException e) {
            return -1;
        }
    }
    /**
     * The library form ignores the socket result and always reports 0.
     */
    public static int openHall(int open) { Calibrate.nativeInitHallSocket(open); return 0; }
    public static int getHallStatusAidl() {
        ICitDaemon daemon = citDaemon();
        try {
            return daemon == null ? -1 : daemon.getHallStatus();
        } catch (RemoteException e) {
            return -1;
        }
    }
    public static int getHallStatus() { return Calibrate.nativeHallEventListener(); }

    private static ISensorCalibration sensorCalibration() {
        // The service is registered under its interface descriptor plus "/default". checkService
        // gives null when nothing is registered, and asInterface passes that on as null.
        return ISensorCalibration.asInterface(
                ServiceManager.checkService(ISensorCalibration.DESCRIPTOR + "/default"));
    }

    private static ICitDaemon citDaemon() {
        return ICitDaemon.asInterface(ServiceManager.checkService(ICitDaemon.DESCRIPTOR + "/default"));
    }

    /** The CIT Bluetooth aidl service, null when the device has none. */
    public static V0.c_2 getCitBtService() { return V0.c_2.get(); }

    /** The MiSys service (persist partition files), null when the device has none. */
    public static b1.d_2 getMiSysService() {
        // Only the registration is checked here; when the service is present, a new object is
        // returned on each call.
        return ServiceManager.checkService("vendor.xiaomi.hardware.misys.IMiSys/default") == null ? null : new b1.b_2();
    }
}
