/*
 * Stand-in for the native game's libraries (gnustl_shared, iconv, liaozhai_client, hx_client),
 * which this project does not have. The build compiles this file once per library name; only
 * liaozhai_client (built with -DCALLBACKS) defines the native callbacks that the Java code
 * declares, and each of them writes one line naming itself to stderr.
 */
#include <jni.h>
#include <stdio.h>

#ifdef CALLBACKS
static void say(const char *name) {
	fprintf(stderr, "native stand-in: %s\n", name);
	fflush(stderr);
}

JNIEXPORT void JNICALL Java_dormenix_androidclient_ThirdPlatImpl_nativeOnLogin(JNIEnv *env, jclass cls) {
	say("nativeOnLogin");
}

JNIEXPORT void JNICALL Java_dormenix_androidclient_ThirdPlatImpl_nativeOnLogout(JNIEnv *env, jclass cls) {
	say("nativeOnLogout");
}

JNIEXPORT void JNICALL Java_com_util_game_VoiceRecordUtil_nativeOnRecordStart(JNIEnv *env, jclass cls) {
	say("nativeOnRecordStart");
}

JNIEXPORT void JNICALL Java_com_util_game_VoiceRecordUtil_nativeOnRecordDone(JNIEnv *env, jclass cls) {
	say("nativeOnRecordDone");
}

JNIEXPORT void JNICALL Java_com_util_game_VoiceRecordUtil_nativeOnPlayerRecordDone(JNIEnv *env, jclass cls) {
	say("nativeOnPlayerRecordDone");
}
#endif
