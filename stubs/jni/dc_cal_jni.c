/*
 * Stand-in for the vendor's native library libdc_cal_jni, the native side of
 * com.miui.cit.utils.AlgorithmWrapper, which no registry serves. It holds no algorithm: adding the
 * CRC reports failure and writes no file. The build compiles it into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_miui_cit_utils_AlgorithmWrapper_nativeAddCrc(JNIEnv *env, jobject self) {
    return -1;
}
