/* libRefCount.so: mellevex.util.ReferenceCounter's native methods over the reference counter table (setenv key
 * REFCOUNTTBL; columns as RefCountEntityEnum maps the COLIDs RCID, RCTY, RCRE, RCCO), one row per
 * (id, type, referrer) with its multiplicity in the counter, as RefCountDB reads it.
 * batch: in one transaction, each added or created referrer counts one up, each removed one counts one down
 * (the row goes at 0). The mode is checked first (ReferenceCounter's REFERENCE_MODE_*): CREATE_ONLY fails when
 * the id has references already, EXISTING_ONLY when it has none; DEFAULT and DONT_CHECK don't check. Removing a
 * referrer that is not there fails the batch. The comment has no column and is not stored.
 * load: fills m_referrers with the referrers and their counts. checkAndRelease: when the id has no references
 * left, its rows are deleted and it answers true. batch without a connection opens one of its own.
 * When a batch takes the last reference of an OBJECTFILE, STUDYDIR or STUDYDB id away, the id is released: the task
 * "cases.On<type>Released -t TYPE -e RELEASED -i ID -x" is queued (priority RELEASE_REFERENCES, as StorescpReg
 * queues a release) as a task file in the task daemon's queue folder (CreateTaskFile.originalCreateTaskFileNative);
 * -x lets it keep what got a reference again since. */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "../common.h"
#include "../dbconnect.h"
#include "mellevex_util_ReferenceCounter.h"

typedef struct { char *tbl, *id, *ty, *re, *co; } cols_t;

static void cols_get(JNIEnv *env, cols_t *c)
{
    c->tbl = db_table(env, "REFCOUNTTBL");
    c->id = db_column(env, "RCID"); c->ty = db_column(env, "RCTY");
    c->re = db_column(env, "RCRE"); c->co = db_column(env, "RCCO");
}

static void cols_free(cols_t *c)
{
    free(c->tbl); free(c->id); free(c->ty); free(c->re); free(c->co);
}

static long total(MYSQL *m, cols_t *c, const char *type, const char *id)
{
    char *q;
    if (asprintf(&q, "SELECT COALESCE(SUM(%s),0) FROM %s WHERE %s=? AND %s=?", c->co, c->tbl, c->id, c->ty) < 0) return -1;
    const char *p[] = { id, type };
    char *v = db_query1(m, q, 2, p);
    long r = v ? atol(v) : -1;
    free(v); free(q);
    return r;
}

static int count_up(MYSQL *m, cols_t *c, const char *type, const char *id, const char *ref)
{
    char *q;
    const char *p[] = { id, type, ref };
    if (asprintf(&q, "UPDATE %s SET %s=%s+1 WHERE %s=? AND %s=? AND %s=?", c->tbl, c->co, c->co, c->id, c->ty, c->re) < 0) return 0;
    long n = db_exec(m, q, 3, p);
    free(q);
    if (n > 0) return 1;
    if (n < 0 || asprintf(&q, "INSERT INTO %s (%s,%s,%s,%s) VALUES (?,?,?,1)", c->tbl, c->id, c->ty, c->re, c->co) < 0) return 0;
    n = db_exec(m, q, 3, p);
    free(q);
    return n > 0;
}

static int count_down(MYSQL *m, cols_t *c, const char *type, const char *id, const char *ref)
{
    char *q;
    const char *p[] = { id, type, ref };
    if (asprintf(&q, "UPDATE %s SET %s=%s-1 WHERE %s=? AND %s=? AND %s=? AND %s>0", c->tbl, c->co, c->co, c->id, c->ty, c->re, c->co) < 0) return 0;
    long n = db_exec(m, q, 3, p);
    free(q);
    if (n <= 0 || asprintf(&q, "DELETE FROM %s WHERE %s=? AND %s=? AND %s=? AND %s<=0", c->tbl, c->id, c->ty, c->re, c->co) < 0) return 0;
    db_exec(m, q, 3, p);
    free(q);
    return 1;
}

/* each element of the array through fn; 1 when all succeeded */
static int each(JNIEnv *env, MYSQL *m, cols_t *c, const char *type, const char *id, jobjectArray a,
                int (*fn)(MYSQL *, cols_t *, const char *, const char *, const char *))
{
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    int ok = 1;
    for (jsize i = 0; ok && i < n; i++) {
        char *ref = jstr(env, (jstring)(*env)->GetObjectArrayElement(env, a, i));
        ok = ref && fn(m, c, type, id, ref);
        free(ref);
    }
    return ok;
}

static void released(JNIEnv *env, const char *type, const char *id)
{
    const char *script = !strcmp(type, "OBJECTFILE") ? "OnObjectFileReleased" : !strcmp(type, "STUDYDIR") ? "OnStudydirReleased"
                       : !strcmp(type, "STUDYDB") ? "OnStudyDbReleased" : NULL;
    char *cmd;
    if (!script || asprintf(&cmd, "cases.%s -t %s -e RELEASED -i %s -x", script, type, id) < 0) return;
    jclass c = (*env)->FindClass(env, "mellevex/util/CreateTaskFile");
    jmethodID m = c ? (*env)->GetStaticMethodID(env, c, "originalCreateTaskFileNative",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I") : NULL;
    if (m) {
        jstring p = (*env)->NewStringUTF(env, "RELEASE_REFERENCES"), k = (*env)->NewStringUTF(env, cmd);
        (*env)->CallStaticIntMethod(env, c, m, p, k, (*env)->NewStringUTF(env, "class"), NULL, NULL, NULL, NULL, 0);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    free(cmd);
}

static jboolean do_batch(JNIEnv *env, jlong handle, jstring jtype, jstring jid, jobjectArray add, jobjectArray create,
                         jobjectArray rem, jint mode)
{
    int own, ok = 0;
    MYSQL *m = db_handle(env, handle, &own);
    char *type = jstr(env, jtype), *id = jstr(env, jid);
    cols_t c;
    cols_get(env, &c);
    if (m && type && id && mysql_query(m, "START TRANSACTION") == 0) {
        long t = (mode == 1 || mode == 2) ? total(m, &c, type, id) : 0;
        ok = t >= 0 && !(mode == 1 && t > 0) && !(mode == 2 && t == 0)
             && each(env, m, &c, type, id, add, count_up) && each(env, m, &c, type, id, create, count_up)
             && each(env, m, &c, type, id, rem, count_down);
        mysql_query(m, ok ? "COMMIT" : "ROLLBACK");
        if (ok && rem && (*env)->GetArrayLength(env, rem) > 0 && total(m, &c, type, id) == 0) released(env, type, id);
    }
    cols_free(&c);
    free(type); free(id);
    if (own) mysql_close(m);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_mellevex_util_ReferenceCounter_batchdb(JNIEnv *env, jclass cls, jlong handle, jstring type,
        jstring id, jobjectArray add, jobjectArray create, jobjectArray rem, jstring comment, jint mode)
{
    return do_batch(env, handle, type, id, add, create, rem, mode);
}

JNIEXPORT jboolean JNICALL Java_mellevex_util_ReferenceCounter_batch(JNIEnv *env, jclass cls, jstring type, jstring id,
        jobjectArray add, jobjectArray create, jobjectArray rem, jstring comment, jint mode)
{
    return do_batch(env, 0, type, id, add, create, rem, mode);
}

static char *field_str(JNIEnv *env, jobject self, const char *name)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, "Ljava/lang/String;");
    return jstr(env, (jstring)(*env)->GetObjectField(env, self, f));
}

JNIEXPORT jboolean JNICALL Java_mellevex_util_ReferenceCounter_load(JNIEnv *env, jobject self)
{
    int own, ok = 0;
    MYSQL *m = db_handle(env, 0, &own);
    char *type = field_str(env, self, "m_type"), *id = field_str(env, self, "m_id"), *q = NULL;
    cols_t c;
    cols_get(env, &c);
    jobject table = (*env)->GetObjectField(env, self,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "m_referrers", "Ljava/util/Hashtable;"));
    jclass ht = (*env)->FindClass(env, "java/util/Hashtable");
    jclass ic = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID put = (*env)->GetMethodID(env, ht, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID clear = (*env)->GetMethodID(env, ht, "clear", "()V");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;");
    (*env)->CallVoidMethod(env, table, clear);
    if (m && type && id && asprintf(&q, "SELECT %s, %s FROM %s WHERE %s=? AND %s=? AND %s>0", c.re, c.co, c.tbl,
                                    c.id, c.ty, c.co) >= 0) {
        const char *p[] = { id, type };
        int n = 0;
        char **rows = db_select(m, q, 2, p, 2, &n);
        for (int i = 0; i < n; i++) {
            jstring k = (*env)->NewStringUTF(env, rows[2 * i] ? rows[2 * i] : "");
            jobject v = (*env)->CallStaticObjectMethod(env, ic, valueOf, (jint)(rows[2 * i + 1] ? atoi(rows[2 * i + 1]) : 0));
            (*env)->CallObjectMethod(env, table, put, k, v);
            (*env)->DeleteLocalRef(env, k);
            (*env)->DeleteLocalRef(env, v);
            free(rows[2 * i]); free(rows[2 * i + 1]);
        }
        free(rows);
        free(q);
        ok = 1;
    }
    cols_free(&c);
    free(type); free(id);
    if (own) mysql_close(m);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_mellevex_util_ReferenceCounter_checkAndRelease(JNIEnv *env, jobject self)
{
    int own, ok = 0;
    MYSQL *m = db_handle(env, 0, &own);
    char *type = field_str(env, self, "m_type"), *id = field_str(env, self, "m_id"), *q;
    cols_t c;
    cols_get(env, &c);
    if (m && type && id && total(m, &c, type, id) == 0
        && asprintf(&q, "DELETE FROM %s WHERE %s=? AND %s=?", c.tbl, c.id, c.ty) >= 0) {
        const char *p[] = { id, type };
        ok = db_exec(m, q, 2, p) >= 0;
        free(q);
    }
    cols_free(&c);
    free(type); free(id);
    if (own) mysql_close(m);
    return ok ? JNI_TRUE : JNI_FALSE;
}
