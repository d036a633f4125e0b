/* The study's meta folder (its storage location for storestate.rec, objectdb.meta, ...), shared by the libraries
 * that need it (Meta, StoreState, ObjectDB). */
#ifndef PACS_METALOC_H
#define PACS_METALOC_H
#include "common.h"
/* in the order of mellevex.meta.Status */
typedef enum { ST_OK, ST_OK_NEW, ST_OK_COPIED, ST_OK_TEMP, ST_MISSING, ST_REPOSITORY_ERROR, ST_ERROR } meta_status;
extern const char *META_STATUS_NAMES[];
/* the location (malloc'd, in *loc) and status of the study's meta folder */
meta_status meta_location(JNIEnv *env, const char *study, int create, int useTemp, int handleLegacy, char **loc);
/* removes the study's meta folder (temp: its temporary one); 1 when one was removed */
int meta_delete(JNIEnv *env, const char *study, int temp);
/* rm -rf; 0 on success */
int rm_rf(const char *path);
#endif
