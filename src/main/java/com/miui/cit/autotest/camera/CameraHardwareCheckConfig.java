/*
 * Plain holder whose functionList starts as an empty list, so codes can be added straight away.
 */
package com.miui.cit.autotest.camera;

import java.util.ArrayList;

/** One camera of the camera hardware check: its role id, name and the functions to check (0 actuator, 1 OIS, 2 aperture, 3 zoom). */
public class CameraHardwareCheckConfig {
    public int cameraId;
    public String cameraName;
    public ArrayList<Integer> functionList = new ArrayList<>();
}
