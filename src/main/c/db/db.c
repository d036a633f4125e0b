/* libDbNative.so: com.calretro.pacs.store.NativeConnection, the per-thread native database connection
 * (MariaDB's C client) that is handed as a handle (MYSQL*) to the libraries that take one.
 * Connects with the setenv keys that IMEnvBase's JDBC connection uses: MYSQL_HOST (host or host:port),
 * MYSQL_TCP_PORT, USER (no password), DBNAME (default imagemedical). */
#include <stdlib.h>
#include <string.h>
#include <mysql.h>
#include "../common.h"
#include "com_calretro_pacs_store_NativeConnection.h"
#include "dbconnect.h"

JNIEXPORT jlong JNICALL Java_com_calretro_pacs_store_NativeConnection_initdb(JNIEnv *env, jclass cls)
{
    char err[512];
    MYSQL *c = db_connect(env, err, sizeof err);
    if (c == NULL) {
        throw_new(env, "java/lang/RuntimeException", err);
        return 0;
    }
    return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_com_calretro_pacs_store_NativeConnection_mysqlThreadInit(JNIEnv *env, jclass cls)
{
    mysql_thread_init();
}

JNIEXPORT void JNICALL Java_com_calretro_pacs_store_NativeConnection_closedb(JNIEnv *env, jclass cls, jlong handle)
{
    if (handle != 0) mysql_close((MYSQL *)(intptr_t)handle);
}
