/* libHerelodjni.so: mellevex.dicom.Herelod's native methods. The product's DICOM daemon ("herelod") is not in the
 * project, so this library does its dump work itself, in process: it parses the DICOM file (Part 10 or bare;
 * explicit VR little endian, implicit VR little endian, and the encapsulated syntaxes' explicit LE datasets) and
 * gives the text that DicomItem.read takes: one line "(gggg,eeee) VR value" per element, "Empty Value" for an empty
 * value, sequences as "(gggg,eeee) SQ" ... items between "(fffe,e000) na" lines ... "(gggg,eeee) SQ", values with
 * \ escaped as \\ and line breaks as \n / \r (unescapeNewLines' form), and the "<<<charset>>>" mark of
 * Specific Character Set (0008,0005) at the end (Herelod.GetConvertedResult). Pixel data is left out, and binary
 * values other than numbers are given as their length. batchherel gives the values of the tags asked for, separated
 * by ';': the first numTagsOnce of the first file, then the others of each file (DicomParser.parseImages).
 * Processed and cache images (outputPrefix, cachePrefix, compression, thumbnails) are the daemon's image work and
 * are not made here; a timeout has no meaning in process, and the "daemon" is always there. */
#define _GNU_SOURCE
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "../common.h"
#include "mellevex_dicom_Herelod.h"

typedef struct { const unsigned char *p; size_t n, pos; int implicit; } buf_t;

static uint16_t u16(const unsigned char *p) { return (uint16_t)(p[0] | p[1] << 8); }
static uint32_t u32(const unsigned char *p) { return (uint32_t)p[0] | (uint32_t)p[1] << 8 | (uint32_t)p[2] << 16 | (uint32_t)p[3] << 24; }

/* VRs of common tags, for implicit VR data (others: UN, or SQ when the length is undefined) */
static const char *implicit_vr(uint16_t g, uint16_t e)
{
    static const struct { uint32_t tag; const char *vr; } d[] = {
        { 0x00280002, "US" }, { 0x00280010, "US" }, { 0x00280011, "US" }, { 0x00280100, "US" }, { 0x00280101, "US" },
        { 0x00280102, "US" }, { 0x00280103, "US" }, { 0x00280006, "US" }, { 0x00280004, "CS" }, { 0x00280008, "IS" },
        { 0x7fe00010, "OW" }, { 0x00020001, "OB" }, { 0x00020000, "UL" } };
    uint32_t t = (uint32_t)g << 16 | e;
    for (size_t i = 0; i < sizeof d / sizeof d[0]; i++) if (d[i].tag == t) return d[i].vr;
    if (e == 0) return "UL";
    return NULL;
}

static int is_long_vr(const char *vr)
{
    return !strcmp(vr, "OB") || !strcmp(vr, "OW") || !strcmp(vr, "OF") || !strcmp(vr, "OD") || !strcmp(vr, "OL")
        || !strcmp(vr, "OV") || !strcmp(vr, "SQ") || !strcmp(vr, "UN") || !strcmp(vr, "UT") || !strcmp(vr, "UC")
        || !strcmp(vr, "UR") || !strcmp(vr, "SV") || !strcmp(vr, "UV");
}

static void put_escaped(FILE *o, const unsigned char *v, size_t n)
{
    while (n && (v[n - 1] == ' ' || v[n - 1] == 0)) n--;
    size_t s = 0;
    while (s < n && v[s] == ' ') s++;
    if (s == n) { fputs("Empty Value", o); return; }
    for (size_t i = s; i < n; i++) {
        if (v[i] == '\\') fputs("\\\\", o);
        else if (v[i] == '\n') fputs("\\n", o);
        else if (v[i] == '\r') fputs("\\r", o);
        else fputc(v[i], o);
    }
}

static void put_value(FILE *o, const char *vr, const unsigned char *v, size_t n)
{
    char tmp[64];
    size_t w = !strcmp(vr, "US") || !strcmp(vr, "SS") ? 2 : !strcmp(vr, "UL") || !strcmp(vr, "SL") || !strcmp(vr, "FL") ? 4
             : !strcmp(vr, "FD") ? 8 : 0;
    if (w) {
        if (n < w) { fputs("Empty Value", o); return; }
        for (size_t i = 0; i + w <= n; i += w) {
            const unsigned char *p = v + i;
            if (!strcmp(vr, "US")) snprintf(tmp, sizeof tmp, "%u", u16(p));
            else if (!strcmp(vr, "SS")) snprintf(tmp, sizeof tmp, "%d", (int16_t)u16(p));
            else if (!strcmp(vr, "UL")) snprintf(tmp, sizeof tmp, "%u", u32(p));
            else if (!strcmp(vr, "SL")) snprintf(tmp, sizeof tmp, "%d", (int32_t)u32(p));
            else if (!strcmp(vr, "FL")) { float f; uint32_t x = u32(p); memcpy(&f, &x, 4); snprintf(tmp, sizeof tmp, "%g", f); }
            else { double d; uint64_t x = (uint64_t)u32(p) | (uint64_t)u32(p + 4) << 32; memcpy(&d, &x, 8); snprintf(tmp, sizeof tmp, "%g", d); }
            fprintf(o, "%s%s", i ? "\\\\" : "", tmp);
        }
    } else if (vr[0] == 'O' || !strcmp(vr, "UN") || !strcmp(vr, "AT")) {
        fprintf(o, "(%zu bytes)", n);
    } else {
        put_escaped(o, v, n);
    }
}

/* parses elements until end (or an item / sequence delimiter when nested); 0 on error */
static int parse(buf_t *b, size_t end, FILE *o, char *charset, int depth, FILE *top)
{
    while (b->pos + 8 <= end) {
        const unsigned char *p = b->p + b->pos;
        uint16_t g = u16(p), e = u16(p + 2);
        if (g == 0xfffe) {                                   /* item delimiter / sequence delimiter */
            b->pos += 8;
            if (e == 0xe00d || e == 0xe0dd) return 1;
            continue;
        }
        int implicit = b->implicit && g != 0x0002;
        char vr[3] = "UN";
        uint32_t len;
        if (!implicit) {
            vr[0] = (char)p[4]; vr[1] = (char)p[5];
            if (is_long_vr(vr)) { if (b->pos + 12 > end) return 0; len = u32(p + 8); b->pos += 12; }
            else { len = u16(p + 6); b->pos += 8; }
        } else {
            len = u32(p + 4);
            b->pos += 8;
            const char *d = implicit_vr(g, e);
            if (len == 0xffffffff && !(g == 0x7fe0 && e == 0x0010)) strcpy(vr, "SQ");
            else if (d) strcpy(vr, d);
        }
        if (g == 0x7fe0 && e == 0x0010) {                    /* pixel data: skipped */
            if (len == 0xffffffff) {
                while (b->pos + 8 <= end) {
                    uint16_t ig = u16(b->p + b->pos), ie = u16(b->p + b->pos + 2);
                    uint32_t il = u32(b->p + b->pos + 4);
                    b->pos += 8;
                    if (ig == 0xfffe && ie == 0xe0dd) break;
                    b->pos += il;
                }
            } else b->pos += len;
            continue;
        }
        if (!strcmp(vr, "SQ")) {
            fprintf(o, "(%04x,%04x) SQ \n", g, e);
            size_t send = len == 0xffffffff ? end : b->pos + len;
            if (send > end) return 0;
            while (b->pos + 8 <= send) {
                const unsigned char *q = b->p + b->pos;
                uint16_t ig = u16(q), ie = u16(q + 2);
                uint32_t il = u32(q + 4);
                b->pos += 8;
                if (ig == 0xfffe && ie == 0xe0dd) break;     /* sequence end */
                if (ig != 0xfffe || ie != 0xe000) return 0;
                fprintf(o, "(fffe,e000) na \n");
                size_t iend = il == 0xffffffff ? send : b->pos + il;
                if (iend > send || !parse(b, iend, o, NULL, depth + 1, NULL)) return 0;
                if (il != 0xffffffff) b->pos = iend;
                fprintf(o, "(fffe,e000) na \n");
            }
            if (len != 0xffffffff) b->pos = send;
            fprintf(o, "(%04x,%04x) SQ \n", g, e);
            continue;
        }
        if (len == 0xffffffff || b->pos + len > end) return 0;
        if (g == 0x0002 && e == 0x0010) {                    /* transfer syntax: the dataset's encoding */
            char ts[65] = "";
            memcpy(ts, b->p + b->pos, len < 64 ? len : 64);
            ts[strcspn(ts, " ")] = 0;
            b->implicit = !strcmp(ts, "1.2.840.10008.1.2");
        }
        if (charset && g == 0x0008 && e == 0x0005) {
            size_t l = len < 63 ? len : 63;
            memcpy(charset, b->p + b->pos, l);
            charset[l] = 0;
            while (l && charset[l - 1] == ' ') charset[--l] = 0;
        }
        fprintf(o, "(%04x,%04x) %s ", g, e, vr);
        put_value(o, vr, b->p + b->pos, len);
        fputc('\n', o);
        if (top) {
            fprintf(top, "(%04x,%04x) %s ", g, e, vr);
            put_value(top, vr, b->p + b->pos, len);
            fputc('\n', top);
        }
        b->pos += len;
    }
    return depth == 0;
}

/* the dump of a file (malloc'd) and its charset; NULL when it cannot be read or parsed; with toplines, the lines of
 * the top level elements only */
static char *dump(const char *file, char *charset, int toplines)
{
    FILE *f = fopen(file, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long sz = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = malloc(sz > 0 ? sz : 1);
    size_t n = fread(data, 1, sz > 0 ? sz : 0, f);
    fclose(f);
    buf_t b = { data, n, 0, 0 };
    if (n >= 132 && !memcmp(data + 128, "DICM", 4)) b.pos = 132;
    else if (n >= 8 && u16(data) != 0x0002) {
        /* no preamble: implicit VR when the first element's VR bytes are not letters */
        b.implicit = !(data[4] >= 'A' && data[4] <= 'Z' && data[5] >= 'A' && data[5] <= 'Z');
    }
    char *out = NULL;
    size_t ol = 0;
    FILE *o = open_memstream(&out, &ol);
    charset[0] = 0;
    char *tout = NULL;
    size_t tl = 0;
    FILE *top = toplines ? open_memstream(&tout, &tl) : NULL;
    int ok = parse(&b, n, o, charset, 0, top);
    fclose(o);
    if (top) { fclose(top); free(out); out = tout; }
    free(data);
    if (!ok) { free(out); return NULL; }
    return out;
}

static jbyteArray bytes(JNIEnv *env, const char *s, const char *charset)
{
    char *all;
    if (asprintf(&all, "%s%s%s%s", s, *charset ? "<<<" : "", charset, *charset ? ">>>" : "") < 0) return NULL;
    jsize n = (jsize)strlen(all);
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)all);
    free(all);
    return a;
}

JNIEXPORT void JNICALL Java_mellevex_dicom_Herelod_init(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_mellevex_dicom_Herelod_deinit(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL Java_mellevex_dicom_Herelod_ping(JNIEnv *env, jobject self) { return JNI_TRUE; }

JNIEXPORT jboolean JNICALL Java_mellevex_dicom_Herelod_isDaemonRunning(JNIEnv *env, jobject self) { return JNI_TRUE; }

JNIEXPORT void JNICALL Java_mellevex_dicom_Herelod_setTimeout(JNIEnv *env, jobject self, jint t) {}

JNIEXPORT jbyteArray JNICALL Java_mellevex_dicom_Herelod_herel(JNIEnv *env, jobject self, jstring input, jstring outPrefix,
    jstring cachePrefix, jboolean verbose, jboolean dumpOnly, jboolean escapeNewLines, jboolean needOptimize,
    jboolean noCached, jint compressFlags, jfloat thumbRate, jint specificFrame)
{
    char *file = jstr(env, input), charset[64], *d = file ? dump(file, charset, 0) : NULL, *msg;
    jbyteArray r = NULL;
    if (d) r = bytes(env, d, charset);
    else if (asprintf(&msg, "cannot parse DICOM file %s", file ? file : "(null)") >= 0) {
        throw_new(env, "mellevex/dicom/HerelodInternalException", msg);
        free(msg);
    }
    free(file); free(d);
    return r;
}

/* the value of a tag in the top level lines of a dump, unescaped */
static void tag_value(FILE *o, const char *d, int g, int e)
{
    char key[16];
    snprintf(key, sizeof key, "(%04x,%04x) ", g, e);
    for (const char *l = d; l && *l; l = strchr(l, '\n'), l = l ? l + 1 : NULL) {
        if (strncmp(l, key, 12)) continue;
        const char *v = l + 15, *nl = strchr(v, '\n');
        size_t n = nl ? (size_t)(nl - v) : strlen(v);
        if (n == 11 && !strncmp(v, "Empty Value", 11)) return;
        for (size_t i = 0; i < n; i++) {
            char c = v[i];
            if (c == '\\' && i + 1 < n) { c = v[++i]; c = c == 'n' ? '\n' : c == 'r' ? '\r' : c; }
            fputc(c, o);
        }
        return;
    }
}

JNIEXPORT jbyteArray JNICALL Java_mellevex_dicom_Herelod_batchherel(JNIEnv *env, jobject self, jstring input, jstring outPrefix,
    jstring cachePrefix, jboolean verbose, jboolean dumpOnly, jboolean escapeNewLines, jboolean needOptimize,
    jboolean noCached, jint numTagsOnce, jintArray tags, jobjectArray files, jint compressFlags, jfloat thumbRate)
{
    char *dir = jstr(env, input), *out = NULL, charset[64] = "", first_cs[64] = "";
    size_t ol = 0;
    FILE *o = open_memstream(&out, &ol);
    jsize nt = tags ? (*env)->GetArrayLength(env, tags) / 2 : 0, nf = files ? (*env)->GetArrayLength(env, files) : 0;
    jint *t = tags ? (*env)->GetIntArrayElements(env, tags, NULL) : NULL;
    int values = 0, failed = 0;
    for (jsize f = 0; f < nf && !failed; f++) {
        char *name = jstr(env, (jstring)(*env)->GetObjectArrayElement(env, files, f)), *path = NULL;
        char *d = name && asprintf(&path, "%s%s", dir ? dir : "", name) >= 0 ? dump(path, charset, 1) : NULL;
        if (!d) {
            failed = 1;
            char *msg;
            if (asprintf(&msg, "cannot parse DICOM file %s", path ? path : "(null)") >= 0) {
                throw_new(env, "mellevex/dicom/HerelodInternalException", msg);
                free(msg);
            }
        } else {
            if (f == 0) strcpy(first_cs, charset);
            for (jsize i = f == 0 ? 0 : numTagsOnce; i < nt; i++) {
                if (values++) fputc(';', o);
                tag_value(o, d, t[2 * i], t[2 * i + 1]);
            }
        }
        free(name); free(path); free(d);
    }
    fclose(o);
    if (t) (*env)->ReleaseIntArrayElements(env, tags, t, JNI_ABORT);
    jbyteArray r = failed ? NULL : bytes(env, out, first_cs);
    free(out); free(dir);
    return r;
}
