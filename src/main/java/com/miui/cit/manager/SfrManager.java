/*
 * Loads per-camera SFR settings from a JSON file, serves them by camera type, and declares a
 * native image-processing method. getInstance creates the shared instance and loads the citsfr_jni
 * library on first use. getCameraSFRConfig parses lazily: when the cached list is empty it calls
 * parseFromFile, which reads the vendor file if it exists and otherwise the bundled asset, and
 * turns each CameraConfig item into a CameraSFRConfig.
 */
package com.miui.cit.manager;

import com.miui.cit.CitApplication;
import com.miui.cit.parser.SFRConfigParser;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SfrManager extends SFRConfigParser {
    private static final String mConfigFile = "/vendor/etc/cit_camera_resolution.json";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to
     * threads that skip the lock.
     */
    private static volatile SfrManager mInstance = null;
    /**
     * Filled only by parseFromFile and never cleared. While it is empty, getCameraSFRConfig parses
     * again on every call.
     */
    private List<CameraSFRConfig> mConfigs = new ArrayList<>();
    private static String TAG = SfrManager.class.getSimpleName();
    public final static int SFR_SUCCESS = 0;
    public final static int SFR_FAILED = -1;
    public static final int FR_INVALID = -2;
    public final static int SFR_ERROR = -3;

    /**
     * These strings must equal the CameraType values in the JSON exactly, because lookup uses
     * equals. CAMERA_TYPE_ULTRA matches "URTRA_CAMERA".
     */
    public final static String CAMERA_TYPE_MAIN = "REAR_CAMERA";
    public final static String CAMERA_TYPE_TELE = "TELE_CAMERA";
    public final static String CAMERA_TYPE_ULTRA = "URTRA_CAMERA";

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance and loading the library.
     */
    public static SfrManager getInstance() {
        if (mInstance == null) {
            synchronized (SfrManager.class) {
                if (mInstance == null) {
                    mInstance = new SfrManager();
                    System.loadLibrary("citsfr_jni");
                }
            }
        }
        return mInstance;
    }

    public CameraSFRConfig getCameraSFRConfig(String cameraType) {
        if (mConfigs.size() <= 0) {
            parseFromFile();
        }
        CameraSFRConfig sfrConfig = null;
        // The first match wins. An unknown or null cameraType returns null, so callers must check
        // the result. Example: with items REAR_CAMERA and TELE_CAMERA, "TELE_CAMERA" returns the
        // second item.
        for (CameraSFRConfig config : mConfigs) {
            if (config.getCameraType().equals(cameraType)) {
                sfrConfig = config;
                break;
            }
        }
        return sfrConfig;
    }

    @Override
    public void parseFromFile() {
        String content = "";
        File tmpFile = new File(mConfigFile);
        if (!tmpFile.exists()) {
            try {
                CitLog.d(TAG, mConfigFile + " is not exists, will read json data from assests file");
                InputStream is = CitApplication.getApp().getResources().getAssets().open("cit_camera_resolution.json");
                content = FileUtil.convertStreamToString(is);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed asset read leaves the list empty, so the next lookup retries.
                return;
            }
        } else {
            CitLog.d(TAG, "read json config " + mConfigFile);
            content = readJSONFileToString(mConfigFile);
        }

        try {
            // A JSONException, for example from a missing CameraType, CameraId or divFreq, ends
            // the loop. Items added before the bad one stay in mConfigs.
            JSONObject jSonObject = new JSONObject(content);
            JSONArray itemArray = jSonObject.getJSONArray("CameraConfig");
            for (int i = 0; i < itemArray.length(); i++) {
                CameraSFRConfig config = new CameraSFRConfig();
                JSONObject obj = itemArray.getJSONObject(i);
                String cameraType = obj.getString("CameraType");
                config.setCameraType(cameraType);
                int cameraId = obj.getInt("CameraId");
                config.setCameraId(cameraId);
                int divFreq = obj.getInt("divFreq");
                config.setDivFreq(divFreq);
                // Optional: without grid_Standard, gridW and gridH stay 0. getDouble is narrowed
                // to float.
                if (obj.has("grid_Standard")) {
                    JSONObject objConfig = obj.getJSONObject("grid_Standard");
                    float gridH = (float) objConfig.getDouble("gridH");
                    config.setGridH(gridH);
                    float gridW = (float) objConfig.getDouble("gridW");
                    config.setGridW(gridW);
                }
                if (obj.has("points")) {
                    JSONObject objConfig = obj.getJSONObject("points");
                    // Only the values are kept, appended in the order keys() yields them. Key
                    // names are dropped, so list position is the only link between entries.
                    Iterator<String> keys = objConfig.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        int pointData = objConfig.getInt(key);
                        config.addPoint(pointData);
                    }
                }
                if (obj.has("ref_SFRH")) {
                    JSONObject objConfig = obj.getJSONObject("ref_SFRH");
                    Iterator<String> keys = objConfig.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        double sfrhData = objConfig.getDouble(key);
                        config.addSFRH(sfrhData);
                    }
                }
                if (obj.has("ref_SFRV")) {
                    JSONObject objConfig = obj.getJSONObject("ref_SFRV");
                    Iterator<String> keys = objConfig.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        double sfrv = objConfig.getDouble(key);
                        config.addSFRV(sfrv);
                    }
                }
                mConfigs.add(config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getConfigType() {
        return 2;
    }

    @Override
    public String getConfigName() {
        // Returns the vendor path even when the data came from the asset fallback.
        return mConfigFile;
    }

    @Override
    public String getDescription() {
        return SfrManager.class.getSimpleName();
    }

    /**
     * Implemented in citsfr_jni, which is loaded only in getInstance. Calling this method before
     * getInstance has run throws UnsatisfiedLinkError.
     */
    public native int processImageFormJNI(String imagePath, int width, int height, int imageFormat, String logPath, String fileName,
                                          String flashMode, String aecRatio, float gridW_H, float gridW_V, int gridNum, int firstCenterCol,
                                          int firstCenterRow, int pointNum, double SFR_p0H0, double SFR_p0H1, double SFR_p0H2, double SFR_p0H3,
                                          double SFR_p1V0, double SFR_p1V1, double SFR_p1V2, double SFR_p1V3);

    /**
     * A non-static inner class, so each instance keeps a reference to the SfrManager that created
     * it.
     */
    public class CameraSFRConfig {
        private String mCameraType;
        private int mCameraId;
        private int mDivFreq;
        private float mGridW;
        private float mGridH;
        private List<Integer> mPoints = new ArrayList<>();
        private List<Double> mSFRHs = new ArrayList<>();
        private List<Double> mSFRVs = new ArrayList<>();

        public String getCameraType() {
            return mCameraType;
        }

        public void setCameraType(String cameraType) {
            this.mCameraType = cameraType;
        }

        public int getCameraId() {
            return mCameraId;
        }

        public void setCameraId(int cameraId) {
            this.mCameraId = cameraId;
        }

        public int getDivFreq() {
            return mDivFreq;
        }

        public void setDivFreq(int divFreq) {
            this.mDivFreq = divFreq;
        }

        public float getGridW() {
            return mGridW;
        }

        public void setGridW(float gridW) {
            this.mGridW = gridW;
        }

        public float getGridH() {
            return mGridH;
        }

        public void setGridH(float gridH) {
            this.mGridH = gridH;
        }

        public void addPoint(int point) {
            mPoints.add(point);
        }

        public void addSFRH(double sfrh) {
            mSFRHs.add(sfrh);
        }

        public void addSFRV(double sfrv) {
            mSFRVs.add(sfrv);
        }

        /**
         * These getters return the live lists, so a caller that changes one alters the cached
         * config seen by later lookups.
         */
        public List<Integer> getPoints() {
            return mPoints;
        }

        public List<Double> getSFRH() {
            return mSFRHs;
        }

        public List<Double> getSFRV() {
            return mSFRVs;
        }

        @Override
        public String toString() {
            return "CameraId = " + mCameraId + "  DivFreq = " + mDivFreq + "  GridW = " + mGridW + "  GridH = " + mGridH +
                    "  Points= " + mPoints.toString() + "  SFRHs = " + mSFRHs.toString() + "  SFRVs = " + mSFRVs.toString();
        }
    }
}
