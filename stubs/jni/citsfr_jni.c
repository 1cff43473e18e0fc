/*
 * Stand-in for the maker's native SFR library libcitsfr_jni, the native side of
 * com.miui.cit.manager.SfrManager, which no registry serves. It holds no SFR algorithm: every
 * image is answered with SFR_ERROR (-3), so an SFR check ends in its own fail path. The build
 * compiles it into target/native, which the tests' java.library.path names.
 */
#include <jni.h>

#define SFR_ERROR (-3)

JNIEXPORT jint JNICALL Java_com_miui_cit_manager_SfrManager_processImageFormJNI(JNIEnv *env, jobject self,
        jstring imagePath, jint width, jint height, jint imageFormat, jstring logPath, jstring fileName,
        jstring flashMode, jstring aecRatio, jfloat gridW_H, jfloat gridW_V, jint gridNum, jint firstCenterCol,
        jint firstCenterRow, jint pointNum, jdouble sfrP0H0, jdouble sfrP0H1, jdouble sfrP0H2, jdouble sfrP0H3,
        jdouble sfrP1V0, jdouble sfrP1V1, jdouble sfrP1V2, jdouble sfrP1V3) {
    return SFR_ERROR;
}
