/* libDirHashNative.so: mellevex.util.DirHash's native methods.
 * The hashed folder of a name is "h1h2/h3h4/name/": two levels of 256 buckets from the MD5 of the name, then the
 * name, as its readers use it (a relative path that ends in a slash, whose last part is the name; Eraser prunes
 * the empty bucket folders above it). The bucket function itself cannot be known from the callers; this is the
 * plainest form. createDir makes the hashed folder in the current storage, moving the legacy folder
 * (legacyDir/subdir) there when one exists; removeDir removes it (and the legacy one) and the empty buckets. */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include "../common.h"
#include "mellevex_util_DirHash.h"

JNIEXPORT jstring JNICALL Java_mellevex_util_DirHash_hash(JNIEnv *env, jclass cls, jstring dir)
{
    if (dir == NULL) return NULL;
    char *d = jstr(env, dir), *h = dirhash(d);
    jstring r = (*env)->NewStringUTF(env, h);
    free(d); free(h);
    return r;
}

JNIEXPORT void JNICALL Java_mellevex_util_DirHash_createDir(JNIEnv *env, jclass cls, jstring legacy, jstring current, jstring subdir)
{
    char *l = jstr(env, legacy), *c = jstr(env, current), *s = jstr(env, subdir);
    if (c == NULL || s == NULL) { throw_new(env, "java/lang/NullPointerException", "current folder and subdir are needed"); goto end; }
    char *h = dirhash(s), *target = path_join(c, h);
    size_t tl = strlen(target);
    if (tl > 1) target[tl - 1] = 0; /* no trailing slash for rename */
    struct stat st;
    char *old = l ? path_join(l, s) : NULL;
    if (stat(target, &st) != 0) {
        char *parent = strdup(target);
        *strrchr(parent, '/') = 0;
        mkdirs(parent, 0775);
        free(parent);
        if (!(old && stat(old, &st) == 0 && S_ISDIR(st.st_mode) && rename(old, target) == 0) && mkdir(target, 0775) != 0)
            throw_new(env, "java/lang/RuntimeException", "cannot create hashed folder");
    }
    free(old); free(h); free(target);
end:
    free(l); free(c); free(s);
}

JNIEXPORT void JNICALL Java_mellevex_util_DirHash_removeDir(JNIEnv *env, jclass cls, jstring legacy, jstring current, jstring subdir)
{
    char *l = jstr(env, legacy), *c = jstr(env, current), *s = jstr(env, subdir);
    if (c && s) {
        char *h = dirhash(s), *target = path_join(c, h);
        prune_empty(c, target);
        free(h); free(target);
    }
    if (l && s) {
        char *old = path_join(l, s);
        rmdir(old);
        free(old);
    }
    free(l); free(c); free(s);
}
