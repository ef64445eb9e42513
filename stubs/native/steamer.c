/*
 * Stand-in for libsteamer, the plugin framework's native library: JniUtils.getApkRunningArc answers the ABI
 * that this machine runs, named as Android names its ABIs.
 */
#include <jni.h>

#if defined(__aarch64__)
#define RUNNING_ABI "arm64-v8a"
#elif defined(__arm__)
#define RUNNING_ABI "armeabi-v7a"
#elif defined(__x86_64__)
#define RUNNING_ABI "x86_64"
#elif defined(__i386__)
#define RUNNING_ABI "x86"
#else
#define RUNNING_ABI "unknown"
#endif

JNIEXPORT jstring JNICALL Java_com_sohu_android_plugin_utils_JniUtils_getApkRunningArc(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, RUNNING_ABI);
}
