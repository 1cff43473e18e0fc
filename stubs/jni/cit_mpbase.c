/*
 * Stand-in for the vendor's native base library libcit_mpbase, which com.miui.cit.utils.Calibration
 * loads before its calibration libraries; no registry serves it. The app calls nothing in it, so it
 * holds nothing. The build compiles it into target/native.
 */
