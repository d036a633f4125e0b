/* Connection to the product's database with the setenv keys (shared by the libraries that use the database). */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "common.h"
#include "dbconnect.h"

MYSQL *db_connect(JNIEnv *env, char *err, size_t errlen)
{
    char *host = env_get(env, "MYSQL_HOST"), *port = env_get(env, "MYSQL_TCP_PORT");
    char *user = env_get(env, "USER"), *db = env_get(env, "DBNAME");
    unsigned int nport = port ? (unsigned int)atoi(port) : 0;
    char *colon = host ? strchr(host, ':') : NULL;
    if (colon) { *colon = 0; nport = (unsigned int)atoi(colon + 1); }
    mysql_thread_init();
    MYSQL *c = mysql_init(NULL);
    if (c && !mysql_real_connect(c, host ? host : "127.0.0.1", user, NULL, db ? db : "imagemedical",
                                 nport ? nport : 3306, NULL, 0)) {
        snprintf(err, errlen, "native database connection failed: %s", mysql_error(c));
        mysql_close(c);
        c = NULL;
    } else if (c) {
        mysql_set_character_set(c, "utf8mb4");
        mysql_query(c, "SET SESSION sql_mode=''");
    }
    free(host); free(port); free(user); free(db);
    return c;
}

MYSQL *db_handle(JNIEnv *env, jlong handle, int *own)
{
    *own = 0;
    if (handle != 0) return (MYSQL *)(intptr_t)handle;
    char err[512];
    MYSQL *c = db_connect(env, err, sizeof err);
    if (c) *own = 1;
    return c;
}

char *db_table(JNIEnv *env, const char *key)
{
    char *t = env_get(env, key);
    return t ? t : strdup(key);
}

char *db_column(JNIEnv *env, const char *colid)
{
    jclass cls = (*env)->FindClass(env, "com/calretro/pacs/app/broker/table/internals/imtables/IMBaseFieldManagerImpl");
    if (cls == NULL) { (*env)->ExceptionClear(env); return strdup(colid); }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "staticGetDbName", "(Ljava/lang/String;)Ljava/lang/String;");
    if (m == NULL) { (*env)->ExceptionClear(env); return strdup(colid); }
    jstring k = (*env)->NewStringUTF(env, colid);
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, cls, m, k);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); v = NULL; }
    char *r = jstr(env, v);
    return (r && *r) ? r : (free(r), strdup(colid));
}

static MYSQL_STMT *prepare(MYSQL *c, const char *sql, int n, const char **params, MYSQL_BIND *b, unsigned long *lens)
{
    MYSQL_STMT *st = mysql_stmt_init(c);
    if (!st || mysql_stmt_prepare(st, sql, strlen(sql))) { if (st) mysql_stmt_close(st); return NULL; }
    memset(b, 0, sizeof(MYSQL_BIND) * (n ? n : 1));
    static my_bool isnull = 1;
    for (int i = 0; i < n; i++) {
        b[i].buffer_type = params[i] ? MYSQL_TYPE_STRING : MYSQL_TYPE_NULL;
        b[i].buffer = (void *)params[i];
        lens[i] = params[i] ? strlen(params[i]) : 0;
        b[i].length = &lens[i];
        if (!params[i]) b[i].is_null = &isnull;
    }
    if ((n && mysql_stmt_bind_param(st, b)) || mysql_stmt_execute(st)) { mysql_stmt_close(st); return NULL; }
    return st;
}

long db_exec(MYSQL *c, const char *sql, int n, const char **params)
{
    MYSQL_BIND *b = calloc(n + 1, sizeof(MYSQL_BIND));
    unsigned long *lens = calloc(n + 1, sizeof(unsigned long));
    MYSQL_STMT *st = prepare(c, sql, n, params, b, lens);
    long r = st ? (long)mysql_stmt_affected_rows(st) : -1;
    if (st) mysql_stmt_close(st);
    free(b); free(lens);
    return r;
}

char *db_query1(MYSQL *c, const char *sql, int n, const char **params)
{
    MYSQL_BIND b[16];
    unsigned long lens[16];
    MYSQL_STMT *st = prepare(c, sql, n, params, b, lens);
    if (!st) return NULL;
    char buf[4096];
    unsigned long len = 0;
    my_bool isnull = 0;
    MYSQL_BIND out;
    memset(&out, 0, sizeof out);
    out.buffer_type = MYSQL_TYPE_STRING;
    out.buffer = buf;
    out.buffer_length = sizeof buf - 1;
    out.length = &len;
    out.is_null = &isnull;
    char *r = NULL;
    if (!mysql_stmt_bind_result(st, &out) && mysql_stmt_fetch(st) == 0 && !isnull) {
        buf[len < sizeof buf ? len : sizeof buf - 1] = 0;
        r = strdup(buf);
    }
    mysql_stmt_close(st);
    return r;
}

char **db_select(MYSQL *c, const char *sql, int n, const char **params, int ncols, int *nrows)
{
    MYSQL_BIND *b = calloc(n + 1, sizeof(MYSQL_BIND));
    unsigned long *lens = calloc(n + 1, sizeof(unsigned long));
    MYSQL_STMT *st = prepare(c, sql, n, params, b, lens);
    char **rows = NULL;
    *nrows = 0;
    if (st) {
        MYSQL_BIND out[ncols];
        char buf[ncols][4096];
        unsigned long len[ncols];
        my_bool isnull[ncols];
        memset(out, 0, sizeof out);
        for (int i = 0; i < ncols; i++) {
            out[i].buffer_type = MYSQL_TYPE_STRING;
            out[i].buffer = buf[i];
            out[i].buffer_length = sizeof buf[i] - 1;
            out[i].length = &len[i];
            out[i].is_null = &isnull[i];
        }
        if (!mysql_stmt_bind_result(st, out)) {
            while (mysql_stmt_fetch(st) == 0) {
                rows = realloc(rows, sizeof(char *) * (*nrows + 1) * ncols);
                for (int i = 0; i < ncols; i++) {
                    buf[i][len[i] < sizeof buf[i] ? len[i] : sizeof buf[i] - 1] = 0;
                    rows[*nrows * ncols + i] = isnull[i] ? NULL : strdup(buf[i]);
                }
                (*nrows)++;
            }
        }
        mysql_stmt_close(st);
    }
    free(b); free(lens);
    return rows ? rows : calloc(1, sizeof(char *));
}
