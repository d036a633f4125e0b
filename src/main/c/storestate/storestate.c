/* libStoreState.so: mellevex.util.StoreState's native methods over the study's storestate.rec, the record in the
 * study's meta folder (see metaloc.c) that StoreState.load reads: IMProperties' rec format, a "# ENCODING=UTF-8"
 * line, then Key="value" lines.
 * lock/unlock: the lock file $LOCK_VAR/storestate/<study>.lock (waits up to 30 s). convert and modify take it
 * themselves unless the caller holds it (locked).
 * modify: the mods are option/value pairs, each setting the attribute that the callers read:
 *   --setstaged D / --removedevice D   add D to / remove D from StagedDevices (and ForwardDevices)
 *   --fwddevice D                       add D to ForwardDevices
 *   --setowner OwnerDevice, --owner StudyOwner, --archive ArchiveDevice, --processmode ProcessMode,
 *   --stagestate StageState, --retrieved Retrieved, --dontedit DontEdit, --source SourceDevice,
 *   --sourcestudy SourceStudy, --derived Derived, --folder Folder.
 * Modes (StoreState's): CREATE_ONLY changes a record only when it is created, EXISTING_ONLY only an existing one,
 * EDIT_ANY both. A new record starts with Version, ArchiveDevice=NULL and StagedDevices=NULL (the "NULL" the
 * callers drop). Every write sets Version to STORESTATE_CURRENT_VERSION (default 1) and replaces the file whole. */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "../common.h"
#include "../metaloc.h"
#include "mellevex_util_StoreState.h"

#define MAXKEYS 128
typedef struct { int n; char *key[MAXKEYS]; char *val[MAXKEYS]; } rec_t;

static const char *rec_get(rec_t *r, const char *k)
{
    for (int i = 0; i < r->n; i++) if (!strcmp(r->key[i], k)) return r->val[i];
    return NULL;
}

static void rec_set(rec_t *r, const char *k, const char *v)
{
    for (int i = 0; i < r->n; i++)
        if (!strcmp(r->key[i], k)) { free(r->val[i]); r->val[i] = strdup(v); return; }
    if (r->n < MAXKEYS) { r->key[r->n] = strdup(k); r->val[r->n++] = strdup(v); }
}

static void rec_free(rec_t *r)
{
    for (int i = 0; i < r->n; i++) { free(r->key[i]); free(r->val[i]); }
    r->n = 0;
}

/* 1 when the file was read */
static int rec_read(const char *file, rec_t *r)
{
    FILE *f = fopen(file, "r");
    if (!f) return 0;
    char *line = NULL;
    size_t cap = 0;
    while (getline(&line, &cap, f) >= 0) {
        line[strcspn(line, "\r\n")] = 0;
        char *eq = strchr(line, '=');
        if (line[0] == '#' || !eq) continue;
        *eq = 0;
        char *v = eq + 1;
        size_t l = strlen(v);
        if (l >= 2 && v[l - 1] == v[0] && (v[0] == '"' || v[0] == '\'' || (v[0] >= 33 && v[0] <= 47))) {
            v[l - 1] = 0;
            v++;
        }
        rec_set(r, line, v);
    }
    free(line);
    fclose(f);
    return 1;
}

static int rec_write(const char *file, rec_t *r)
{
    char *tmp;
    if (asprintf(&tmp, "%s.%d.tmp", file, (int)getpid()) < 0) return 0;
    FILE *f = fopen(tmp, "w");
    if (!f) { free(tmp); return 0; }
    fprintf(f, "# ENCODING=UTF-8\n");
    for (int i = 0; i < r->n; i++) {
        char sep = strchr(r->val[i], '"') ? '\'' : '"';
        fprintf(f, "%s=%c%s%c\n", r->key[i], sep, r->val[i], sep);
    }
    int ok = fclose(f) == 0 && rename(tmp, file) == 0;
    if (!ok) unlink(tmp);
    free(tmp);
    return ok;
}

/* adds or removes a device in a space-separated list attribute */
static void list_edit(rec_t *r, const char *key, const char *dev, int add)
{
    const char *cur = rec_get(r, key);
    char *copy = strdup(cur ? cur : ""), *out = NULL, *save = NULL;
    size_t len = 0;
    FILE *o = open_memstream(&out, &len);
    int found = 0, n = 0;
    for (char *t = strtok_r(copy, " \t", &save); t; t = strtok_r(NULL, " \t", &save)) {
        if (!strcmp(t, "NULL") || (!strcmp(t, dev) && (found = 1) && !add)) continue;
        fprintf(o, "%s%s", n++ ? " " : "", t);
    }
    if (add && !found && *dev) fprintf(o, "%s%s", n++ ? " " : "", dev);
    fclose(o);
    rec_set(r, key, n ? out : "NULL");
    free(out); free(copy);
}

static const char *OPTS[][2] = {
    { "--setowner", "OwnerDevice" }, { "--owner", "StudyOwner" }, { "--archive", "ArchiveDevice" },
    { "--processmode", "ProcessMode" }, { "--stagestate", "StageState" }, { "--retrieved", "Retrieved" },
    { "--dontedit", "DontEdit" }, { "--source", "SourceDevice" }, { "--sourcestudy", "SourceStudy" },
    { "--derived", "Derived" }, { "--folder", "Folder" }, { NULL, NULL } };

static int apply(rec_t *r, const char *opt, const char *val)
{
    if (!strcmp(opt, "--setstaged")) { list_edit(r, "StagedDevices", val, 1); return 1; }
    if (!strcmp(opt, "--fwddevice")) { list_edit(r, "ForwardDevices", val, 1); return 1; }
    if (!strcmp(opt, "--removedevice")) {
        list_edit(r, "StagedDevices", val, 0);
        if (rec_get(r, "ForwardDevices")) list_edit(r, "ForwardDevices", val, 0);
        return 1;
    }
    for (int i = 0; OPTS[i][0]; i++)
        if (!strcmp(opt, OPTS[i][0])) { rec_set(r, OPTS[i][1], val); return 1; }
    return 0;
}

static char *lock_file(JNIEnv *env, const char *study)
{
    char *var = env_get(env, "LOCK_VAR"), *p = NULL;
    if (var && study && *study && !strchr(study, '/') && asprintf(&p, "%s/storestate", var) >= 0) {
        mkdirs(p, 0775);
        free(p);
        if (asprintf(&p, "%s/storestate/%s.lock", var, study) < 0) p = NULL;
    }
    free(var);
    return p;
}

static int take(JNIEnv *env, const char *study)
{
    char *f = lock_file(env, study);
    int r = f && lockfile_take(f, 30000);
    free(f);
    return r;
}

static void release(JNIEnv *env, const char *study)
{
    char *f = lock_file(env, study);
    if (f) lockfile_release(f);
    free(f);
}

static char *version(JNIEnv *env)
{
    char *v = env_get(env, "STORESTATE_CURRENT_VERSION");
    return v ? v : strdup("1");
}

JNIEXPORT jboolean JNICALL Java_mellevex_util_StoreState_lock(JNIEnv *env, jclass cls, jstring study)
{
    char *s = jstr(env, study);
    int r = take(env, s);
    free(s);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_mellevex_util_StoreState_unlock(JNIEnv *env, jclass cls, jstring study)
{
    char *s = jstr(env, study);
    release(env, s);
    free(s);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_mellevex_util_StoreState_convert(JNIEnv *env, jclass cls, jstring study, jboolean locked)
{
    char *s = jstr(env, study), *loc = NULL, *file = NULL, *v = version(env);
    int ok = 0;
    rec_t r = { 0 };
    if (!locked && !take(env, s)) goto end;
    meta_status st = meta_location(env, s, 0, 0, 1, &loc);
    if (st != ST_MISSING && loc && (file = path_join(loc, "storestate.rec")) && rec_read(file, &r)) {
        rec_set(&r, "Version", v);
        ok = rec_write(file, &r);
    }
    if (!locked) release(env, s);
end:
    rec_free(&r);
    free(s); free(loc); free(file); free(v);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_mellevex_util_StoreState_modify(JNIEnv *env, jclass cls, jlong db, jstring study, jint mode,
                                                                jobjectArray mods, jboolean locked)
{
    char *s = jstr(env, study), *loc = NULL, *file = NULL, *v = version(env);
    int ok = 0;
    rec_t r = { 0 };
    jsize n = mods ? (*env)->GetArrayLength(env, mods) : 0;
    if (!locked && !take(env, s)) goto end;
    /* EXISTING_ONLY (1) creates no meta folder */
    meta_status st = meta_location(env, s, mode != 1, 0, 1, &loc);
    if (loc && (file = path_join(loc, "storestate.rec"))) {
        int existed = rec_read(file, &r);
        if (existed ? mode == 0 : mode == 1) {
            ok = existed; /* nothing to change in this mode */
        } else {
            if (!existed) {
                rec_set(&r, "ArchiveDevice", "NULL");
                rec_set(&r, "StagedDevices", "NULL");
            }
            ok = 1;
            for (jsize i = 0; ok && i + 1 < n; i += 2) {
                char *o = jstr(env, (jstring)(*env)->GetObjectArrayElement(env, mods, i));
                char *val = jstr(env, (jstring)(*env)->GetObjectArrayElement(env, mods, i + 1));
                ok = o && apply(&r, o, val ? val : "");
                free(o); free(val);
            }
            ok = ok && n % 2 == 0;
            if (ok) {
                rec_set(&r, "Version", v);
                ok = rec_write(file, &r);
            }
        }
    }
    (void)st;
    if (!locked) release(env, s);
end:
    rec_free(&r);
    free(s); free(loc); free(file); free(v);
    return ok ? JNI_TRUE : JNI_FALSE;
}
