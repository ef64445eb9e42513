/*
 * Stand-in for libsecurities_push (no package serves it): DCHelper.nativeGetKey computes the beacon's tkey
 * from its arguments, here as the hex 64-bit FNV-1a hash of "tag|ver|app_version|partner_no|user_id".
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t mix(uint64_t h, const char *s) {
	for (; s != NULL && *s; s++) {
		h ^= (unsigned char) *s;
		h *= 1099511628211ULL;
	}
	return (h ^ '|') * 1099511628211ULL;
}

static uint64_t mixString(JNIEnv *env, uint64_t h, jstring str) {
	const char *s;
	if (str == NULL) {
		return mix(h, "");
	}
	s = (*env)->GetStringUTFChars(env, str, NULL);
	h = mix(h, s);
	(*env)->ReleaseStringUTFChars(env, str, s);
	return h;
}

JNIEXPORT jstring JNICALL Java_com_valsaro_push_jni_DCHelper_nativeGetKey(JNIEnv *env, jclass clazz, jint tag,
		jint ver, jstring appVersion, jstring partnerNo, jstring userId) {
	char buf[32];
	uint64_t h = 14695981039346656037ULL;
	snprintf(buf, sizeof(buf), "%d", (int) tag);
	h = mix(h, buf);
	snprintf(buf, sizeof(buf), "%d", (int) ver);
	h = mix(h, buf);
	h = mixString(env, h, appVersion);
	h = mixString(env, h, partnerNo);
	h = mixString(env, h, userId);
	snprintf(buf, sizeof(buf), "%016llx", (unsigned long long) h);
	return (*env)->NewStringUTF(env, buf);
}
