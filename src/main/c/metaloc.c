/* The study's meta folder. Where the callers show nothing more, the plainest form: the meta folder of a study is
 * $REPOSITORY_META/<DirHash folder of the study>, its temporary meta folder $REPOSITORY_TEMPMETA/<the same>, and a
 * legacy folder $REPOSITORY_META/<study> is moved to the hashed place when handleLegacy is set (status OK_COPIED,
 * as is a temporary one that a create takes over). The folders live in the file system; the database handle that
 * the callers pass is not needed for them. */
#define _XOPEN_SOURCE 700
#include <ftw.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include "metaloc.h"

const char *META_STATUS_NAMES[] = { "OK", "OK_NEW", "OK_COPIED", "OK_TEMP", "MISSING", "REPOSITORY_ERROR", "ERROR" };

static int isdir(const char *p)
{
    struct stat st;
    return stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

static char *hashed_in(JNIEnv *env, const char *key, const char *study)
{
    char *root = env_get(env, key);
    if (root == NULL || !*root) { free(root); return NULL; }
    char *h = dirhash(study), *p = path_join(root, h);
    p[strlen(p) - 1] = 0; /* no trailing slash */
    free(root); free(h);
    return p;
}

static int move_into(const char *from, const char *to)
{
    char *parent = strdup(to);
    *strrchr(parent, '/') = 0;
    mkdirs(parent, 0775);
    free(parent);
    return rename(from, to);
}

meta_status meta_location(JNIEnv *env, const char *study, int create, int useTemp, int handleLegacy, char **loc)
{
    *loc = NULL;
    if (study == NULL || !*study || strchr(study, '/')) return ST_ERROR;
    char *p = hashed_in(env, "REPOSITORY_META", study);
    if (p == NULL) return ST_REPOSITORY_ERROR;
    meta_status s = ST_MISSING;
    if (isdir(p)) {
        s = ST_OK;
    } else {
        char *root = env_get(env, "REPOSITORY_META"), *legacy = path_join(root, study);
        char *temp = hashed_in(env, "REPOSITORY_TEMPMETA", study);
        if (handleLegacy && isdir(legacy) && move_into(legacy, p) == 0) s = ST_OK_COPIED;
        else if (create && temp && isdir(temp) && move_into(temp, p) == 0) s = ST_OK_COPIED;
        else if (create) s = mkdirs(p, 0775) == 0 ? ST_OK_NEW : ST_REPOSITORY_ERROR;
        else if (useTemp && temp && isdir(temp)) { free(p); p = strdup(temp); s = ST_OK_TEMP; }
        free(root); free(legacy); free(temp);
    }
    if (s == ST_OK || s == ST_OK_NEW || s == ST_OK_COPIED || s == ST_OK_TEMP) *loc = p;
    else free(p);
    return s;
}

static int rm_one(const char *p, const struct stat *st, int flag, struct FTW *f)
{
    return remove(p);
}

int rm_rf(const char *path)
{
    return nftw(path, rm_one, 16, FTW_DEPTH | FTW_PHYS);
}

int meta_delete(JNIEnv *env, const char *study, int temp)
{
    const char *key = temp ? "REPOSITORY_TEMPMETA" : "REPOSITORY_META";
    char *p = study && *study && !strchr(study, '/') ? hashed_in(env, key, study) : NULL;
    int r = 0;
    if (p && isdir(p) && rm_rf(p) == 0) {
        char *root = env_get(env, key);
        char *parent = strdup(p);
        *strrchr(parent, '/') = 0;
        prune_empty(root, parent);
        free(root); free(parent);
        r = 1;
    }
    free(p);
    return r;
}
