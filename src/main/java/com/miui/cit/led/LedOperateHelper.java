/*
 * Builds and runs the LED test as a process-wide singleton. enable() reads the
 * support_checked_leds entries from the home_led_test config, filters them by region, and turns
 * each into a base operator wrapped in decorators; a notice decorator is spliced at the bottom of
 * each chain. The resulting list index identifies an LED throughout. LedChecker keeps, per index,
 * a bitmask of operations still to be seen, and clears bits as notice events arrive through
 * CitLedNoticeDecorator. When every LED's mask reaches zero, the registered observer's allPass()
 * is called. The UI drives the LEDs through execute() and updateVal().
 */
package com.miui.cit.led;

import android.util.ArrayMap;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.SystemProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LedOperateHelper {
    private static final String TAG = "LedOperateHelper";
    private static volatile LedOperateHelper sHelper;
    private List<ILedOperator> mLedOperatorList;
    private List<ILedOperator> mCameraFlashList;
    private LedChecker mLedChecker;
    /**
     * Index of the LED last passed to execute(); it stays null until then, and the single-argument
     * updateVal does nothing before that.
     */
    private Integer mCurSelectedLedIdx = null;

    /**
     * Hardware region code read from the system property, compared with each entry's
     * light_supported_region.
     */
    private final String region_config = SystemProperty.getProperty("ro.boot.hwc");


    /**
     * Types of which only one LED may be on at a time; execute() closes the other LEDs of the same
     * type first.
     */
    private static final List<String> MUTEX_LED_TYPE = new ArrayList<>();
    static {
        MUTEX_LED_TYPE.add("power_led");
        MUTEX_LED_TYPE.add("aw22_power_led");
    }

    private LedOperateHelper() {

    }

    /**
     * Lazy singleton with double-checked locking; the volatile field makes a fully built instance
     * visible to other threads.
     */
    public static LedOperateHelper getInstance() {
        if (sHelper == null) {
            synchronized(LedOperateHelper.class) {
                if (sHelper == null) {
                    sHelper = new LedOperateHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * The operator list must exist before LedChecker is built, because the checker sizes its state
     * array from it.
     */
    public void enable() {
        initSupportCheckedLEDs();
        initChecked();
    }

    public void disable() {
        for(ILedOperator operator : mLedOperatorList){
            operator.close();
        }
        // Clearing the singleton makes the next getInstance() return a fresh helper that needs
        // enable() again.
        sHelper = null;
    }

    public void initChecked(){
        mLedChecker = new LedChecker(mLedOperatorList);
    }

    /**
     * @Description: 获取需要进入测试的LED，配置来自 support_checked_leds
     */
    private void initSupportCheckedLEDs() {
        ConfigManager.ConfigTable configTable = HomeMenuConfigManager.getInstance().getItemConfig("home_led_test");

        // Each JSON object describes one LED; a missing key yields an empty list and so an empty
        // test.
        List<JSONObject> ledList = configTable.getList("support_checked_leds", new ArrayList<>(), JSONObject.class);

        mLedOperatorList = new ArrayList<>();
        mCameraFlashList = new ArrayList<>();
        for (JSONObject su : ledList) {
            ILedOperator ledOperator = null;
            try {
                ledOperator = generateLedOperator(su);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 增加通知装饰者
            LedDecorator.LedNoticeDecorator.LedDecoratorObserver observer =
                    new CitLedNoticeDecorator();
            ILedOperator tempOperator = ledOperator;
            // 找到最内层的被装饰对象
            ILedOperator preTemp = null;
            // Descends to the undecorated operator; preTemp ends as the innermost decorator, or
            // stays null if the operator has no decorators.
            while(tempOperator instanceof LedDecorator){
                preTemp = tempOperator;
                tempOperator = ((LedDecorator) tempOperator).mLedOperator;
            }
            if(tempOperator != null){
                // The current list size is the index this LED will get when it is added below,
                // which ties notice events to LedChecker slots.
                LedDecorator decorator = LedDecorator.LedNoticeDecorator.decorate(tempOperator, observer,mLedOperatorList.size());
                if(preTemp != null){
                    ((LedDecorator)preTemp).setLedOperator(decorator);
                }
                // With no decorators, the notice decorator wraps ledOperator directly and becomes
                // the new top. Otherwise it was spliced under preTemp and the original top is
                // kept.
                if(decorator.mLedOperator == ledOperator){
                    ledOperator = decorator;
                }
            }

            if (ledOperator != null) {
                mLedOperatorList.add(ledOperator);
                // Camera flashes are also kept in a second list, exposed by getAllCameraFlash().
                if("camera_flash".equals(ledOperator.getType()) || "general_camera_flash".equals(ledOperator.getType())){
                    mCameraFlashList.add(ledOperator);
                }
            }
        }

        Log.d(TAG, "initSupportCheckedLEDs'size:" + mLedOperatorList.size());
    }


    private ILedOperator generateLedOperator(JSONObject su) throws JSONException {
        String name = "";
        Integer maxBrightness = null;
        Integer minBrightness = null;
        String torchNodePath = null;
        String lightEffectPath = null;
        Integer lightEffectPathVal = null;
        String lightEffectConfigPath = null;
        boolean isSupportLedRegion = true;

        // 未配置支持区域则为default，默认支持
        String region = su.optString("light_supported_region","default");
        // An entry with no region counts as default and is always kept. Any other region must
        // equal the device's ro.boot.hwc value, or the entry yields null.
        if (!region.equals("default") && !region.equals(region_config)) {
            isSupportLedRegion = false;
        }

        if(!isSupportLedRegion){
            return null;
        }

        if (su.has("name")) {
            // name holds a string resource name that is looked up in this app's package to get the
            // display text.
            int strId = CitApplication.getApp().getResources().getIdentifier(su.getString("name"), "string", CitApplication.getApp().getPackageName());
            name = CitApplication.getApp().getString(strId);
        }

        if (su.has("max_brightness")) {
            maxBrightness = su.getInt("max_brightness");
        }

        if (su.has("min_brightness")) {
            minBrightness = su.getInt("min_brightness");
        }

        if (su.has("torch_node_path")) {
            torchNodePath = su.getString("torch_node_path");
        }

        ILedOperator ledOperator = null;
        // type is required; org.json throws JSONException when it is missing.
        String type = su.getString("type");
        CitLog.d(TAG, "** type: " + type);
        if ("camera_flash".equals(type)) {
            String switchNodePath = su.getString("switch_node_path");
            ledOperator = new CameraLedOperator(name, type, torchNodePath, switchNodePath, minBrightness, maxBrightness);
        }

        if ("general_camera_flash".equals(type)) {
            String switchNodePath = su.optString("switch_node_path", null);
            ledOperator = new GeneralCameraFlashOperator.Builder()
                    .setName(name).setType(type)
                    .setTorchNodePath(torchNodePath).setSwitchNodePath(switchNodePath)
                    .setMaxBrightness(maxBrightness).setMinBrightness(minBrightness)
                    .build();
        }

        if ("screen_brightness".equals(type)) {
            ledOperator = new ScreenLedOperator(name, type, minBrightness, maxBrightness);
            // Writing breath into the entry makes decorate() below always add breathing to screen
            // brightness.
            su.put("breath", true);
        }

        if("aw22_power_led".equals(type)){
            if (su.has("light_effect_path")) {
                lightEffectPath = su.optString("light_effect_path","");
            }

            if (su.has("light_effect_path_val")) {
                lightEffectPathVal = su.optInt("light_effect_path_val", -1);
            }

            if (su.has("light_effect_config_path")) {
                lightEffectConfigPath = su.optString("light_effect_config_path","");
            }

            ledOperator = new AwPowerLedOperator(name, type, lightEffectPath, lightEffectPathVal, lightEffectConfigPath);
        }


        // 默认的LedOperator
        if(ledOperator == null){
            // Any type not matched above, or a camera_flash that fails to build, falls back to a
            // plain BaseLedOperator on the torch node.
            ledOperator = new BaseLedOperator(name, type, torchNodePath, minBrightness, maxBrightness);
        }

        ledOperator = decorate(ledOperator, su);

        return ledOperator;
    }

    /**
     * Applies the layers in a fixed order, giving the chain Breath → Time → Combine → base from
     * the outside in. The timer and the breathing therefore act on the attached LEDs as well.
     */
    private ILedOperator decorate(ILedOperator parent, JSONObject su) throws JSONException {
        if(su.has("attach")){
            JSONArray jsonArray = su.getJSONArray("attach");
            List<ILedOperator> combineList = new ArrayList<>();
            JSONObject json;
            ILedOperator ledOperator;
            for(int i = 0; i < jsonArray.length(); i++){
                json = jsonArray.getJSONObject(i);
                // Each attached entry goes through the full generate path, including its region
                // filter and its own decorators; a null result is discarded by the combine
                // decorator.
                ledOperator = generateLedOperator(json);
                combineList.add(ledOperator);
            }
            parent = LedDecorator.LEDCombineDecorator.decorate(parent,
                    combineList.toArray(new ILedOperator[0]));
        }

        if(su.has("work_time")){
            int workTime = su.getInt("work_time");
            parent = LedDecorator.LedTimeDecorator.decorate(parent, workTime);
        }

        if(su.has("breath") && su.getBoolean("breath")){
            parent = LedDecorator.LedBLNDecorator.decorate(parent);
        }

        return parent;
    }

    public void observe(LedCheckedObserver observer){
        if(mLedChecker != null){
            mLedChecker.registerObserver(observer);
        }
    }


    /**
     * Status 1 means on, so calling this twice toggles the LED. indexOf matches the same decorated
     * instance held in the list.
     */
    public void execute(ILedOperator operator) {
        mCurSelectedLedIdx = mLedOperatorList.indexOf(operator);
        if(operator.getStatus() == 1){
            operator.close();
        }else{
            // For mutex types, other LEDs of the same type are closed before this one opens.
            if(MUTEX_LED_TYPE.contains(operator.getType())){
                for(ILedOperator temp : mLedOperatorList){
                    if(operator!=temp && operator.getType().equals(temp.getType())) {
                        temp.close();
                    }
                }
            }
            operator.open();
        }
    }

    public void updateVal(int val) {
        if(mCurSelectedLedIdx != null){
            ILedOperator operator = mLedOperatorList.get(mCurSelectedLedIdx);
            updateVal(operator,val);
        }
    }

    /**
     * Every decorator in the chain is disabled first, so a running breath loop or pending
     * auto-close does not fight the manual value. The value then enters at the top, so combine
     * scaling and notice events still apply.
     */
    public void updateVal(ILedOperator operator, int val){
        ILedOperator temp = operator;
        while(temp instanceof LedDecorator){
            ((LedDecorator) temp).disable();
            temp = ((LedDecorator) temp).mLedOperator;
        }
        if(operator.getStatus() == 0){
            operator.open();
        }
        operator.updateVal(val);
    }


    public int getLedCheckStateForIndex(int index){
        // Returns the remaining check bitmask for that LED; 0 means passed, or that no checker
        // exists or the index is past the end.
        if(mLedChecker != null && mLedChecker.mLedCheckStates.length > index){
            return mLedChecker.mLedCheckStates[index];
        }
        return 0;
    }

    public List<ILedOperator> getLedOperatorList(){
        return mLedOperatorList;
    }

    public List<ILedOperator> getAllCameraFlash(){
        return mCameraFlashList;
    }


    /**
     * Tracks which required operations each LED has still to show. Each slot starts with a bitmask
     * of OPENED, CLOSED and UPDATED bits, and bits are cleared as matching events arrive.
     */
    public static class LedChecker {
        public static final int OPENED = 1;
        public static final int CLOSED = 2;
        public static final int UPDATED = 4;
        public static final int NONE = 0;
        private static ArrayMap<String, Integer> sLedCheckPassMap = new ArrayMap<>();
        static {
            // 5 is OPENED|UPDATED, so flashes and screen brightness must be opened and have a
            // value update; 1 requires only an open.
            sLedCheckPassMap.put("camera_flash",5);
            sLedCheckPassMap.put("camera_led", 1);
            sLedCheckPassMap.put("power_led", 1);
            sLedCheckPassMap.put("screen_brightness",5);
            sLedCheckPassMap.put("aw22_power_led",1);
        }
        private int[] mLedCheckStates;
        /**
         * Held weakly, so the checker does not keep the registering screen alive.
         */
        private WeakReference<LedCheckedObserver> mLedCheckedObserver;
        /**
         * Count of LEDs whose mask is not yet zero; allPass fires when it reaches 0.
         */
        private int mUncheckNum;
        public LedChecker(List<ILedOperator> list){
            init(list);
        }

        public void registerObserver(LedCheckedObserver observer){
            this.mLedCheckedObserver = new WeakReference<>(observer);
        }

        private void init(List<ILedOperator> list) {
            mLedCheckStates = new int[list.size()];
            mUncheckNum = list.size();
            for(int i = 0; i< list.size(); i++){
                ILedOperator operator = list.get(i);
                if(sLedCheckPassMap.containsKey(operator.getType())){
                    mLedCheckStates[i] = sLedCheckPassMap.get(operator.getType());
                } else{
                    // Types missing from the map only need to be opened.
                    mLedCheckStates[i] = OPENED;
                }
            }
        }

        /***
         * return 状态结果
         * */
        protected int checked(int index, int type) {
            if(index < 0 || index >= mLedCheckStates.length){
                return NONE;
            }
            // An LED that has already passed returns early, so repeated events never decrement
            // mUncheckNum twice.
            if(mLedCheckStates[index] == NONE){
                return NONE;
            }
            // 置0，代表所需的操作都测试通过
            if((mLedCheckStates[index] & type) != 0){
                // Clears exactly the bits of type; for example, state 5 with UPDATED (4) gives 5 ^
                // (5 & 4) = 1, and a later OPENED turns 1 into 0.
                mLedCheckStates[index] ^= mLedCheckStates[index] & type;
            }
            if(mLedCheckStates[index] == NONE){
                mUncheckNum = mUncheckNum -1;
                // The comparison is <= rather than == so a count that starts at 0 still triggers.
                if(mUncheckNum <=0) {
                    if (mLedCheckedObserver.get() != null) {
                        mLedCheckedObserver.get().allPass();
                    }
                }
                return NONE;
            }
            return mLedCheckStates[index];
        }
    }

    public interface LedCheckedObserver extends LedDecorator.LedNoticeDecorator.LedDecoratorObserver {
        void allPass();
    }

    /**
     * Inner class so it can reach the helper's checker and list. It is the observer given to every
     * notice decorator, and it feeds each event into LedChecker before relaying it to the
     * registered LedCheckedObserver.
     */
    public class CitLedNoticeDecorator implements LedDecorator.LedNoticeDecorator.LedDecoratorObserver {

        @Override
        public void operateType(int idx, int type) {

            // checked() returns NONE (0) once the LED's mask is empty, which is what marks it as
            // passed here.
            boolean checkState = (mLedChecker.checked(idx, type) <= 0);
            if (checkState) {
                CitLog.d(TAG, "the led name : '" + mLedOperatorList.get(idx).getName() + "' check pass");
            }

            if (mLedChecker.mLedCheckedObserver.get() != null) {
                mLedChecker.mLedCheckedObserver.get().operateType(idx, type);
            }
        }
    }
}
