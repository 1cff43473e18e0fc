/*
 * Holds the SAR sensor check settings for one item: a region name, whether a fake calibration
 * button is shown, a declared sensor count and a list of per-sensor configs. Each SarSensorConfig
 * pairs a sensor ID with the channels to check and, parsed from text, one SarThresholdVal far/near
 * value window per channel. The declared count and the list size are set separately and are not
 * checked against each other.
 */
package com.miui.cit.sensor;

import com.miui.cit.utils.CitLog;

import java.util.ArrayList;
import java.util.List;

public class SarSensorCheckItemConfigInfo {
    private static final String TAG = SarSensorCheckItemConfigInfo.class.getSimpleName();
    private String regionName;
    private boolean showFakeCaliBt = false;
    /**
     * Changed only by the constructor or setter; addSarSensorConfig leaves it as it is.
     */
    private int sarSensorNum = 0;
    private List<SarSensorConfig> sarSensorConfigList = new ArrayList<>();

    public SarSensorCheckItemConfigInfo() {
    }

    public SarSensorCheckItemConfigInfo(int sarSensorNum, boolean showFakeCaliBt) {
        this.sarSensorNum = sarSensorNum;
        this.showFakeCaliBt = showFakeCaliBt;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setShowFakeCaliBt(boolean showFakeCaliBt) {
        this.showFakeCaliBt = showFakeCaliBt;
    }

    public void setSarSensorNum(int sarSensorNum) {
        this.sarSensorNum = sarSensorNum;
    }

    /**
     * Null configs are logged and dropped, so this method never adds null to the list.
     */
    public void addSarSensorConfig(SarSensorConfig sensorConfig) {
        if (null != sensorConfig) {
            sarSensorConfigList.add(sensorConfig);
        } else {
            CitLog.e(TAG, "!! in addSarSensorConfig ,param is null !!");
        }
    }

    public boolean getShowFakeCaliBt() {
        return showFakeCaliBt;
    }

    public int getSarSensorNum() {
        return sarSensorNum;
    }

    public List<SarSensorConfig> getSarSensorConfigList() {
        return sarSensorConfigList;
    }

    /**
     * Replaces the list reference; later addSarSensorConfig calls add to the list passed in here.
     */
    public void setSarSensorConfigList(List<SarSensorConfig> sarSensorConfigList) {
        this.sarSensorConfigList = sarSensorConfigList;
    }

    public static class SarSensorConfig {
        private int chanelTotalNum = 0;
        private int sensorID;
        /**
         * Channel numbers, matched by index to the threshold strings.
         */
        private int[] needCheckSetArrery;
        private SarThresholdVal[] sarThresholdValArray = null;

        public int getChanelTotalNum() {
            return chanelTotalNum;
        }

        public void setChanelTotalNum(int chanelTotalNum) {
            this.chanelTotalNum = chanelTotalNum;
        }

        public void setSensorID(int sensorID) {
            this.sensorID = sensorID;
        }

        public void setNeedCheckSetArrery(int[] needCheckInfoSetArrery) {
            this.needCheckSetArrery = needCheckInfoSetArrery;
        }

        /**
         * setNeedCheckSetArrery must run first with at least as many entries as thresholdValArray,
         * because entry i takes channel needCheckSetArrery[i]. Example: "10, 20, 30, 40" for
         * channel 2 gives far 10..20 and near 30..40. A null string leaves a null slot, and fewer
         * than four fields or a non-number throws.
         */
        public void setThresholdConfigArray(String[] thresholdValArray) {
            sarThresholdValArray = new SarThresholdVal[thresholdValArray.length];
            //string format:min_far,max_far,min_near,max_near
            for (int i = 0; i < thresholdValArray.length; i++) {
                if (null != thresholdValArray[i]) {
                    String[] val;
                    String tmpStr = thresholdValArray[i].trim();
                    CitLog.d(TAG, "** thresholdConfigArray'item: " + tmpStr);
                    val = tmpStr.split(",");
                    SarThresholdVal sarThresholdVal = new SarThresholdVal(this.needCheckSetArrery[i],
                            Integer.valueOf(val[0].trim()),
                            Integer.valueOf(val[1].trim()),
                            Integer.valueOf(val[2].trim()),
                            Integer.valueOf(val[3].trim()));

                    //add the new object to array;
                    sarThresholdValArray[i] = sarThresholdVal;
                }
            }
        }

        public int getSensorID() {
            return sensorID;
        }

        public int[] getNeedCheckSetArrery() {
            return needCheckSetArrery;
        }

        public SarThresholdVal[] getSarThresholdValArray() {
            return sarThresholdValArray;
        }

        public void setSarThresholdValArray(SarThresholdVal[] sarThresholdValArray) {
            this.sarThresholdValArray = sarThresholdValArray;
        }
    }


    /**
     * The constructor takes far values before near ones, while the fields list near first.
     */
    public static class SarThresholdVal {
        private int checkSarChanelNum;
        private int minNearVal;
        private int maxNearVal;
        private int minFarVal;
        private int maxFarVal;

        public SarThresholdVal(int checkSarChanelNum,
                               int min_far,
                               int max_far,
                               int min_near,
                               int max_near) {
            this.checkSarChanelNum = checkSarChanelNum;
            this.minFarVal = min_far;
            this.maxFarVal = max_far;
            this.minNearVal = min_near;
            this.maxNearVal = max_near;
        }

        public int getCheckSarChanelNum() {
            return checkSarChanelNum;
        }

        public int getMinNearVal() {
            return minNearVal;
        }

        public int getMaxNearVal() {
            return maxNearVal;
        }

        public int getMinFarVal() {
            return minFarVal;
        }

        public int getMaxFarVal() {
            return maxFarVal;
        }
    }


}
