/*
 * Base class for each test screen. The constructor reflects on the concrete subclass: its
 * @Configuration annotation chooses a config table, and each of its @Value fields is filled from
 * that table, with the annotation's text default parsed to the field's type. onCreate reads the
 * auto-test flag, sets the content and wires the toolbar, summary, test panel and pass/fail
 * buttons. A verdict sets the activity result, records it in the home menu list and, during a fast
 * test, starts the next item. In auto mode each resume hides the buttons, arms a 30-second timeout
 * message and lets the subclass schedule its own verdict; onDestroy clears both handlers.
 */
package com.miui.cit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cit.R;

import com.miui.cit.CitLauncherActivity;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.manager.Value;

import l0.Logger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class CitBaseActivity extends BaseActivity implements PassFailClickListener {
    /**
     * Verdict reported by setTestResult(): true becomes result 1 and false becomes 0.
     */
    public boolean testResult = false;
    /**
     * Set once pass or fail is chosen; onBackPressed reads it to decide whether to report -1.
     */
    public boolean hasClickedBut = false;
    public Handler mHandler;
    public TextView mTestPanelTextView;
    private TextView mSummaryTextView;
    private CommonToolbar mCommonBar;
    private ViewStub mTestPanelStub;
    protected View mLine;
    /**
     * Message codes for mHandler; TIME_OUT_CMD is sent from onResume after 30000 ms in auto mode.
     */
    protected static final int FINISH_TEST_CMD = 1003;
    protected static final int TIME_OUT_CMD = 1004;

    private static final String TAG = CitBaseActivity.class.getSimpleName();

    /**
     * Does nothing when there is no summary view, which is the case before initResources or when
     * initResources returns early.
     */
    public void setSummary(String summary, Typeface typeface) {
        if (mSummaryTextView != null){
            mSummaryTextView.setText(summary);
            mSummaryTextView.setTypeface(typeface);
        }
    }
    public void setSummary(String summary) {
        if (mSummaryTextView != null){
            mSummaryTextView.setText(summary);
        }
    }
    private PassFailButtonView mPassFailBtn;
    /**
     * Read from the "auto_test_flag" extra in onCreate, or changed later through setTestMode.
     */
    private boolean mAutoTestMode = false;
    /** Same as getTestMode(), for the screens that read it as a field. */
    protected boolean mIsAutoTest = false;
    /** Runs the tasks an auto test schedules in postDelayedAutoTask. */
    protected Handler mAutoHandler = new Handler(Looper.getMainLooper());
    /** Ends an auto test with the verdict the screen computed, in its autoTestFinish(). */
    protected Runnable mPassTask = new Runnable() {
        @Override
        public void run() {
            autoTestFinish();
        }
    };
    /**
     * Runs before onCreate and reflects on the runtime subclass. getDeclaredFields sees only
     * fields declared on that class, not inherited ones. With no manager for the type, every field
     * keeps its initial value.
     */
    public CitBaseActivity() {
        Class<? extends CitBaseActivity> clz = this.getClass();
        Configuration configClass = clz.getAnnotation(Configuration.class);
        if(configClass != null){
            ConfigManager configManager = ConfigManager.getManager(configClass.type());
            if(configManager == null){
                Logger.warn("TAG","get the null configManager , type id :" + configClass.type());
                return;
            }
            ConfigTable configTable = configManager.getItemConfig(configClass.value());
            if(configTable == null){
                // A missing item config is replaced by a new table, so each annotated field still
                // goes through the getters below with its def.
                configTable = configManager.newConfigTable();
            }
            for(Field field : clz.getDeclaredFields()){
                Value configFiled = field.getAnnotation(Value.class);
                if(configFiled != null){
                    // Needed so private annotated fields can be written.
                    field.setAccessible(true);
                    Class fieldClass = field.getType();
                    try{
                        if(String.class.isAssignableFrom(fieldClass)){
                            // Each branch parses def for its own type. Only IllegalAccessException
                            // is caught, so a def that cannot be parsed, such as a non-number on
                            // an int field, throws out of the constructor.
                            field.set(this,configTable.getString(configFiled.key(),configFiled.def()));
                        }else if(boolean.class.isAssignableFrom(fieldClass)
                                ||Boolean.class.isAssignableFrom(fieldClass)){
                            field.set(this,configTable.getBoolean(configFiled.key(),Boolean.parseBoolean(configFiled.def())));
                        }else if(int.class.isAssignableFrom(fieldClass)
                                ||Integer.class.isAssignableFrom(fieldClass)){
                            String key = configFiled.key();
                            // Unlike the other getters, getInt takes the default first and the key
                            // second.
                            int configValue = configTable.getInt(Integer.parseInt(configFiled.def()),key);
                            field.set(this, configValue);
                        }else if(long.class.isAssignableFrom(fieldClass)
                                ||Long.class.isAssignableFrom(fieldClass)){
                            field.set(this,configTable.getValue(configFiled.key(),Long.parseLong(configFiled.def()),Long.class).longValue());
                        }else if(float.class.isAssignableFrom(fieldClass)
                                ||Float.class.isAssignableFrom(fieldClass)){
                            field.set(this,configTable.getValue(configFiled.key(),Float.parseFloat(configFiled.def()),Float.class).floatValue());
                        }else if(double.class.isAssignableFrom(fieldClass)
                                ||Double.class.isAssignableFrom(fieldClass)){
                            field.set(this,configTable.getValue(configFiled.key(),Double.parseDouble(configFiled.def()),Double.class).doubleValue());
                        }else if(List.class.isAssignableFrom(fieldClass)){
                            // def is read as a JSON array, so "[1,2]" becomes a default list of
                            // two Integers. An empty def or invalid JSON leaves the default null.
                            List defList = null;
                            if(!TextUtils.isEmpty(configFiled.def())){
                                try{
                                    JSONArray tempJSONArray = new JSONArray(configFiled.def());
                                    defList = new ArrayList();
                                    for(int i =0;i< tempJSONArray.length();i++){
                                        defList.add(tempJSONArray.get(i));
                                    }
                                }catch (JSONException e){
                                    defList = null;
                                }
                            }
                            field.set(this,configTable.getList(configFiled.key(),defList,Object.class));
                        }else if(fieldClass.isArray()){
                            List defList = null;
                            if(!TextUtils.isEmpty(configFiled.def())){
                                try{
                                    JSONArray tempJSONArray = new JSONArray(configFiled.def());
                                    defList = new ArrayList();
                                    for(int i =0;i< tempJSONArray.length();i++){
                                        defList.add(tempJSONArray.get(i));
                                    }
                                }catch (JSONException e){
                                    defList = null;
                                }
                            }
                            // The array branch builds its default in the same way as the list
                            // branch, then converts the list below.
                            List arrayValue = configTable.getList(configFiled.key(),defList,Object.class);
                            // Copied into a new array of the field's component type; an element of
                            // a different type causes an ArrayStoreException at runtime. No list
                            // sets the field to null.
                            field.set(this,arrayValue == null ? null : arrayValue.toArray((Object[])Array.newInstance(fieldClass.getComponentType(),arrayValue.size())));
                        }else{
                            // Fields of any other type are logged and keep their initial value.
                            Logger.warn("ConfigAutoWired", "unsupport field type ：" + fieldClass);
                        }
                    }catch (IllegalAccessException e){
                    }
                }
            }
        }
    }

    /**
     * Default auto verdict: finishes without setting or recording a result. Screens that override
     * it set their own verdict.
     */
    protected void autoTestFinish() {
        Logger.info(TAG, "** autoTestFinish **");
        finish();
    }

    /**
     * Reports code 2 with the item's name in the "itemName" extra, records it, and then closes the
     * screen.
     */
    public void autoTestNotAvailable(String className) {
        Intent in = new Intent();
        in.putExtra("itemName", className);
        setResult(2, in);
        recordResult(2);
        finish();
    }

    /**
     * Reports -1, the same code onBackPressed sets, and records it under this class name.
     */
    public void autoTestTimeOut() {
        Logger.info(TAG, "** autoTestTimeOut **");
        Intent in = new Intent();
        in.putExtra("itemName", this.getClassName());
        setResult(-1, in);
        recordResult(-1);
        finish();
    }

    /**
     * Only this default layout makes initResources wire the toolbar, summary and buttons.
     */
    public int getContentView() {
        return R.layout.cit_basic_view;
    }

    /**
     * Layout put into the test_panel stub; only this default also fills mTestPanelTextView.
     */
    protected int getSubContentView() {
        return  R.layout.common_cit_layout;
    }
    /**
     * null, the default, leaves the summary view's text as the layout has it.
     */
    protected String getSummary(Context appContext) {
        return null;
    }

    public boolean getTestMode() {
        return mAutoTestMode;
    }

    public boolean isAutoTest() {
        return getTestMode();
    }

    /**
     * Returns the value of the home item's filter with this key (extra "filter"), or null.
     */
    public String getFilterValue(String key) {
        // The first filter whose key equals this key wins; TextUtils.equals also matches two
        // nulls.
        ArrayList<HomeMenuItem.Filter> filters =
                getIntent().getParcelableArrayListExtra(HomeMenuListManager.FILTER_EXTRA);
        if (filters != null) {
            for (HomeMenuItem.Filter filter : filters) {
                if (TextUtils.equals(key, filter.filterKey)) {
                    return filter.filterValue;
                }
            }
        }
        return null;
    }

    /**
     * In auto mode a screen schedules its own verdict here (for instance mPassTask on
     * mAutoHandler); by default nothing is scheduled and the timeout decides.
     */
    protected void postDelayedAutoTask() {
    }

    public void pass() {
        onClickPass();
    }

    public void fail() {
        onClickFail();
    }

    /**
     * Flags are set before setTestResult so the recorded result is 1, and the screen then closes.
     */
    protected boolean onClickPass() {
        hasClickedBut = true;
        testResult = true;
        setTestResult();
        finish();
        return true;
    }

    protected boolean onClickFail() {
        hasClickedBut = true;
        testResult = false;
        setTestResult();
        finish();
        return true;
    }

    protected void initResources() {
        // A view supplied through setView or a different layout skips all wiring, so mCommonBar,
        // mSummaryTextView and mPassFailBtn stay null; the null checks in the setters cover this.
        if (mContentView != null || getContentView() != R.layout.cit_basic_view) {
            return;
        }
        mCommonBar = (CommonToolbar) findViewById(R.id.toolbar);
        mCommonBar.setLeftText(getDescription());
        mCommonBar.setOptionMenuVisible(false);
        mCommonBar.setNavigationViewClickable(false);
        mLine = findViewById(R.id.common_view_line);
        mSummaryTextView = (TextView) findViewById(R.id.summary_tv);
        mTestPanelStub = (ViewStub) findViewById(R.id.test_panel);
        mTestPanelStub.setLayoutResource(getSubContentView());
        if(getSubContentView() == R.layout.common_cit_layout) {
            // A ViewStub can be inflated only once; the inflated layout replaces it in the
            // hierarchy.
            mTestPanelTextView = (TextView) mTestPanelStub.inflate().findViewById(R.id.common_test_text);
        }else {
            mTestPanelTextView = null;
            mTestPanelStub.inflate();
        }
        if (!TextUtils.isEmpty(getSummary(this))){
            mSummaryTextView.setText(getSummary(this));
        }
        mPassFailBtn = (PassFailButtonView) findViewById(R.id.pass_fail_btns);
        mPassFailBtn.setOnPassFailClickListener(this);
    }


    /**
     * Without a prior pass or fail, sets result -1 for the caller, but unlike the verdict paths it
     * does not record it in the home menu list.
     */
    public void onBackPressed() {
        Logger.info(TAG, "** click onBackPressed **");
        if (!hasClickedBut) {
            Intent intent1 = new Intent();
            setResult(-1, intent1);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A launch with no extras at all runs in manual mode.
        if (bundle != null) {
            mAutoTestMode = bundle.getBoolean("auto_test_flag", false);
            mIsAutoTest = mAutoTestMode;
            Logger.verbose(TAG, " ** onCreate,get mAutoTestMode : " + mAutoTestMode);
        } else {
            Logger.verbose(TAG, " onCreate,get normal test mode *");
        }
        // A subclass has to call setView before this onCreate runs for its own view to be used.
        if (mContentView != null) {
            setContentView(mContentView);
        } else {
            setContentView(getContentView());
        }
        // Built after the content is set and before initResources; onResume in auto mode sends its
        // timeout through it.
        mHandler = new f0.ActivityHandler(this, 7);
        initResources();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "** onDestroy **");
        // Removes the pending timeout and delayed auto tasks, so none of them runs after the
        // screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mAutoHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onFailClickListener() {
        Logger.info(TAG, "click fail button:"+getClassName());
        onClickFail();
    }

    @Override
    public void onPassClickListener() {
        Logger.info(TAG, "click pass button:"+getClassName());
        onClickPass();
    }

    protected void onResume() {
        super.onResume();
        // Each resume in auto mode sends another timeout message and calls postDelayedAutoTask
        // again.
        if (mAutoTestMode) {
            setScreenOnWhenLocked();
            setPassFailBtnVisiblity(false);
            mHandler.sendEmptyMessageDelayed(TIME_OUT_CMD, 30000);
            postDelayedAutoTask();
        }
    }

    /**
     * set the failed button is enable
     */
    public void setFailButtonEnable(boolean enable) {
        if (mPassFailBtn != null) {
            mPassFailBtn.setFailBtnEnable(enable);
        }
    }

    /**
     * set the fail button visibility
     */
    public void setFailButtonVisibility(boolean visiable) {
        if (mPassFailBtn != null) {
            mPassFailBtn.setFailBtnVisiblity(visiable);
        }
    }

    /**
     * set the fail button text by resources id
     */
    public void setFailText(int resId) {
        if (mPassFailBtn != null) {
            mPassFailBtn.setFailBtnText(resId);
        }
    }

    /**
     * set the passButton is enable
     */
    public void setPassButtonEnable(boolean enable) {
        if (mPassFailBtn != null) {
            mPassFailBtn.setPassBtnEnable(enable);
        }
    }

    /**
     * <p>
     * set the pass button visibility
     * </p>
     */
    public void setPassButtonVisibility(boolean visiable) {
        if (mPassFailBtn != null) {
            mPassFailBtn.setPassBtnVisiblity(visiable);
        }
    }

    //set default visibility  for pass/fail button
    public void setPassFailBtnVisiblity(boolean flag) {
        if (flag) {
            mPassFailBtn.setVisibility(View.VISIBLE);
        } else {
            mPassFailBtn.setVisibility(View.GONE);
        }
    }

    /**
     * set the pass button text by resources id
     */
    public void setPassText(int resId) {
        if (mPassFailBtn != null) {
            mPassFailBtn.setPassBtnText(resId);
        }
    }

    /**
     * set the summary textView visibility
     * @param visibility true for View.VISIBLE, false for View.GONE
     */
    public void setSummaryTvVisibility(boolean visibility) {
        if(mSummaryTextView == null) return;
        if (visibility) {
            mSummaryTextView.setVisibility(View.VISIBLE);
        } else {
            mSummaryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * set test mode, auto or not auto
     */
    public void setTestMode(boolean flag) {
        // Keeps the field copy for subclasses equal to the flag getTestMode returns.
        mAutoTestMode = flag;
        mIsAutoTest = flag;
    }

    public void setTestResult() {
        // Maps testResult to 1 or 0 and goes through the recording path.
        setTestResult(testResult ? 1 : 0, new Intent());
    }

    /**
     * For a screen that ends itself: sets its result and records it as the buttons do, so a fast
     * run, whose starter has finished and hears no result, goes on.
     */
    public void setTestResult(int result, Intent intent) {
        this.setResult(result, intent);
        recordResult(result);
    }

    /**
     * The home menu shows the verdict when the screen returns to it, and a fast test goes on to
     * the next item.
     */
    private void recordResult(int result) {
        // Only the class name and result are filled in before the menu list is updated.
        HomeMenuItem item = new HomeMenuItem();
        // The row names the class it started, whatever name the screen gives itself.
        item.className = getClass().getName();
        item.result = result;
        HomeMenuListManager manager = HomeMenuListManager.getInstance();
        manager.updateMenuList(item);
        // Static flag on the launcher; when set, the manager is asked to start the item after this
        // class.
        if (CitLauncherActivity.mIsFastTest) {
            manager.executeNextTest(this, item.className);
        }
    }

    /**
     * View used in place of the layout id when set through setView before onCreate.
     */
    private View mContentView = null;

    public void setView(View view) {
        mContentView = view;
    }

    public void updatePassFailBtnsLocation(int btmMargin) {
        // Requires the buttons' parent to be a RelativeLayout. The new margin adds btmMargin to
        // the current bottom edge: bottom 1800 plus 40 gives 1840.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPassFailBtn
                .getLayoutParams();
        params.bottomMargin = mPassFailBtn.getBottom() + btmMargin;
        mPassFailBtn.setLayoutParams(params);
    }
}
