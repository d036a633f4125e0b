/* libSyslogNative.so: mellevex.util.Syslog's native methods, over the C library's openlog/syslog/closelog. */
#include <stdlib.h>
#include <syslog.h>
#include "../common.h"
#include "mellevex_util_Syslog.h"

/* openlog keeps the ident pointer, so the copy lives until the next open or close */
static char *s_ident = NULL;

JNIEXPORT void JNICALL Java_mellevex_util_Syslog_openLog(JNIEnv *env, jclass cls, jstring ident, jint opt, jint facility)
{
    char *old = s_ident;
    s_ident = jstr(env, ident);
    openlog(s_ident, opt, facility);
    free(old);
}

JNIEXPORT void JNICALL Java_mellevex_util_Syslog_sysLog(JNIEnv *env, jclass cls, jint priority, jstring message)
{
    char *m = jstr(env, message);
    syslog(priority, "%s", m ? m : "");
    free(m);
}

JNIEXPORT void JNICALL Java_mellevex_util_Syslog_closeLog(JNIEnv *env, jclass cls)
{
    closelog();
    free(s_ident);
    s_ident = NULL;
}
