/* libMD5Native.so: mellevex.util.IMKey's native methods.
 * createMD5: the lowercase hex MD5 of the string's UTF-8 bytes.
 * createIMKey: the study access key that genKey/checkKey compare as strings; its derivation cannot be known
 * from the callers (they only need the same data to give the same key, and other data another key), so it is
 * the plainest such key: the MD5 of the data, as createMD5 gives it. */
#include <stdlib.h>
#include <string.h>
#include "../common.h"
#include "mellevex_util_IMKey.h"

static jstring md5_of(JNIEnv *env, jstring input)
{
    if (input == NULL) {
        throw_new(env, "java/lang/NullPointerException", "input is null");
        return NULL;
    }
    char *s = jstr(env, input), h[33];
    md5_hex((const unsigned char *)s, strlen(s), h);
    free(s);
    return (*env)->NewStringUTF(env, h);
}

JNIEXPORT jstring JNICALL Java_mellevex_util_IMKey_createMD5(JNIEnv *env, jclass cls, jstring input)
{
    return md5_of(env, input);
}

JNIEXPORT jstring JNICALL Java_mellevex_util_IMKey_createIMKey(JNIEnv *env, jclass cls, jstring input)
{
    return md5_of(env, input);
}
