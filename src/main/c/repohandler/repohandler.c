/* RepositoryHandler.so: mellevex.repohandler.RepositoryHandlerBase's native methods, the repositories' resources
 * (study folders and files) in the file system. What the callers show, in its plainest form:
 * - A repository is a folder; its mounts are the folders named by mountPoints in its repository.cfg (names
 *   separated by backslashes, under the repository), or, without them, the repository itself is one mount.
 * - A resource (a relative path) lies on one mount, at <mount>/<resource>; a new one goes on the mount with the
 *   most free space. Found on several mounts it is CONFLICTING, on none MISSING (ResourceStatus bits); the
 *   result's preStatus tells whether it EXISTED before the call (PrerunStatus).
 * - Locks are lock files in <repository>/.locks (waiting up to 30 s), held by a process (which may take its own
 *   lock again, as StudyRepositoryWrapper does under its own lock; threads of one process are kept apart by the
 *   Java side's mutex); shouldLock holds the resource's lock during the call. Dirty flags are marker files in <repository>/.dirty. Both names are the resource with
 *   '/' written as '%'. Entries starting with '.' are not resources.
 * - Time properties are {last access, last modification} in milliseconds; doTouch and unAge renew the access
 *   time (unAge also the modification time) and give the location.
 * - Repository status (RepositoryStatus bits): MISSING when the repository folder is not there, HARDFULL when its
 *   file system has no free block, else OK.
 * The database handle and the callback flag are not needed by this form: locations live in the file system. */
#define _GNU_SOURCE
#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>
#include "../common.h"
#include "mellevex_repohandler_RepositoryHandlerBase.h"

#define RS_CONFLICTING 0x02
#define RS_MISSING 0x04
#define RS_ERRONEOUS 0x08
#define RS_NOLOCK 0x10
#define RS_MISSINGFOLDER 0x20
#define PRE_NOTEXISTED 0
#define PRE_EXISTED 1
#define MAXMOUNTS 64

typedef struct { int n; char *path[MAXMOUNTS]; } mounts_t;

static void mounts_get(const char *repo, mounts_t *m)
{
    m->n = 0;
    char *cfg = path_join(repo, "repository.cfg"), *line = NULL;
    size_t cap = 0;
    FILE *f = fopen(cfg, "r");
    while (f && getline(&line, &cap, f) >= 0) {
        char *p = line;
        while (isspace((unsigned char)*p)) p++;
        if (strncmp(p, "mountPoints", 11)) continue;
        p += 11;
        while (*p == ' ' || *p == '\t') p++;
        if (*p != '=') continue;
        char *save = NULL;
        for (char *t = strtok_r(p + 1, "\\ \t\r\n\"", &save); t && m->n < MAXMOUNTS; t = strtok_r(NULL, "\\ \t\r\n\"", &save))
            m->path[m->n++] = path_join(repo, t);
    }
    if (f) fclose(f);
    free(line); free(cfg);
    if (m->n == 0) m->path[m->n++] = strdup(repo);
}

static void mounts_free(mounts_t *m)
{
    for (int i = 0; i < m->n; i++) free(m->path[i]);
}

static int exists(const char *p)
{
    struct stat st;
    return lstat(p, &st) == 0;
}

/* the resource's path on each mount that holds it; the count, the first path in *loc */
static int find(mounts_t *m, const char *res, char **loc, int *mountIdx)
{
    int n = 0;
    *loc = NULL;
    for (int i = 0; i < m->n; i++) {
        char *p = path_join(m->path[i], res);
        if (exists(p) && n++ == 0) { *loc = p; if (mountIdx) *mountIdx = i; }
        else free(p);
    }
    return n;
}

static char *marker(const char *repo, const char *kind, const char *res, const char *suffix)
{
    char *d = path_join(repo, kind), *r;
    mkdirs(d, 0775);
    char *enc = strdup(res);
    for (char *c = enc; *c; c++) if (*c == '/') *c = '%';
    if (asprintf(&r, "%s/%s%s", d, enc, suffix) < 0) r = NULL;
    free(d); free(enc);
    return r;
}

static int lock_res(const char *repo, const char *res)
{
    char *f = marker(repo, ".locks", res, ".lock");
    int r = f && lockfile_take(f, 30000);
    free(f);
    return r;
}

static void unlock_res(const char *repo, const char *res)
{
    char *f = marker(repo, ".locks", res, ".lock");
    if (f) lockfile_release(f);
    free(f);
}

static void touch(const char *p, int mtime_too)
{
    struct timespec ts[2] = { { 0, UTIME_NOW }, { 0, mtime_too ? UTIME_NOW : UTIME_OMIT } };
    utimensat(AT_FDCWD, p, ts, 0);
}

static jobject result(JNIEnv *env, const char *loc, int status, int pre)
{
    jclass c = (*env)->FindClass(env, "mellevex/repohandler/ResourceLocationResult");
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;II)V");
    jstring s = loc ? (*env)->NewStringUTF(env, loc) : NULL;
    return (*env)->NewObject(env, c, ctor, s, status, pre);
}

/* the mount for a new resource: an existing one with the most free space */
static int best_mount(mounts_t *m)
{
    int best = -1;
    unsigned long long most = 0;
    for (int i = 0; i < m->n; i++) {
        struct statvfs sv;
        if (m->n == 1) mkdirs(m->path[i], 0775);
        if (statvfs(m->path[i], &sv) != 0) continue;
        unsigned long long fr = (unsigned long long)sv.f_bavail * sv.f_frsize;
        if (best < 0 || fr > most) { best = i; most = fr; }
    }
    return best;
}

static jobject create(JNIEnv *env, jstring jrepo, jstring jres, jboolean mustBeNew, jboolean shouldLock, int isDir)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres), *loc = NULL;
    mounts_t m;
    mounts_get(repo, &m);
    jobject r = NULL;
    if (shouldLock && !lock_res(repo, res)) { r = result(env, NULL, RS_NOLOCK, PRE_NOTEXISTED); goto end; }
    int n = find(&m, res, &loc, NULL);
    if (n > 0) {
        r = mustBeNew ? result(env, NULL, RS_CONFLICTING, PRE_EXISTED)
                      : result(env, loc, n > 1 ? RS_CONFLICTING : 0, PRE_EXISTED);
    } else {
        int i = best_mount(&m);
        if (i < 0) {
            r = result(env, NULL, RS_MISSING, PRE_NOTEXISTED);
        } else {
            loc = path_join(m.path[i], res);
            char *parent = strdup(loc), *slash = strrchr(parent, '/');
            if (slash) *slash = 0;
            int ok = isDir ? mkdirs(loc, 0775) == 0 : mkdirs(parent, 0775) == 0;
            free(parent);
            r = result(env, ok ? loc : NULL, ok ? 0 : RS_ERRONEOUS, PRE_NOTEXISTED);
        }
    }
    if (shouldLock) unlock_res(repo, res);
end:
    mounts_free(&m);
    free(repo); free(res); free(loc);
    return r;
}

JNIEXPORT jobject JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_createDirectoryNative(JNIEnv *env, jobject self,
    jstring repo, jstring dir, jboolean mustBeNew, jboolean shouldLock, jboolean shouldCallback, jlong db)
{
    return create(env, repo, dir, mustBeNew, shouldLock, 1);
}

JNIEXPORT jobject JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_createLocationNative(JNIEnv *env, jobject self,
    jstring repo, jstring file, jboolean mustBeNew, jlong db)
{
    return create(env, repo, file, mustBeNew, JNI_FALSE, 0);
}

static int is_dirty(const char *repo, const char *res)
{
    char *f = marker(repo, ".dirty", res, "");
    int r = f && exists(f);
    free(f);
    return r;
}

static jobject locate(JNIEnv *env, jstring jrepo, jstring jres, const char *mount, jboolean doTouch, jboolean shouldLock, jboolean dirtyOnly)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres), *loc = NULL;
    mounts_t m;
    jobject r;
    if (mount) { m.n = 1; m.path[0] = path_join(repo, mount); }
    else mounts_get(repo, &m);
    if (shouldLock && !lock_res(repo, res)) { r = result(env, NULL, RS_NOLOCK, PRE_NOTEXISTED); goto end; }
    int n = find(&m, res, &loc, NULL), mounted = 0;
    for (int i = 0; i < m.n; i++) { struct stat st; if (stat(m.path[i], &st) == 0 && S_ISDIR(st.st_mode)) mounted = 1; }
    if (n == 0 || (dirtyOnly && !is_dirty(repo, res))) {
        /* MISSINGFOLDER: the mount is there, only the resource's folder is not */
        r = result(env, NULL, RS_MISSING | (n == 0 && mounted ? RS_MISSINGFOLDER : 0), n ? PRE_EXISTED : PRE_NOTEXISTED);
    } else {
        if (doTouch) touch(loc, 0);
        r = result(env, loc, (n > 1 ? RS_CONFLICTING : 0) | (is_dirty(repo, res) ? 0x01 : 0), PRE_EXISTED);
    }
    if (shouldLock) unlock_res(repo, res);
end:
    mounts_free(&m);
    free(repo); free(res); free(loc);
    return r;
}

JNIEXPORT jobject JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_getLocationNative(JNIEnv *env, jobject self,
    jstring repo, jstring res, jboolean doTouch, jboolean shouldLock, jboolean shouldCallback, jboolean dirtyOnly, jlong db)
{
    return locate(env, repo, res, NULL, doTouch, shouldLock, dirtyOnly);
}

JNIEXPORT jobject JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_getLocationOnMountNative(JNIEnv *env, jobject self,
    jstring repo, jstring res, jstring mount, jboolean shouldLock, jlong db, jboolean doTouch)
{
    char *mt = jstr(env, mount);
    jobject r = locate(env, repo, res, mt ? mt : "", doTouch, shouldLock, JNI_FALSE);
    free(mt);
    return r;
}

JNIEXPORT jint JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_getRepositoryStatusNative(JNIEnv *env, jclass cls,
    jstring jrepo, jlong db)
{
    char *repo = jstr(env, jrepo);
    struct stat st;
    struct statvfs sv;
    int r = 0;
    if (!repo || stat(repo, &st) != 0 || !S_ISDIR(st.st_mode)) r = 256;        /* MISSING */
    else if (statvfs(repo, &sv) == 0 && sv.f_bavail == 0) r = 512;             /* HARDFULL */
    free(repo);
    return r;
}

JNIEXPORT jint JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_checkResourceStatusNative(JNIEnv *env, jobject self,
    jstring jrepo, jstring jres, jlong db)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres), *loc = NULL;
    mounts_t m;
    mounts_get(repo, &m);
    int n = find(&m, res, &loc, NULL);
    int r = (n == 0 ? RS_MISSING : n > 1 ? RS_CONFLICTING : 0) | (is_dirty(repo, res) ? 0x01 : 0);
    mounts_free(&m);
    free(repo); free(res); free(loc);
    return r;
}

static int rm_tree(const char *p)
{
    struct stat st;
    if (lstat(p, &st) != 0) return -1;
    if (S_ISDIR(st.st_mode)) {
        DIR *d = opendir(p);
        struct dirent *e;
        while (d && (e = readdir(d))) {
            if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
            char *c = path_join(p, e->d_name);
            rm_tree(c);
            free(c);
        }
        if (d) closedir(d);
        return rmdir(p);
    }
    return unlink(p);
}

static jint remove_res(JNIEnv *env, jstring jrepo, jstring jres, const char *mount, jboolean shouldLock)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres), *loc = NULL;
    mounts_t m;
    int r = 0;
    if (mount) { m.n = 1; m.path[0] = path_join(repo, mount); }
    else mounts_get(repo, &m);
    if (shouldLock && !lock_res(repo, res)) { r = RS_NOLOCK; goto end; }
    int any = 0;
    for (int i = 0; i < m.n; i++) {
        free(loc);
        loc = path_join(m.path[i], res);
        if (exists(loc)) { any = 1; if (rm_tree(loc) != 0) r |= RS_ERRONEOUS; }
    }
    if (!any) r |= RS_MISSING;
    char *dirty = marker(repo, ".dirty", res, "");
    if (dirty) unlink(dirty);
    free(dirty);
    if (shouldLock) unlock_res(repo, res);
end:
    mounts_free(&m);
    free(repo); free(res); free(loc);
    return r;
}

JNIEXPORT jint JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_removeResourceNative(JNIEnv *env, jobject self,
    jstring repo, jstring res, jboolean shouldLock, jboolean shouldCallback, jlong db)
{
    return remove_res(env, repo, res, NULL, shouldLock);
}

JNIEXPORT jint JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_removeResourceOnMountNative(JNIEnv *env, jobject self,
    jstring repo, jstring res, jstring mount, jboolean shouldLock, jboolean shouldCallback, jlong db)
{
    char *mt = jstr(env, mount);
    jint r = remove_res(env, repo, res, mt ? mt : "", shouldLock);
    free(mt);
    return r;
}

static int cmp(const void *a, const void *b)
{
    return strcmp(*(char *const *)a, *(char *const *)b);
}

static jobjectArray list(JNIEnv *env, jstring jrepo, jboolean sort, int dirs)
{
    char *repo = jstr(env, jrepo);
    mounts_t m;
    mounts_get(repo, &m);
    char **names = NULL;
    int n = 0;
    for (int i = 0; i < m.n; i++) {
        DIR *d = opendir(m.path[i]);
        struct dirent *e;
        while (d && (e = readdir(d))) {
            if (e->d_name[0] == '.' || !strcmp(e->d_name, "repository.cfg")) continue;
            char *p = path_join(m.path[i], e->d_name);
            struct stat st;
            int isdir = stat(p, &st) == 0 && S_ISDIR(st.st_mode);
            int isMount = 0;
            for (int k = 0; k < m.n; k++) if (!strcmp(m.path[k], p)) isMount = 1;
            free(p);
            if (isMount || isdir != dirs) continue;
            names = realloc(names, sizeof(char *) * (n + 1));
            names[n++] = strdup(e->d_name);
        }
        if (d) closedir(d);
    }
    if (sort && n) qsort(names, n, sizeof(char *), cmp);
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->NewStringUTF(env, names[i]);
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(names[i]);
    }
    free(names);
    mounts_free(&m);
    free(repo);
    return a;
}

JNIEXPORT jobjectArray JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_listFilesNative(JNIEnv *env, jobject self,
    jstring repo, jboolean sort, jlong db)
{
    return list(env, repo, sort, 0);
}

JNIEXPORT jobjectArray JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_listDirsNative(JNIEnv *env, jobject self,
    jstring repo, jboolean sort, jlong db)
{
    return list(env, repo, sort, 1);
}

static char *located(JNIEnv *env, jstring jrepo, jstring jres, int *mountIdx, mounts_t *m)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres), *loc = NULL;
    mounts_get(repo, m);
    if (res) find(m, res, &loc, mountIdx);
    free(repo); free(res);
    return loc;
}

JNIEXPORT jlongArray JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_getTimePropertiesNative(JNIEnv *env, jobject self,
    jstring repo, jstring res, jlong db)
{
    mounts_t m;
    char *loc = located(env, repo, res, NULL, &m);
    struct stat st;
    jlongArray r = NULL;
    if (loc && stat(loc, &st) == 0) {
        jlong v[2] = { (jlong)st.st_atim.tv_sec * 1000 + st.st_atim.tv_nsec / 1000000,
                       (jlong)st.st_mtim.tv_sec * 1000 + st.st_mtim.tv_nsec / 1000000 };
        r = (*env)->NewLongArray(env, 2);
        (*env)->SetLongArrayRegion(env, r, 0, 2, v);
    }
    mounts_free(&m);
    free(loc);
    return r;
}

JNIEXPORT void JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_setTimePropertiesNative(JNIEnv *env, jobject self,
    jstring repo, jstring res, jlongArray props, jlong db)
{
    mounts_t m;
    char *loc = located(env, repo, res, NULL, &m);
    if (loc && props && (*env)->GetArrayLength(env, props) >= 2) {
        jlong v[2];
        (*env)->GetLongArrayRegion(env, props, 0, 2, v);
        struct timespec ts[2] = { { v[0] / 1000, (v[0] % 1000) * 1000000 }, { v[1] / 1000, (v[1] % 1000) * 1000000 } };
        utimensat(AT_FDCWD, loc, ts, 0);
    }
    mounts_free(&m);
    free(loc);
}

JNIEXPORT jboolean JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_lockResourceNative(JNIEnv *env, jobject self,
    jstring jrepo, jstring jres, jlong db)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres);
    int r = repo && res && lock_res(repo, res);
    free(repo); free(res);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_unlockResourceNative(JNIEnv *env, jobject self,
    jstring jrepo, jstring jres, jlong db)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres), *f = repo && res ? marker(repo, ".locks", res, ".lock") : NULL;
    int r = f && lockfile_release(f);
    free(repo); free(res); free(f);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_unAgeNative(JNIEnv *env, jobject self,
    jstring repo, jstring res, jlong db)
{
    mounts_t m;
    char *loc = located(env, repo, res, NULL, &m);
    if (loc) touch(loc, 1);
    jstring r = loc ? (*env)->NewStringUTF(env, loc) : NULL;
    mounts_free(&m);
    free(loc);
    return r;
}

JNIEXPORT jstring JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_getMountPathNative(JNIEnv *env, jobject self,
    jstring repo, jstring res, jlong db)
{
    mounts_t m;
    int idx = -1;
    char *loc = located(env, repo, res, &idx, &m);
    if (idx < 0) idx = best_mount(&m);
    jstring r = idx >= 0 ? (*env)->NewStringUTF(env, m.path[idx]) : NULL;
    mounts_free(&m);
    free(loc);
    return r;
}

JNIEXPORT jstring JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_normalizeFileNameNative(JNIEnv *env, jclass cls, jstring fname)
{
    /* the path with "//", "." and ".." resolved by its text (links are not followed), no trailing slash */
    char *in = jstr(env, fname);
    if (!in) return NULL;
    size_t l = strlen(in);
    char *out = malloc(l + 2), *save = NULL;
    int abs = in[0] == '/';
    size_t o = 0;
    out[0] = 0;
    for (char *t = strtok_r(in, "/", &save); t; t = strtok_r(NULL, "/", &save)) {
        if (!strcmp(t, ".")) continue;
        if (!strcmp(t, "..")) {
            char *s = strrchr(out, '/');
            if (o > 0 && strcmp(s ? s + 1 : out, "..")) { o = s ? (size_t)(s - out) : 0; out[o] = 0; continue; }
            if (abs) continue;
        }
        o += sprintf(out + o, "%s%s", (o || abs) ? "/" : "", t);
    }
    if (o == 0) strcpy(out, abs ? "/" : ".");
    jstring r = (*env)->NewStringUTF(env, out);
    free(in); free(out);
    return r;
}

JNIEXPORT jboolean JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_isDirtyNative(JNIEnv *env, jobject self,
    jstring jrepo, jstring jres, jlong db)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres);
    int r = repo && res && is_dirty(repo, res);
    free(repo); free(res);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_mellevex_repohandler_RepositoryHandlerBase_setDirtyNative(JNIEnv *env, jobject self,
    jstring jrepo, jstring jres, jboolean dirty, jlong db)
{
    char *repo = jstr(env, jrepo), *res = jstr(env, jres), *f = repo && res ? marker(repo, ".dirty", res, "") : NULL;
    if (f && dirty) { int fd = open(f, O_CREAT | O_WRONLY, 0644); if (fd >= 0) close(fd); }
    else if (f) unlink(f);
    free(repo); free(res); free(f);
}
