/*
 * Hands out one shared config object per known key, creating RulesConfig, ProductsConfig or
 * AutoTestConfig on first request and reusing it afterwards.
 */
package com.miui.cit.manager;

import android.text.TextUtils;

import com.miui.cit.xmlconfig.AbXmlConfig;
import com.miui.cit.xmlconfig.AutoTestConfig;
import com.miui.cit.xmlconfig.ProductsConfig;
import com.miui.cit.xmlconfig.RulesConfig;

import java.util.HashMap;
import java.util.Map;

public class XmlConfigMgr extends Manager{
    /**
     * Filled only by getConfig and never cleared, so a created config is reused across all
     * callers.
     */
    private static Map<String, AbXmlConfig> mConfigMap = new HashMap<>();
    public static final String RULES_CONFIG_XML = "rules_config_xml";
    public static final String PRODUCTS_CONFIG_XML = "products_config_xml";
    public static final String AUTO_TEST_XML = "auto_test_xml";

    @Override
    public String description() {
        return XmlConfigMgr.class.getSimpleName();
    }

    /**
     * Returns null for an empty key or for any key other than the three constants, and caches
     * nothing for those keys.
     */
    public static AbXmlConfig getConfig(String mgr){
        if(TextUtils.isEmpty(mgr)){
            return null;
        }

        AbXmlConfig xmlConfig = mConfigMap.get(mgr);
        if(xmlConfig != null){
            return xmlConfig;
        }

        if(RULES_CONFIG_XML.equals(mgr)){
            xmlConfig = new RulesConfig();
            mConfigMap.put(RULES_CONFIG_XML, xmlConfig);
        }else if(PRODUCTS_CONFIG_XML.equals(mgr)){
            xmlConfig = new ProductsConfig();
            mConfigMap.put(PRODUCTS_CONFIG_XML, xmlConfig);
        }else if(AUTO_TEST_XML.equals(mgr)){
            xmlConfig = new AutoTestConfig();
            mConfigMap.put(AUTO_TEST_XML, xmlConfig);
        }

        return xmlConfig;
    }
}
