/* jnicreatetaskfile.so: mellevex.util.CreateTaskFile's native methods, the task files that the task daemon reads
 * from its global queue folder ($TASKD_GLOBALQUEUE; Taskd's main loop adds each plain file there through
 * createTaskObjectFromName and loadFromTaskContent, then deletes it).
 * The name is TaskObject.generateFileName's: PPPP.DATE.JOB.SSUB.TTASK.RREL.CLASS, PPPP the priority (priorities.cfg of
 * $CONF, else of $TASKD_HOME, for the priority type, plus the delta type's value, kept in 0..9999; 9999 if unset),
 * DATE yyyyMMddHHmmss (the 14 digits the daemon's parse takes), RREL the relative priority in four digits, CLASS
 * the type part (Taskd.getClassnameOldFormat; "class" when none is given). The content is the command line, then
 * the job info line, each ending in a newline (Taskd.addTask's). A job id is made as the daemon makes them; the subjob is "0" when none is given. The file is written in the folder's .incoming subfolder and
 * renamed into the queue, so that the daemon never reads half a file. */
#define _GNU_SOURCE
#include <ctype.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>
#include "../common.h"
#include "mellevex_util_CreateTaskFile.h"

static pthread_mutex_t s_mutex = PTHREAD_MUTEX_INITIALIZER;
static unsigned long s_counter = 0;

static unsigned long next_count(void)
{
    pthread_mutex_lock(&s_mutex);
    unsigned long c = s_counter++;
    pthread_mutex_unlock(&s_mutex);
    return c;
}

/* the value of a key in a key=value file, malloc'd */
static char *prop(const char *file, const char *key)
{
    FILE *f = fopen(file, "r");
    char *line = NULL, *r = NULL;
    size_t cap = 0;
    while (f && !r && getline(&line, &cap, f) >= 0) {
        char *p = line;
        while (isspace((unsigned char)*p)) p++;
        size_t kl = strlen(key);
        if (*p == '#' || strncmp(p, key, kl)) continue;
        p += kl;
        while (*p == ' ' || *p == '\t') p++;
        if (*p != '=' && *p != ':') continue;
        p++;
        while (*p == ' ' || *p == '\t') p++;
        p[strcspn(p, "\r\n")] = 0;
        size_t l = strlen(p);
        if (l >= 2 && (p[0] == '"' || p[0] == '\'') && p[l - 1] == p[0]) { p[l - 1] = 0; p++; }
        r = strdup(p);
    }
    if (f) fclose(f);
    free(line);
    return r;
}

static char *priority_value(JNIEnv *env, const char *key)
{
    char *r = NULL;
    const char *homes[] = { "CONF", "TASKD_HOME" };
    for (int i = 0; i < 2 && !r && key; i++) {
        char *h = env_get(env, homes[i]), *file;
        if (h && asprintf(&file, "%s/priorities.cfg", h) >= 0) {
            r = prop(file, key);
            free(file);
        }
        free(h);
    }
    return r;
}

static int priority(JNIEnv *env, const char *type, const char *delta)
{
    char *b = priority_value(env, type), *d = priority_value(env, delta), *e;
    long p = 9999;
    if (b) { long v = strtol(b, &e, 10); if (e != b && !*e) p = v; }
    if (d) { long v = strtol(d, &e, 10); if (e != d && !*e) p += v; }
    free(b); free(d);
    return p > 9999 ? 9999 : p < 0 ? 0 : (int)p;
}

typedef struct { char *ptype, *cmd, *cls, *delta, *job, *sub, *info; int rel; } task_t;

static void task_get(JNIEnv *env, task_t *t, jstring a, jstring b, jstring c, jstring d, jstring e, jstring f, jstring g, jint rel)
{
    t->ptype = jstr(env, a); t->cmd = jstr(env, b); t->cls = jstr(env, c); t->delta = jstr(env, d);
    t->job = jstr(env, e); t->sub = jstr(env, f); t->info = jstr(env, g); t->rel = rel;
}

static void task_free(task_t *t)
{
    free(t->ptype); free(t->cmd); free(t->cls); free(t->delta); free(t->job); free(t->sub); free(t->info);
}

/* "JD<epoch ms>-<counter>", after "<server id>-" when $CONF/serverid.cfg names one (as Taskd.addTask) */
static char *job_id(JNIEnv *env)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    char *conf = env_get(env, "CONF"), *cfg = NULL, *server = NULL, *r;
    if (conf && asprintf(&cfg, "%s/serverid.cfg", conf) >= 0) server = prop(cfg, "SELF_SERVER_ID");
    if (asprintf(&r, "%s%sJD%lld-%lu", server ? server : "", server ? "-" : "",
                 (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000, next_count()) < 0) r = NULL;
    free(conf); free(cfg); free(server);
    return r;
}

static char *task_name(JNIEnv *env, task_t *t)
{
    char date[16], *job = t->job ? strdup(t->job) : job_id(env), *r;
    time_t now = time(NULL);
    struct tm tm;
    strftime(date, sizeof date, "%Y%m%d%H%M%S", localtime_r(&now, &tm));
    if (asprintf(&r, "%04d.%s.%s.S%s.T%s-N%d-%lu.R%04d.%s", priority(env, t->ptype, t->delta), date, job,
                 t->sub ? t->sub : "0", date, (int)getpid(), next_count(), t->rel, t->cls ? t->cls : "class") < 0) r = NULL;
    free(job);
    return r;
}

static char *task_content(task_t *t)
{
    char *r;
    if (asprintf(&r, "%s%s%s%s", t->cmd ? t->cmd : "", t->cmd ? "\n" : "", t->info ? t->info : "", t->info ? "\n" : "") < 0) return NULL;
    return r;
}

JNIEXPORT jint JNICALL Java_mellevex_util_CreateTaskFile_originalCreateTaskFileNative(JNIEnv *env, jclass cls,
    jstring ptype, jstring cmd, jstring cname, jstring delta, jstring job, jstring sub, jstring info, jint rel)
{
    task_t t;
    task_get(env, &t, ptype, cmd, cname, delta, job, sub, info, rel);
    char *dir = env_get(env, "TASKD_GLOBALQUEUE"), *name = task_name(env, &t), *content = task_content(&t);
    char *tmpdir = NULL, *tmp = NULL, *file = NULL;
    int rc = -1;
    if (dir && name && content && asprintf(&tmpdir, "%s/.incoming", dir) >= 0 && mkdirs(tmpdir, 0775) == 0
        && asprintf(&tmp, "%s/%s", tmpdir, name) >= 0 && asprintf(&file, "%s/%s", dir, name) >= 0) {
        FILE *f = fopen(tmp, "w");
        if (f && fputs(content, f) >= 0 && fclose(f) == 0 && rename(tmp, file) == 0) rc = 0;
        else if (f) unlink(tmp);
    }
    task_free(&t);
    free(dir); free(name); free(content); free(tmpdir); free(tmp); free(file);
    return rc;
}

JNIEXPORT jstring JNICALL Java_mellevex_util_CreateTaskFile_generateJobIDNative(JNIEnv *env, jclass cls)
{
    char *j = job_id(env);
    jstring r = (*env)->NewStringUTF(env, j);
    free(j);
    return r;
}

JNIEXPORT jstring JNICALL Java_mellevex_util_CreateTaskFile_getTaskName(JNIEnv *env, jclass cls,
    jstring ptype, jstring cmd, jstring cname, jstring delta, jstring job, jstring sub, jstring info, jint rel)
{
    task_t t;
    task_get(env, &t, ptype, cmd, cname, delta, job, sub, info, rel);
    char *n = task_name(env, &t);
    jstring r = (*env)->NewStringUTF(env, n);
    task_free(&t);
    free(n);
    return r;
}

JNIEXPORT jstring JNICALL Java_mellevex_util_CreateTaskFile_getTaskContent(JNIEnv *env, jclass cls,
    jstring ptype, jstring cmd, jstring cname, jstring delta, jstring job, jstring sub, jstring info, jint rel)
{
    task_t t;
    task_get(env, &t, ptype, cmd, cname, delta, job, sub, info, rel);
    char *c = task_content(&t);
    jstring r = (*env)->NewStringUTF(env, c);
    task_free(&t);
    free(c);
    return r;
}
