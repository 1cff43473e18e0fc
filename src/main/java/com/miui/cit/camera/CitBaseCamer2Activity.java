/*
 * CitBaseActivity subclass whose only members are two identity methods, both returning null.
 */
package com.miui.cit.camera;

import com.miui.cit.view.CitBaseActivity;

public class CitBaseCamer2Activity extends CitBaseActivity{

    @Override
    public String getClassName() {
        return null;
    }

    @Override
    public String description() {
        return null;
    }

}
