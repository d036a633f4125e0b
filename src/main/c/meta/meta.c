/* libMetaNative.so: mellevex.meta.Meta's native methods, the study's meta folder (see metaloc.c). */
#include <stdlib.h>
#include "../common.h"
#include "../metaloc.h"
#include "mellevex_meta_Meta.h"

JNIEXPORT jobject JNICALL Java_mellevex_meta_Meta_getLocationNative(JNIEnv *env, jclass cls, jlong db, jstring study,
                                                                    jboolean create, jboolean useTemp, jboolean handleLegacy)
{
    char *s = jstr(env, study), *loc = NULL;
    meta_status st = meta_location(env, s, create, useTemp, handleLegacy, &loc);
    free(s);
    jclass scls = (*env)->FindClass(env, "mellevex/meta/Status");
    jfieldID f = (*env)->GetStaticFieldID(env, scls, META_STATUS_NAMES[st], "Lmellevex/meta/Status;");
    jobject status = (*env)->GetStaticObjectField(env, scls, f);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Lmellevex/meta/Status;Ljava/lang/String;)V");
    jstring jloc = loc ? (*env)->NewStringUTF(env, loc) : NULL;
    free(loc);
    return (*env)->NewObject(env, cls, ctor, status, jloc);
}

JNIEXPORT jboolean JNICALL Java_mellevex_meta_Meta_deleteLocationNative(JNIEnv *env, jclass cls, jlong db, jstring study)
{
    char *s = jstr(env, study);
    int r = meta_delete(env, s, 0);
    free(s);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_mellevex_meta_Meta_deleteTempNative(JNIEnv *env, jclass cls, jlong db, jstring study)
{
    char *s = jstr(env, study);
    int r = meta_delete(env, s, 1);
    free(s);
    return r ? JNI_TRUE : JNI_FALSE;
}
