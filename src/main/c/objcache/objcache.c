/* libObjCacheNative.so: com.calretro.pacs.store.ObjectDB.touchobjcachedb, the object cache touch that
 * ObjectDB.touchObjCache falls back on when no unlocked cache entry of the study was refreshed. As its Java
 * predecessor (touchObjCache_deprec) does it: refresh the entry (EPOBJCACHETBL) if one is there; else, when
 * mapMissingObjCache is set, under LockSimpleGlobal's lock row OBJCACHE_<study> (EPLOCKTBL, up to 30 s) import the study's objects from its
 * objectdb.meta (in the meta folder, see metaloc.c; ObjMetaWriter's format: version 1, the field count, the
 * tab-separated field names, then one row a line of URL-encoded values, <<NULL>> for null) into OBJECTTBL, and add
 * the cache entry. */
#define _GNU_SOURCE
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "../common.h"
#include "../dbconnect.h"
#include "../metaloc.h"
#include "com_calretro_pacs_store_ObjectDB.h"

static void url_decode(char *s)
{
    char *o = s;
    for (; *s; s++) {
        if (*s == '+') *o++ = ' ';
        else if (*s == '%' && isxdigit((unsigned char)s[1]) && isxdigit((unsigned char)s[2])) {
            char h[3] = { s[1], s[2], 0 };
            *o++ = (char)strtol(h, NULL, 16);
            s += 2;
        } else *o++ = *s;
    }
    *o = 0;
}

/* splits a line at tabs in place; the number of fields */
static int split_tabs(char *line, char **f, int max)
{
    int n = 0;
    for (char *p = line;; p++) {
        if (n < max) f[n] = p;
        n++;
        p = strchr(p, '\t');
        if (!p) break;
        *p = 0;
    }
    return n;
}

static void import_meta(JNIEnv *env, MYSQL *m, const char *study)
{
    char *loc = NULL, *file = NULL, *line = NULL, *q = NULL, *tbl = db_table(env, "OBJECTTBL");
    size_t cap = 0;
    FILE *f = NULL;
    meta_location(env, study, 0, 0, 1, &loc);
    if (!loc || !(file = path_join(loc, "objectdb.meta")) || !(f = fopen(file, "r"))) goto end;
    if (getline(&line, &cap, f) < 0 || atoi(line) != 1 || getline(&line, &cap, f) < 0) goto end;
    int nf = atoi(line);
    if (nf <= 0 || nf > 1000 || getline(&line, &cap, f) < 0) goto end;
    line[strcspn(line, "\r\n")] = 0;
    char *names[1000];
    if (split_tabs(line, names, nf) != nf) goto end;
    size_t ql = strlen(tbl) + 64;
    for (int i = 0; i < nf; i++) ql += strlen(names[i]) + 4;
    q = malloc(ql);
    char *p = q + sprintf(q, "INSERT IGNORE INTO %s (", tbl);
    for (int i = 0; i < nf; i++) p += sprintf(p, "%s%s", i ? "," : "", names[i]);
    p += sprintf(p, ") VALUES (");
    for (int i = 0; i < nf; i++) p += sprintf(p, "%s?", i ? "," : "");
    strcpy(p, ")");
    char *vals[1000];
    while (getline(&line, &cap, f) >= 0) {
        line[strcspn(line, "\r\n")] = 0;
        if (split_tabs(line, vals, nf) != nf) break; /* a malformed line ends the import */
        for (int i = 0; i < nf; i++) {
            if (!strcmp(vals[i], "<<NULL>>")) vals[i] = NULL;
            else url_decode(vals[i]);
        }
        db_exec(m, q, nf, (const char **)vals);
    }
end:
    if (f) fclose(f);
    free(loc); free(file); free(line); free(q); free(tbl);
}

JNIEXPORT jboolean JNICALL Java_com_calretro_pacs_store_ObjectDB_touchobjcachedb(JNIEnv *env, jclass cls, jlong handle,
                                                                                 jstring jstudy, jboolean mapMissing)
{
    if (jstudy == NULL) {
        throw_new(env, "java/lang/NullPointerException", "study is null");
        return JNI_FALSE;
    }
    int own, ok = 0;
    MYSQL *m = db_handle(env, handle, &own);
    char *study = jstr(env, jstudy), *tbl = db_table(env, "EPOBJCACHETBL"), *q = NULL, *lock = NULL;
    const char *p[] = { study };
    if (!m) goto end;
    if (asprintf(&q, "UPDATE %s SET OCTIME=NOW() WHERE OCSTUDY=? AND OCLOCKED=0", tbl) < 0) goto end;
    if (db_exec(m, q, 1, p) == 1) { ok = 1; goto end; }
    if (!mapMissing || asprintf(&lock, "OBJCACHE_%s", study) < 0) goto end;
    const char *lp[] = { lock, lock, "LSG_touch" };
    char *ltbl = db_table(env, "EPLOCKTBL"), *lq = NULL, *rq = NULL;
    int locked = 0;
    if (asprintf(&lq, "INSERT INTO %s (LCKID,LCKRESOURCE,LCKACTOR,LCKTYPE,LCKTIME,LCKCOUNTER) VALUES (?,?,?,0,NOW(),1)", ltbl) >= 0
        && asprintf(&rq, "DELETE FROM %s WHERE LCKID=? AND LCKCOUNTER<2", ltbl) >= 0) {
        for (int waited = 0; !(locked = db_exec(m, lq, 3, lp) == 1) && waited < 30000; waited += 25) usleep(25000);
    }
    free(ltbl); free(lq);
    if (!locked) { free(rq); goto end; }
    free(q);
    if (asprintf(&q, "SELECT OCSTUDY FROM %s WHERE OCSTUDY=? AND OCLOCKED=0", tbl) >= 0) {
        char *cached = db_query1(m, q, 1, p);
        if (cached) ok = 1;
        free(cached);
        free(q);
        q = NULL;
        if (!ok) {
            import_meta(env, m, study);
            if (asprintf(&q, "INSERT INTO %s (OCSTUDY,OCTIME,OCLOCKED) VALUES (?,NOW(),0)", tbl) >= 0)
                ok = db_exec(m, q, 1, p) == 1;
        }
    }
    db_exec(m, rq, 1, lp);
    free(rq);
end:
    if (own && m) mysql_close(m);
    free(study); free(tbl); free(q); free(lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}
