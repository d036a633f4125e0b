/* Connection to the product's database with the setenv keys (shared by the libraries that use the database). */
#ifndef PACS_DBCONNECT_H
#define PACS_DBCONNECT_H
#include <mysql.h>
#include <jni.h>
#include "common.h"
/* a new connection, or NULL with the reason in err */
MYSQL *db_connect(JNIEnv *env, char *err, size_t errlen);
/* the handle given by Java, or a connection of this call (*own set to 1, to be closed) when it is 0 */
MYSQL *db_handle(JNIEnv *env, jlong handle, int *own);
/* the table name that a setenv key (e.g. REFCOUNTTBL) gives, else the key; malloc'd */
char *db_table(JNIEnv *env, const char *key);
/* the column name of a COLID as the Java side maps it (IMBaseFieldManagerImpl.staticGetDbName), else the COLID; malloc'd */
char *db_column(JNIEnv *env, const char *colid);
/* runs a statement with string parameters (NULL = SQL NULL); returns affected rows, or -1 */
long db_exec(MYSQL *c, const char *sql, int n, const char **params);
/* runs a query with string parameters; its rows (ncols values each, malloc'd; NULL for SQL NULL) and their count */
char **db_select(MYSQL *c, const char *sql, int n, const char **params, int ncols, int *nrows);
/* runs a query with string parameters and returns its first column of the first row (malloc'd), NULL if none */
char *db_query1(MYSQL *c, const char *sql, int n, const char **params);
#endif
