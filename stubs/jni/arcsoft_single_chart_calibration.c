/*
 * Stand-in for the vendor's native calibration library libarcsoft_single_chart_calibration, which
 * com.miui.cit.utils.Calibration loads before libcalibration_jni; no registry serves it. The app
 * calls nothing in it, so it holds nothing. The build compiles it into target/native.
 */
