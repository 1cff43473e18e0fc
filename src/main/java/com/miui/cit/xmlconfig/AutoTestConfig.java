/*
 * Loads the auto-test item list from its XML resource through AutoTestParse at construction, keeps
 * it for callers, and can log each item's name, class and request code.
 */
package com.miui.cit.xmlconfig;

import android.util.Log;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.xmlconfig.model.AutoTestItem;
import com.miui.cit.xmlconfig.parse.AutoTestParse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AutoTestConfig extends AbXmlConfig {

    private static final String TAG = AutoTestConfig.class.getSimpleName();

    private List<AutoTestItem> mTestList;

    @Override
    protected int getXmlName() {
        return R.xml.auto_test_itme;
    }

    @Override
    protected void parseXml(XmlPullParser xmlPullParser) {
        // AutoTestParse never returns null, and a parse failure leaves only the items read up to
        // that point.
        mTestList = new AutoTestParse().parse(xmlPullParser);
    }

    @Override
    public String description() {
        return AutoTestConfig.class.getSimpleName();
    }


    @Override
    public void toStringXml() {

        // When the list is empty or absent, this logs once and stops.
        if (CitUtils.isEmptyList(mTestList)) {
            CitLog.i(TAG,"(Run) auto test list is null!!!!");
            return;
        }
        for (AutoTestItem item : mTestList) {
            Log.d(TAG, "item_name-->" + item.name + ",,,,,item_class:" + item.className + ",,,,request_code:" + item.requestCode);
        }
    }

    /**
     * Returns the parser's list itself, not a copy.
     */
    public List<AutoTestItem> getAutoTestList() {
        return mTestList;
    }

}
