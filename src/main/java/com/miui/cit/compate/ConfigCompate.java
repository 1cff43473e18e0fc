/*
 * Loads the rules config from XmlConfigMgr under "rules_config_xml" when constructed. getAudioList
 * then reads from that stored object.
 */
package com.miui.cit.compate;

import com.miui.cit.manager.XmlConfigMgr;
import com.miui.cit.xmlconfig.RulesConfig;
import com.miui.cit.xmlconfig.model.AudioRuleItem;

import java.util.List;

public class ConfigCompate extends CompateType {
    private RulesConfig mRuleConfig;
    
    public ConfigCompate() {
        super();
        mRuleConfig = (RulesConfig)XmlConfigMgr.getConfig("rules_config_xml");
    }

    public List<AudioRuleItem> getAudioList(){
        return mRuleConfig.getAudioList();
    }

    @Override
    public String description() {
        return ConfigCompate.class.getName();
    }
}
