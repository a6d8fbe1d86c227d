/*
 * Stand-in for libdeal.so, the DeAL audio library (com.obtarel.deal.Audio): a plain JNI function for
 * each native method, keeping the rendering pause state the Java side sets.
 */
#include <jni.h>

static int rendering_paused, client_resets;

JNIEXPORT void JNICALL Java_com_obtarel_deal_Audio_unpauseRendering(JNIEnv *env, jclass c) { rendering_paused = 0; }

JNIEXPORT void JNICALL Java_com_obtarel_deal_Audio_pauseRendering(JNIEnv *env, jclass c) { rendering_paused = 1; }

JNIEXPORT void JNICALL Java_com_obtarel_deal_Audio_resetClientThread(JNIEnv *env, jclass c) { client_resets++; }

JNIEXPORT void JNICALL Java_com_obtarel_deal_Audio_tryGettingLowLevelAudioParams(JNIEnv *env, jclass c) { }

JNIEXPORT jstring JNICALL Java_com_obtarel_deal_Audio_audioSaysHelloJNI(JNIEnv *env, jobject o) {
    return (*env)->NewStringUTF(env, rendering_paused ? "DeAL: rendering paused" : "DeAL: rendering");
}
