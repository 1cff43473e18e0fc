/*
 * Camera2-based test screen whose description is null.
 */
package com.miui.cit.camera;

public class CitBackCamera2Activity extends CitBaseCamer2Activity {
    @Override
    public String description() {
        return null;
    }


}
