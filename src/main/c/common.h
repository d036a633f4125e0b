/* Helpers shared by the product's JNI libraries (each library links its own copy). */
#ifndef PACS_NATIVE_COMMON_H
#define PACS_NATIVE_COMMON_H
#include <jni.h>
#include <stdint.h>
#include <stddef.h>

/* value of a setenv.prp key, read through mellevex.imsession.IMEnvBase.getEnv as the Java side does; malloc'd or NULL */
char *env_get(JNIEnv *env, const char *key);
/* malloc'd UTF-8 copy of a Java string, NULL for null */
char *jstr(JNIEnv *env, jstring s);
/* throws a new exception of the class (e.g. "java/lang/RuntimeException") */
void throw_new(JNIEnv *env, const char *cls, const char *msg);
/* mkdir -p; 0 on success */
int mkdirs(const char *path, int mode);
/* removes the empty folders from dir up to (not including) root */
void prune_empty(const char *root, const char *dir);
/* lowercase hex MD5 of data into out[33] */
void md5_hex(const unsigned char *data, size_t len, char out[33]);
/* "a/b" joined into a malloc'd string, one slash between */
char *path_join(const char *a, const char *b);
/* the hashed folder of a name, "h1h2/h3h4/name/" (DirHash's layout), malloc'd */
char *dirhash(const char *name);
/* lock file, waiting up to timeout_ms; 1 when taken. A process may take its own lock again (counted); the lock
 * of a process that is gone is taken over. Release: 1 when this process held it. */
int lockfile_take(const char *file, int timeout_ms);
int lockfile_release(const char *file);
#endif
