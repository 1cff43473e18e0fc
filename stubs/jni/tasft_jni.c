/*
 * Stand-in for the maker's native speaker-calibration library libtasft_jni, the native side of
 * com.miui.cit.audio.CitAudioSpkrCalActivity, which no registry serves. It holds no calibration
 * algorithm: calibrate and verify do nothing, and save reports that no calibration was saved, so the
 * screen ends in its own non-success message. The build compiles it into target/native.
 */
#include <jni.h>

#define NOT_DONE (-1)

JNIEXPORT jint JNICALL Java_com_miui_cit_audio_CitAudioSpkrCalActivity_nativeCreate(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_miui_cit_audio_CitAudioSpkrCalActivity_nativeCalibrate(JNIEnv *env, jobject self) {
    return NOT_DONE;
}

JNIEXPORT jint JNICALL Java_com_miui_cit_audio_CitAudioSpkrCalActivity_nativeVerify(JNIEnv *env, jobject self) {
    return NOT_DONE;
}

JNIEXPORT jint JNICALL Java_com_miui_cit_audio_CitAudioSpkrCalActivity_nativeSave(JNIEnv *env, jobject self) {
    return NOT_DONE;
}

JNIEXPORT void JNICALL Java_com_miui_cit_audio_CitAudioSpkrCalActivity_nativeDestroy(JNIEnv *env, jobject self) {
}
