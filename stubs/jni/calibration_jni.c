/*
 * Stand-in for the vendor's native dual-camera calibration library libcalibration_jni, the native
 * side of com.miui.cit.utils.Calibration, which no registry serves. It holds no algorithm: it makes
 * no handle, gives each calibration element its default, and calibration and verification report
 * failure without filling any buffer. The build compiles it into target/native.
 */
#include <jni.h>

#define FAILED (-1)

JNIEXPORT jlong JNICALL Java_com_miui_cit_utils_Calibration_nativeCalInit(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_miui_cit_utils_Calibration_nativeCalUnInit(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT jdouble JNICALL Java_com_miui_cit_utils_Calibration_nativeGetCalDataElement(JNIEnv *env, jobject self,
        jlong handle, jint type, jdouble element) {
    return element;
}

JNIEXPORT jint JNICALL Java_com_miui_cit_utils_Calibration_nativeCalProcess(JNIEnv *env, jobject self, jlong handle,
        jbyteArray left, jint leftWidth, jint leftHeight, jint leftPitch, jbyteArray right, jint rightWidth,
        jint rightHeight, jint rightPitch, jbyteArray oriCalData, jbyteArray calData) {
    return FAILED;
}

JNIEXPORT jint JNICALL Java_com_miui_cit_utils_Calibration_nativeVerProcess(JNIEnv *env, jobject self, jlong handle,
        jbyteArray left, jint leftWidth, jint leftHeight, jint leftPitch, jbyteArray right, jint rightWidth,
        jint rightHeight, jint rightPitch, jbyteArray calData, jdoubleArray result) {
    return FAILED;
}
