/*
 * Keeps test settings in memory for the whole process: hall and FOD pressure sensor margins, SAR
 * sensor parameters, charger support flags, camera IDs, a camera list and torch/switch paths.
 * get() creates a single instance on first use, and every other method is a plain setter or
 * getter. Most backing fields are static, so their values are shared no matter which reference is
 * used. A few are instance fields (sSupportPDCharger, sCameraIdUltra, sCameraIdMacro,
 * sCameraIdDepth, sCameraIdTele, sCameraIdTele5x and the m-prefixed strings), and those values
 * live only on the object returned by get(). Nothing here is persisted, so values last only as
 * long as the loaded class.
 */
package com.miui.cit.db;

import com.miui.cit.CitLog;

public class CitSetting {
    /**
     * Log tag. It is used only when the collect-log flag actually changes.
     */
    private final static String TAG = CitSetting.class.getSimpleName();

    /**
     * The lazily created single instance. It is assigned only inside get().
     */
    private static CitSetting sCitSetting;
    /**
     * Starts false and is changed only through setIsCollectLog.
     */
    private static boolean sIsCollectLog;

    //position info
    private static int sHallMarginLeft = 0;
    private static int sHallMarginTop = 0;
    private static int sFodPressureSensorMarginLeft = 0;
    private static int sFodPressureSensorMarginTop = 0;
    /**
     * Starts at 0. It is read and written only through the DualCameraCanZoomFocus accessors.
     */
    private static int sCanZoomFocus;

    //sar sensor info
    private static int sSarSensorNumber;
    private static int sSarSensorMatchValue;
    /**
     * Both SAR sensor IDs stay -1 until setSarSensorID1 or setSarSensorID2 stores a value.
     */
    private static int sSarSensorID1 = -1;
    private static int sSarSensorID2 = -1;

    /**
     * Despite the s prefix this is an instance field, so its value is kept only on the get()
     * instance, not shared statically like its neighbours.
     */
    private int sSupportPDCharger;
    private static int sSupportHvdcpCharger;

    private static int sPreviewOrCapture;

    /**
     * This lower/upper pair is only ever written together by setSarSensorVauleForParam1.
     */
    private static int sSarSensorMixValueForParam1;
    private static int sSarSensorMaxValueForParam1;

    //totalCameraId:
    private static int sTotalCameraId = 0;
    /**
     * Each camera ID holds -1 until its own setter stores an ID, and the getters return whatever
     * was last stored.
     */
    private static int sCameraIdRearMain = -1;
    private static int sCameraIdFront = -1;
    private static int sCameraIdRearAux = -1;
    private static int sCameraIdRearSub = -1;
    private static int sCameraIdIr = -1;
    /**
     * These five camera IDs are instance fields, unlike the static camera IDs around them, so they
     * are read and written through the singleton only.
     */
    private int sCameraIdUltra = -1;
    private int sCameraIdMacro = -1;
    private int sCameraIdDepth = -1;
    private int sCameraIdTele = -1;
    private int sCameraIdTele5x = -1;
    private static int sCameraIdFrontRearSub = -1;
    private static int sCameraIdFrontRearAux = -1;
    private static int sCameraIdRearSubSecond = -1;
    private static int sCameraIdRearAuxSecond = -1;
    private static int sCameraIdRearAuxThird = -1;
    //test sceens info
    private static String sCameraList = "";

    /**
     * Instance string fields that start empty and are replaced whole by their setters.
     */
    private String mFirstSARParam = "";
    private String mSecondSARParam = "";
    private String mFirstTorchPath = "";
    private String mFirstSwitchPath = "";
    private String mSecondTorchPath = "";
    private String mSecondSwitchPath = "";
    
    /**
     * Private so the only way to obtain an instance is get().
     */
    private CitSetting() {

    }

    /**
     * Uses double-checked locking: the outer null test skips the lock once the instance exists,
     * and the inner test stops a second creation. For example, if two threads both see null, one
     * enters the lock and creates the instance; the other then finds it non-null inside the lock
     * and returns that same object.
     */
    public static CitSetting get() {
        if (sCitSetting == null) {
            synchronized (CitSetting.class) {
                if (sCitSetting == null) {
                    sCitSetting = new CitSetting();
                }
            }
        }
        return sCitSetting;
    }

    public boolean getIsCollectLog(){
        return sIsCollectLog;
    }
    /**
     * Returns early when the value is unchanged, so calling with true twice logs only once.
     */
    public void setIsCollectLog(boolean isCollect) {
        if (isCollect == sIsCollectLog) {
            return;
        }
        sIsCollectLog = isCollect;
        CitLog.i(TAG, "set collect test log status:" + isCollect);
    }

    public void setHallMarginLeft(int marginLeft) {
        sHallMarginLeft = marginLeft;
    }

    public void setDualCameraCanZoomFocus(int canZoomFocus) {
        sCanZoomFocus = canZoomFocus;
    };
    public int getDualCameraCanZoomFocus() {
        return sCanZoomFocus;
    };
    public int getHallMarginLeft() {
        return sHallMarginLeft;
    }

    public void setHallMarginTop(int marginTop) {
        sHallMarginTop = marginTop;
    }

    public int getHallMarginTop() {
        return sHallMarginTop;
    }

    public void setSarSensorNumber(int sarSensorNumber) {
        sSarSensorNumber = sarSensorNumber;
    }

    public int getSarSensorNumber() {
        return sSarSensorNumber;
    }

    public void setSarSensorMatchValue(int sarSensorMatchValue) {
        sSarSensorMatchValue = sarSensorMatchValue;
    }

    public int getSarSensorMatchValue() {
        return sSarSensorMatchValue;
    }

    /**
     * Stores both bounds in one call without comparing them, so a min larger than max is kept as
     * given.
     */
    public void setSarSensorVauleForParam1(int sarSensorMixValueForParam1, int sarSensorMaxValueForParam1) {
        sSarSensorMixValueForParam1 = sarSensorMixValueForParam1;
        sSarSensorMaxValueForParam1 = sarSensorMaxValueForParam1;
    }

    public int getSarSensorMixValueForParam1() {
        return sSarSensorMixValueForParam1;
    }

    public int getSarSensorMaxValueForParam1() {
        return sSarSensorMaxValueForParam1;
    }

    public void setIsSupportHvdcpCharger(int supportHvdcpCharger) {
        sSupportHvdcpCharger = supportHvdcpCharger;
    }
    public int getIsSupportHvdcpCharger() {
        return sSupportHvdcpCharger;
    }
    public void setIsSupportPDCharger(int supportPDCharger) {
        sSupportPDCharger = supportPDCharger;
    }

    public int getIsSupportPDCharger() {
        return sSupportPDCharger;
    }

    public void setFodPressureSensorMarginLeft(int fodPressureSensorMarginLeft) {
        sFodPressureSensorMarginLeft = fodPressureSensorMarginLeft;
    }

    public void setFodPressureSensorMarginTop(int fodPressureSensorMarginTop) {
        sFodPressureSensorMarginTop = fodPressureSensorMarginTop;
    }

    public int getFodPressureSensorMarginLeft() {
        return sFodPressureSensorMarginLeft;
    }

    public int getFodPressureSensorMarginTop() {
        return sFodPressureSensorMarginTop;
    }

    public void setPreviewOrCapture(int previewOrCapture) {
        sPreviewOrCapture = previewOrCapture;
    }

    public int getPreviewOrCapture() {
        return sPreviewOrCapture;
    }

    /**
     * Stores the count as given, with no check against the individual camera IDs.
     */
    public void setTotalCameraId(int totalCameraId) {
        sTotalCameraId = totalCameraId;
    }

    public int getTotalCameraId() {
        return sTotalCameraId;
    }

    public void setCameraIdRearMain(int cameraId) {
        sCameraIdRearMain = cameraId;
    }

    public int getCameraIdRearMain() {
        return sCameraIdRearMain;
    }

    public void setCameraIdFront(int cameraId) {
        sCameraIdFront = cameraId;
    }

    public int getCameraIdFront() {
        return sCameraIdFront;
    }

    public void setCameraIdFrontRearSub(int cameraId) {
        sCameraIdFrontRearSub = cameraId;
    }

    public int getCameraIdFrontRearSub() {
        return sCameraIdFrontRearSub;
    }

    public void setCameraIdFrontRearAux(int cameraId) {
        sCameraIdFrontRearAux = cameraId;
    }

    public int getCameraIdFrontRearAux() {
        return sCameraIdFrontRearAux;
    }

    public void setCameraIdRearAux(int cameraId) {
        sCameraIdRearAux = cameraId;
    }

    public int getCameraIdRearAux() {
        return sCameraIdRearAux;
    }

    public void setCameraIdRearAuxSecond(int cameraId) {
        sCameraIdRearAuxSecond = cameraId;
    }

    public int getCameraIdRearAuxSecond() {
        return sCameraIdRearAuxSecond;
    }

    public void setCameraIdRearAuxThird(int cameraId) {
        sCameraIdRearAuxThird = cameraId;
    }

    public int getCameraIdRearAuxThird() {
        return sCameraIdRearAuxThird;
    }

    public void setCameraIdRearSub(int cameraId) {
        sCameraIdRearSub = cameraId;
    }

    public int getCameraIdRearSub() {
        return sCameraIdRearSub;
    }

    public void setCameraIdRearSubSecond(int cameraId) {
        sCameraIdRearSubSecond = cameraId;
    }

    public int getCameraIdRearSubSecond() {
        return sCameraIdRearSubSecond;
    }

    public void setCameraIdIr(int cameraId) {
        sCameraIdIr = cameraId;
    }

    public int getCameraIdIr() {
        return sCameraIdIr;
    }

    public void setCameraList(String cameraList) {
        sCameraList = cameraList;
    }

    public String getCameraList() {
        return sCameraList;
    }

    public void setCameraIdUltra(int cameraId) {
        sCameraIdUltra = cameraId;
    }

    public int getCameraIdUltra() {
        return sCameraIdUltra;
    }

    public void setCameraIdMacro(int cameraId) {
        sCameraIdMacro = cameraId;
    }

    public int getCamerIdMacro() {
        return sCameraIdMacro;
    }

    public void setCameraIdDepth(int cameraId) {
        sCameraIdDepth = cameraId;
    }

    public int getCameraIdDepth() {
        return sCameraIdDepth;
    }

    public void setCameraIdTele(int cameraId) {
        sCameraIdTele = cameraId;
    }

    public int getCameraIdTele() {
        return sCameraIdTele;
    }

    public void setCameraIdTele5x(int cameraId) {
        sCameraIdTele5x = cameraId;
    }

    public int getCameraIdTele5x() {
        return sCameraIdTele5x;
    }

    /**
     * Param strings are stored and returned exactly as passed, with no parsing here.
     */
    public void setFirstSARSensorParam(String paramStr) {
        mFirstSARParam = paramStr;
    }

    public String getFirstSARSensorParam() {
        return mFirstSARParam;
    }

    public void setSecondSARSensorParam(String paramStr) {
        mSecondSARParam = paramStr;
    }

    public String getSecondSARSensorParam() {
        return mSecondSARParam;
    }

    public void setFirstTorchPath(String val) {
        mFirstTorchPath = val;
    }

    public String getFirstTorchPath() {
        return mFirstTorchPath;
    }
    public void setFirstSwitchPath(String val) {
        mFirstSwitchPath = val;
    }

    public String getFirstSwitchPath() {
        return mFirstSwitchPath;
    }
    public void setSecondTorchPath(String val) {
        mSecondTorchPath = val;
    }

    public String getSecondTorchPath() {
        return mSecondTorchPath;
    }
    public void setSecondSwitchPath(String val) {
        mSecondSwitchPath = val;
    }

    public String getSecondSwitchPath() {
        return mSecondSwitchPath;
    }

    public void setSarSensorID1(int id) {
        sSarSensorID1 = id;
    }

    public int getSarSensorID1() {
        return sSarSensorID1;
    }

    public void setSarSensorID2(int id) {
        sSarSensorID2 = id;
    }

    public int getSarSensorID2() {
        return sSarSensorID2;
    }
}
