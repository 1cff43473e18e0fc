/*
 * Integer result codes for automatic tests: -1 is the only negative one, and the others run from 1
 * to 5.
 */
package com.miui.cit.constants;

public class AutoConstants {
    public final static int AUTO_RES_SUCESS = 1;
    public final static int AUTO_RES_NOTAVAILABLE = 2;
    public final static int AUTO_RES_NOTEST = 3;
    public final static int AUTO_RES_NONE = 4;
    public final static int AUTO_RES_INVALID = 5;
    public final static int AUTO_RES_FAIL = -1;
}
