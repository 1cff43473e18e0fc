/*
 * Builds the list of supported microphone positions from the ro.audio.mic.config property.
 */
package com.miui.cit.compate;

import android.text.TextUtils;

import com.miui.cit.utils.SystemProperty;

import java.util.ArrayList;
import java.util.List;

public class SoftCompate extends CompateType {

    /**
     * Splits the property on "-". Each token is checked for main, back, top and front in that
     * order, and the first keyword it contains decides how many leading characters are kept. So
     * "main-back-top" yields [main, back, top]. Empty tokens and tokens with no keyword are
     * dropped, and a missing property gives an empty list.
     */
    public List<String>getSupportMicList(){
        List<String> list = new ArrayList<String>();
        String value = SystemProperty.getProperty("ro.audio.mic.config");
        if(TextUtils.isEmpty(value)){
            return list;
        }

        String[] values = value.split("-");
        for(String v:values){
            if(!TextUtils.isEmpty(v)){
                if(v.contains("main")){
                    list.add(v.substring(0,"main".length()));
                }else if(v.contains("back")){
                    list.add(v.substring(0,"back".length()));
                }else if(v.contains("top")){
                    list.add(v.substring(0,"top".length()));
                }else if(v.contains("front")){
                    list.add(v.substring(0,"front".length()));
                }
            }
        }
        return list;
    }

    @Override
    public String description() {
        return SoftCompate.class.getName();
    }
}
