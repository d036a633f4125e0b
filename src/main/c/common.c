/* Helpers shared by the product's JNI libraries. */
#define _GNU_SOURCE
#include "common.h"
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>
#include <signal.h>
#include <openssl/evp.h>

char *env_get(JNIEnv *env, const char *key)
{
    jclass cls = (*env)->FindClass(env, "mellevex/imsession/IMEnvBase");
    if (cls == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getEnv", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, cls, m, k);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    char *r = jstr(env, v);
    (*env)->DeleteLocalRef(env, k);
    if (v) (*env)->DeleteLocalRef(env, v);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

char *jstr(JNIEnv *env, jstring s)
{
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

int mkdirs(const char *path, int mode)
{
    char *p = strdup(path);
    for (char *s = p + 1; *s; s++) {
        if (*s == '/') {
            *s = 0;
            if (mkdir(p, mode) != 0 && errno != EEXIST) { free(p); return -1; }
            *s = '/';
        }
    }
    int r = (mkdir(p, mode) != 0 && errno != EEXIST) ? -1 : 0;
    free(p);
    return r;
}

void prune_empty(const char *root, const char *dir)
{
    char *d = strdup(dir);
    size_t rl = strlen(root);
    while (rl && root[rl - 1] == '/') rl--;
    for (;;) {
        size_t l = strlen(d);
        while (l > 1 && d[l - 1] == '/') d[--l] = 0;
        if (l <= rl || strncmp(d, root, rl) != 0 || rmdir(d) != 0) break;
        char *slash = strrchr(d, '/');
        if (!slash) break;
        *slash = 0;
    }
    free(d);
}

void md5_hex(const unsigned char *data, size_t len, char out[33])
{
    unsigned char dg[EVP_MAX_MD_SIZE];
    unsigned int n = 0;
    EVP_Digest(data, len, dg, &n, EVP_md5(), NULL);
    for (unsigned int i = 0; i < n && i < 16; i++) sprintf(out + 2 * i, "%02x", dg[i]);
    out[32] = 0;
}

char *path_join(const char *a, const char *b)
{
    char *r;
    size_t la = strlen(a);
    while (*b == '/') b++;
    if (la && a[la - 1] == '/') { if (asprintf(&r, "%s%s", a, b) < 0) return NULL; }
    else if (asprintf(&r, "%s/%s", a, b) < 0) return NULL;
    return r;
}

char *dirhash(const char *name)
{
    /* Two levels of 256 buckets from the MD5 of the name (trailing slashes dropped), then the name itself. */
    char *n = strdup(name);
    size_t l = strlen(n);
    while (l && n[l - 1] == '/') n[--l] = 0;
    char h[33];
    md5_hex((const unsigned char *)n, l, h);
    char *r;
    if (asprintf(&r, "%.2s/%.2s/%s/", h, h + 2, n) < 0) r = NULL;
    free(n);
    return r;
}

/* the lock file holds "<pid> <count>": the lock is the process's, taken again by it (counted), and taken over when
 * its process is gone */
static int lock_read(const char *file, int *pid, int *count)
{
    FILE *f = fopen(file, "r");
    *pid = 0;
    *count = 1;
    if (!f) return 0;
    int n = fscanf(f, "%d %d", pid, count);
    fclose(f);
    if (n < 2) *count = 1;
    return n >= 1;
}

static int lock_write(const char *file, int count)
{
    char *tmp;
    if (asprintf(&tmp, "%s.%d", file, (int)getpid()) < 0) return 0;
    FILE *f = fopen(tmp, "w");
    int ok = f && fprintf(f, "%d %d\n", (int)getpid(), count) > 0;
    if (f) ok = fclose(f) == 0 && ok;
    ok = ok && rename(tmp, file) == 0;
    if (!ok) unlink(tmp);
    free(tmp);
    return ok;
}

int lockfile_take(const char *file, int timeout_ms)
{
    for (int waited = 0;; waited += 50) {
        int fd = open(file, O_CREAT | O_EXCL | O_WRONLY, 0644);
        if (fd >= 0) {
            dprintf(fd, "%d 1\n", (int)getpid());
            close(fd);
            return 1;
        }
        if (errno != EEXIST) return 0;
        int pid, count;
        if (lock_read(file, &pid, &count)) {
            if (pid == (int)getpid()) return lock_write(file, count + 1);
            if (pid > 0 && kill(pid, 0) != 0 && errno == ESRCH) { unlink(file); continue; }
        }
        if (waited >= timeout_ms) return 0;
        struct timespec ts = { 0, 50 * 1000000L };
        nanosleep(&ts, NULL);
    }
}

int lockfile_release(const char *file)
{
    int pid, count;
    if (!lock_read(file, &pid, &count) || pid != (int)getpid()) return 0;
    return count > 1 ? lock_write(file, count - 1) : unlink(file) == 0;
}
