/*
 * Builds the list of CIT tool screens that suit the current device and opens the one the user
 * taps. onCreate runs compateHandler once; it walks the fixed TOOLS_ITEM order, drops entries
 * whose hardware, build type or product does not fit, and fills mToolList with a title and class
 * name for each remaining tool. onResume binds that list to the HomeListView. A tap loads the
 * stored class name by reflection and either starts it as an activity, with special routes for
 * audio and camera calibration, or runs it as an IProxy. mPosition is shared by pause, resume and
 * click to keep the scroll row.
 */
package com.miui.cit.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.audio.CitAudioCaliSelfTestActivity;
import com.miui.cit.audio.CitAudioSpkCalTfaActivity;
import com.miui.cit.compate.IProxy;
import com.miui.cit.connect.CitBluetoothToolActivity;
import com.miui.cit.connect.CitNfcToolActivity;
import com.miui.cit.connect.CitResetSEActivity;
import com.miui.cit.connect.CitWifiSnifferToolActivity;
import com.miui.cit.connect.CitWifiToolActivity;
import com.miui.cit.db.CitSetting;
import com.miui.cit.hardware.CitCaliPopCameraMotor;
import com.miui.cit.hardware.CitFpFodCalibrationActivity;
import com.miui.cit.home.HomeListView;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.auxiliary.CitPointerLocationCheck;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.modem.CitModemToolActivity;
import com.miui.cit.sensor.CitAccelermeterSensorCheckActivity;
import com.miui.cit.sensor.CitGyroscopeSensorCheckActivity;
import com.miui.cit.sensor.CitOdmSarSensorTestActivity;
import com.miui.cit.sensor.CitProximitySensorCheckActivity;
import com.miui.cit.sensor.CitProximitySensorCompateActivity;
import com.miui.cit.sensor.CitProximitySensorUsCheckActivity;
import com.miui.cit.sensor.CitSarAuthenticaTestActivity;
import com.miui.cit.sensor.CitSarSensorTestActivity;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CommonToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CitToolListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = CitToolListActivity.class.getSimpleName();
    private CommonToolbar mCommBar;
    private HomeListView mToolsListView;
    /**
     * Filled once by compateHandler; onItemClick indexes it by list position, so its order must
     * stay the order that refreshList gave the view.
     */
    private List<HomeMenuItem> mToolList = new ArrayList<HomeMenuItem>();
    /**
     * Row restored by refreshList; written by onPause and by onItemClick.
     */
    private int mPosition;
    /**
     * Product name fragments matched by substring in checkCameraCalProducts, so any product name
     * that merely contains one of these also qualifies.
     */
    private List cameraCalProductList = Arrays.asList("grus","pyxis","raphael","davinci","vela","picasso","phoenix","umi","lmi","monet","vangogh","toco","apollo","gauguin","karna","surya");
    /**
     * Devices on which the ODM SAR test takes the place of the standard SAR test.
     */
    private List odmProductList = Arrays.asList("karna","surya");
    /**
     * Mutable copy of sCitToolsArray, so compateHandler can swap the SAR entry without changing
     * the static array; its order is the menu order.
     */
    private List<TOOLS_ITEM> sCitToolsList = new ArrayList<>( Arrays.asList(sCitToolsArray));
    /**
     * ODM camera app and its calibration activity, tried only when the cameratools package is not
     * installed.
     */
    private static final String CAMERA_TOOLS_ODM_PACKAGE_NAME = "com.longcheertel.cit";
    private static final String CAMERA_TOOLS_ODM_CALIBRATION = "com.longcheertel.cameraTest.CameraTestActivity";
    /**
     * Package whose presence is checked, and the intent action started when it is present.
     */
    private static final String CAMERA_TOOLS_PACKAGE_NAME = "com.xiaomi.cameratools";
    private static final String CAMERA_TOOLS_CALIBRATION = "com.xiaomi.cameratools.calibration";
    
    /**
     * Default menu order; compateHandler only filters it, except that the ODM SAR entry is
     * appended at the end on ODM products.
     */
    private static final TOOLS_ITEM[] sCitToolsArray ={
        TOOLS_ITEM.GET_LOG, 
        TOOLS_ITEM.NFC_TOOLS,
        TOOLS_ITEM.SE_RESET_TOOLS ,        
        TOOLS_ITEM.BLUE_TOOLS, 
        TOOLS_ITEM.WIFI_TOOLS, 
        TOOLS_ITEM.WIFI_SNIFFER ,
        TOOLS_ITEM.MODEM_TOOLS,
        TOOLS_ITEM.ACC_CALIBRATION_TOOLS,
        TOOLS_ITEM.GRYO_CALIBRATION_TOOLS,
        TOOLS_ITEM.POINTER_LOCATION_TOOLS,
        TOOLS_ITEM.AUDIO_CAL_TOOLS,
        TOOLS_ITEM.PROXIMITY_CALIBRATION_TOOLS,
        TOOLS_ITEM.SAR_SENSOR_TEST_TOOLS,
        TOOLS_ITEM.FP_FOD_CALIBRATION_TOOL,
        TOOLS_ITEM.SAR_AUTHENTICA_TEST_TOOLS,
        TOOLS_ITEM.CAMERA_CALIBRATION_TOOLS,
        TOOLS_ITEM.CAMERA_MOTOR_CALIBRATION_TOOLS,
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_tools_activity);
        mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
        mCommBar.setOptionMenuVisible(false);
        mCommBar.setLeftText(R.string.cit_tool);
        mCommBar.setNavigationViewClickable(false);
        mToolsListView = (HomeListView) findViewById(R.id.tools_list);
        // Starts at the top; onResume runs after this and applies it through refreshList.
        mPosition = 0;
        // Runs once per activity instance, so mToolList is filled a single time and onResume only
        // binds it again.
        compateHandler();
    }

    /**
     * Appends to mToolList each tool that passes every device check, in sCitToolsList order; any
     * failed check skips that tool with continue.
     */
    private void compateHandler() {
       if(sCitToolsList != null) {
            // Resource id of the NFC title; the NFC entry is recognised by its title id rather
            // than by its class name.
            final int NFC_ID = new Integer(R.string.cit_tool_nfc);
            // Build.DEVICE in lower case, used for the ODM and ultrasound proximity checks, while
            // the later checks use SystemProperty.getProductName() instead.
            final  String product = android.os.Build.DEVICE.toLowerCase();
            final List<String> ultrasoundProximityArray = Arrays.asList(CitProximitySensorCompateActivity.ULTRASOUND_PROXIMITY_ARRAY);

            // Must run before the loop; removing SAR_SENSOR_TEST_TOOLS and appending the ODM entry
            // moves the SAR test to the end of the menu, after the camera motor tool.
            if(CitUtils.checkProductInList(product,odmProductList)){
                sCitToolsList.remove(TOOLS_ITEM.SAR_SENSOR_TEST_TOOLS);
                sCitToolsList.add(TOOLS_ITEM.ODM_SAR_SENSOR_TEST_TOOLS);
            }
           for(TOOLS_ITEM tool:sCitToolsList) {
               int title = tool.title;
               String className = tool.className;                     
               CitLog.i(TAG, "tool className :" + className);
               
               // Hides NFC without NFC support, SE reset unless NFC is supported and the build is
               // a factory build, the sniffer without sniffer support, and the standard proximity
               // check on devices listed as ultrasound proximity devices.
               if((!CitUtils.isSupportNfc(CitToolListActivity.this) && tool.title == NFC_ID) 
               || ( (!CitUtils.isSupportNfc(CitToolListActivity.this) || !CitUtils.isFactoryBuild()) && CitResetSEActivity.class.getName().equals(className)) 
               || (!CitUtils.isSupportSniffer() && CitWifiSnifferToolActivity.class.getName().equals(className)) 
               || (CitProximitySensorCheckActivity.class.getName().equals(className) && ultrasoundProximityArray.contains(product)) ) {
                    // hide tools the device does not support
                   continue;
               }
               // show the SAR sensor test only if the SAR sensor exists
               if(CitSarSensorTestActivity.class.getName().equals(className) || CitOdmSarSensorTestActivity.class.getName().equals(className)){
                    SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    // A stored id of -1 falls back to a fixed sensor type; if SensorManager has no
                    // default sensor of that type, the SAR test entry is left out.
                    int tmpSarId = CitSetting.get().getSarSensorID1();
                    if (tmpSarId == -1) {
                        tmpSarId = 33171015;
                     }
                    Sensor sarSensor = sensorManager.getDefaultSensor(tmpSarId);
                    if(sarSensor == null  ) {
                        continue;
                    }
               }  
                 // camera calibration only on MIUI builds of the listed products
               if(CitF2CameraCalibrationCheckActivity.class.getName().equals(className) && 
                   (!CompateMgr.getCompate("compate_type").isMiui() || !checkCameraCalProducts())
                ) {
                    continue;
                }
               // The FOD calibration activity decides through its own isNeeded whether the entry
               // appears.
               if(CitFpFodCalibrationActivity.class.getName().equals(className) && !CitFpFodCalibrationActivity.isNeeded()) {
                    continue;
               }
               // The audio calibration entry is hidden when the product name equals "jason"
               // exactly.
               if(CitAudioCaliSelfTestActivity.class.getName().equals(className) && "jason".equals(SystemProperty.getProductName())) {
                    continue;
               }
               // Same SAR sensor lookup as above, here deciding whether the SAR authentication
               // test appears.
               if(CitSarAuthenticaTestActivity.class.getName().equals(className)){
                   SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                   int tmpSarId = CitSetting.get().getSarSensorID1();
                   if (tmpSarId == -1) {
                       tmpSarId = 33171015;
                    }
                   Sensor sarSensor = sensorManager.getDefaultSensor(tmpSarId);
                   if(sarSensor == null  ) {
                       continue;
                   }
              } 
               if(CitCaliPopCameraMotor.class.getName().equals(className)){
                   // Case-insensitive substring match, so only products whose name contains "lmi"
                   // keep the motor calibration entry; any other product is logged and skipped.
                   if(!SystemProperty.getProductName().toLowerCase().contains("lmi")){
                       CitLog.i(TAG,"product name :"+SystemProperty.getProductName());
                       continue;
                   }
              } 
               
               // getString resolves the title resource once here, so the menu text is fixed when
               // the list is built.
               HomeMenuItem item = new HomeMenuItem();
               item.title = getString(title);
               item.className = className;
               mToolList.add(item);
           }
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the list and listener again and restores the saved scroll row each time the screen
        // comes back.
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the first visible row; this runs after a tap has started a tool, so it replaces
        // the tapped position stored by onItemClick.
        mPosition = mToolsListView.getFirstVisiblePosition();
    }
    
    private void refreshList() {
        mToolsListView.setMenuList(mToolList);
        mToolsListView.setOnItemClickListener(this);
        mToolsListView.setSelection(mPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPosition = position;
        // Ignores taps when the list is empty or the position is past its end.
        if (CitUtils.isEmptyList(mToolList) || mToolList.size() <= position) return;
        HomeMenuItem item = mToolList.get(position);
        try {
            // The class is loaded and instantiated only to test its type; a missing class or a
            // constructor that cannot be called throws into the catch below, and the tap does
            // nothing beyond a stack trace.
            Class clazz = Class.forName(item.className);
            Object obj = clazz.newInstance();
            if(obj instanceof Activity){
                CitLog.i(TAG, "(Run) into :" + item.className);
                // On products whose name contains "sagit", the audio calibration entry opens
                // CitAudioSpkCalTfaActivity instead of its own class.
                if(item.className.equals(CitAudioCaliSelfTestActivity.class.getName()) && SystemProperty.getProductName().contains("sagit")){
                    CitLog.i(TAG, "onItemClick: sagit test CitAudioSpkCalTfaActivity");
                    Intent intent = new Intent(this,  CitAudioSpkCalTfaActivity.class);
                    startActivity(intent);
                }else if(item.className.equals(CitF2CameraCalibrationCheckActivity.class.getName())) {
                    CitLog.i(TAG, " **** will call com.xiaomi.cameratools ***");
                    // Prefers the cameratools app through its action; otherwise falls back to the
                    // ODM app's activity with the extra action=postsalecal; if neither is
                    // installed nothing starts.
                    if(!isAppInstalled(CitToolListActivity.this,CAMERA_TOOLS_PACKAGE_NAME)){
                        //if ODM  has their camera cit app to test
                        if(isAppInstalled(CitToolListActivity.this,CAMERA_TOOLS_ODM_PACKAGE_NAME)){
                            Intent intent = new Intent();    
                            ComponentName cn=new ComponentName(CAMERA_TOOLS_ODM_PACKAGE_NAME, CAMERA_TOOLS_ODM_CALIBRATION);
                            intent.putExtra("action", "postsalecal");  
                            intent.setComponent(cn);    
                            startActivity(intent);   
                            
                        }
                    } else {
                        Intent intent = new Intent(CAMERA_TOOLS_CALIBRATION);  
                        startActivity(intent);
                    }
                }else{
                    // Every other activity is started explicitly by its class.
                    Intent intent = new Intent(this, clazz);
                    startActivity(intent);
                }
            }else if(obj instanceof IProxy){
                IProxy proxy = (IProxy)obj;
                proxy.execute(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 

    @Override
    public String getClassName(){
        return CitToolListActivity.class.getName();
    }

    @Override
    public String description() {
        return CitToolListActivity.class.getName();
    }


    /**
     * Each constant pairs a title string resource with the fully qualified class name that
     * onItemClick loads; compateHandler compares these names with the tool classes to decide what
     * is shown.
     */
    public enum TOOLS_ITEM {
        GET_LOG(R.string.cit_tool_log, CitLogToolActivity.class.getName()),
        NFC_TOOLS(R.string.cit_tool_nfc, CitNfcToolActivity.class.getName()),
        SE_RESET_TOOLS(R.string.cit_reset_se, CitResetSEActivity.class.getName()),
        BLUE_TOOLS(R.string.cit_tool_bluetooth, CitBluetoothToolActivity.class.getName()),
        WIFI_TOOLS(R.string.cit_tool_wifi,CitWifiToolActivity.class.getName()),
        WIFI_SNIFFER(R.string.cit_tool_wifi_sniffer,CitWifiSnifferToolActivity.class.getName()),
        MODEM_TOOLS(R.string.cit_tool_modem, CitModemToolActivity.class.getName()),
        ACC_CALIBRATION_TOOLS(R.string.cit_tool_cal_accelerometer, CitAccelermeterSensorCheckActivity.class.getName()),
        GRYO_CALIBRATION_TOOLS(R.string.cit_tool_cal_gyroscope, CitGyroscopeSensorCheckActivity.class.getName()),
        POINTER_LOCATION_TOOLS(R.string.cit_pointer_location_title, CitPointerLocationCheck.class.getName()),
        AUDIO_CAL_TOOLS(R.string.cit_audio_cali_summary, CitAudioCaliSelfTestActivity.class.getName()),
        PROXIMITY_CALIBRATION_TOOLS(R.string.cit_proximity_sensor_check_title, CitProximitySensorCheckActivity.class.getName()),
        ULTRASOUND_PROXIMITY_TEST_TOOLS(R.string.cit_proximity_sensor_check_title, CitProximitySensorUsCheckActivity.class.getName()),
        SAR_SENSOR_TEST_TOOLS(R.string.sar_sensor_test_description, CitSarSensorTestActivity.class.getName()),
        ODM_SAR_SENSOR_TEST_TOOLS(R.string.sar_sensor_test_description, CitOdmSarSensorTestActivity.class.getName()),
        FP_FOD_CALIBRATION_TOOL(R.string.fp_fod_calibration, CitFpFodCalibrationActivity.class.getName()),
        SAR_AUTHENTICA_TEST_TOOLS(R.string.sar_authentation_test_title, CitSarAuthenticaTestActivity.class.getName()),
        CAMERA_CALIBRATION_TOOLS(R.string.cit_f2_cali_title,CitF2CameraCalibrationCheckActivity.class.getName()),
        CAMERA_MOTOR_CALIBRATION_TOOLS(R.string.motor_calibration,CitCaliPopCameraMotor.class.getName());
        
        private TOOLS_ITEM(int title,String className) {
            this.title = title;
            this.className = className;
        }
        int title;
        String className;
    }

    /**
     * True when SystemProperty.getProductName() contains any listed fragment; for example a name
     * containing "umi" matches at the eighth entry and the loop stops there. Unlike the lmi check,
     * this match is case-sensitive.
     */
    private boolean checkCameraCalProducts() {
        String prduct =SystemProperty.getProductName();
        int  len=cameraCalProductList.size();
        boolean  res = false;
        String tmp = null;

        for(int i=0;i<len;i++)
        {
            tmp = (String)cameraCalProductList.get(i);
            if(prduct.contains(tmp))
            {
                res = true;
                break;
            }
        }
        return res;
    }
     /**
      * Scans every installed package, fetched with flags 0, for an exact name match, stops at the
      * first hit, and logs the result either way.
      */
     private boolean isAppInstalled(Context context, String packagename) {  
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> mPackageInfo = pm.getInstalledPackages(0);
            boolean res=false;
            if (mPackageInfo != null) {
                for (int i = 0; i < mPackageInfo.size(); i++) {
                    String tempName = mPackageInfo.get(i).packageName;
                    if (tempName!=null&&tempName.equals(packagename)) {
                        CitLog.i(TAG,"Package["+packagename+"]:is installed.");
                        res = true;
                        break;
                    }
                }
            }
            if(!res)
            {
                CitLog.i(TAG,"Package["+packagename+"]:is not installed.");
            }
           return res;     
       }
}
