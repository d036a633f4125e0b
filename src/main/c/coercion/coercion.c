/* libCoercion.so: mellevex.util.Coercion.checkSyntax(file): checks a data coercion rule file and gives ""
 * when it is correct, else the errors, one line each ("line N: ..."), as DicomToolbox.isSyntaxOK shows them.
 * The rule syntax is the one the callers write (CreateDicomMedia): one rule a line, (gggg,eeee)="value" with
 * \" and \\ escapes inside the quotes, or an unquoted value to the end of the line; empty lines and lines
 * starting with # are skipped. */
#define _GNU_SOURCE
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "../common.h"
#include "mellevex_util_Coercion.h"

static const char *check_line(const char *p)
{
    while (*p == ' ' || *p == '\t') p++;
    if (*p == 0 || *p == '#') return NULL;
    if (*p++ != '(') return "a rule starts with (gggg,eeee)";
    for (int i = 0; i < 9; i++, p++) {
        if (i == 4 ? *p != ',' : !isxdigit((unsigned char)*p)) return "the tag is not (gggg,eeee) in hex digits";
    }
    if (*p++ != ')') return "the tag is not closed by )";
    while (*p == ' ' || *p == '\t') p++;
    if (*p++ != '=') return "= is missing after the tag";
    while (*p == ' ' || *p == '\t') p++;
    if (*p != '"') return NULL;
    for (p++; *p && *p != '"'; p++) {
        if (*p == '\\' && !*++p) break;
    }
    if (*p != '"') return "the quoted value is not closed";
    for (p++; *p == ' ' || *p == '\t' || *p == '\r'; p++) ;
    return *p ? "text after the quoted value" : NULL;
}

JNIEXPORT jstring JNICALL Java_mellevex_util_Coercion_checkSyntax(JNIEnv *env, jclass cls, jstring file)
{
    char *name = jstr(env, file);
    FILE *f = name ? fopen(name, "r") : NULL;
    char *out = NULL, *line = NULL;
    size_t outlen = 0, cap = 0;
    FILE *o = open_memstream(&out, &outlen);
    if (f == NULL) {
        fprintf(o, "cannot read %s\n", name ? name : "(null)");
    } else {
        int n = 0;
        while (getline(&line, &cap, f) >= 0) {
            n++;
            line[strcspn(line, "\n")] = 0;
            const char *e = check_line(line);
            if (e) fprintf(o, "line %d: %s: %s\n", n, e, line);
        }
        fclose(f);
    }
    fclose(o);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out); free(line); free(name);
    return r;
}
