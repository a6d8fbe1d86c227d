/*
 * Stand-in for libgame.so, the game's cocos2d-x engine with the shell's JNI functions (Dot,
 * DotWebViewClient) and the content proxy (CProxyManager). The engine is not rebuilt: each native
 * method the Java code calls has a plain JNI function here. The content proxy keeps its cache in
 * the cache folder it is given; "multiPrecache{"files":[...]}" from the page downloads the listed
 * files from the proxy's archive folder into that cache, one file per progress poll, and the
 * download functions report the sizes (total -1 when done, -2 when a file is missing).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static char content_path[1024], static_url[1024], archive_path[1024], cache_path[1024];
static jboolean gl_shown = JNI_TRUE, cache_updated = JNI_FALSE, proxy_running = JNI_FALSE;
static int dl_total, dl_done, dl_next, dl_count;
static char dl_files[64][256];

static void copy_utf(JNIEnv *env, jstring s, char *dst, size_t n) {
    dst[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static long file_size(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 ? (long) st.st_size : -1;
}

static void make_parents(char *path) {
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(path, 0700); *p = '/'; }
    }
}

/* copies archive/<file> to cache/<file>; returns bytes or -1 */
static long fetch(const char *file) {
    char src[1400], dst[1400], buf[8192];
    snprintf(src, sizeof src, "%s/%s", archive_path, file);
    snprintf(dst, sizeof dst, "%s/%s", cache_path, file);
    FILE *in = fopen(src, "rb");
    if (in == NULL) return -1;
    make_parents(dst);
    FILE *out = fopen(dst, "wb");
    long total = 0; size_t n;
    while (out != NULL && (n = fread(buf, 1, sizeof buf, in)) > 0) { fwrite(buf, 1, n, out); total += n; }
    fclose(in);
    if (out == NULL) return -1;
    fclose(out);
    return total;
}

/* multiPrecache{"files":["a","b"]}: takes the quoted names after "files" */
static void start_precache(const char *cmd) {
    const char *p = strstr(cmd, "\"files\"");
    dl_count = dl_next = dl_done = 0; dl_total = 0;
    if (p == NULL) return;
    p = strchr(p, '[');
    while (p != NULL && dl_count < 64) {
        const char *a = strchr(p, '"'), *end = strchr(p, ']');
        if (a == NULL || (end != NULL && a > end)) break;
        const char *b = strchr(a + 1, '"');
        if (b == NULL) break;
        snprintf(dl_files[dl_count], sizeof dl_files[0], "%.*s", (int) (b - a - 1), a + 1);
        char src[1400];
        snprintf(src, sizeof src, "%s/%s", archive_path, dl_files[dl_count]);
        long size = file_size(src);
        dl_total += size > 0 ? size : 0;
        dl_count++;
        p = b + 1;
    }
}

JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_purgeCachedData(JNIEnv *env, jclass c) {
    cache_updated = JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_showGL(JNIEnv *env, jclass c, jboolean show) {
    gl_shown = show;
}

JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_setContentPath(JNIEnv *env, jclass c, jstring path, jstring server) {
    copy_utf(env, path, content_path, sizeof content_path);
    copy_utf(env, server, static_url, sizeof static_url);
}

JNIEXPORT jboolean JNICALL Java_jp_obtarel_dot_DotWebViewClient_getUpdatedCProxyCache(JNIEnv *env, jclass c) {
    return cache_updated;
}

JNIEXPORT jboolean JNICALL Java_jp_obtarel_dot_DotWebViewClient_setUpdatedCProxyCache(JNIEnv *env, jclass c, jboolean enabled) {
    jboolean old = cache_updated;
    cache_updated = enabled;
    return old;
}

JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_updateCProxyDownload(JNIEnv *env, jclass c, jint total, jint done) {
    dl_total = total;
    dl_done = done;
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCProxyDownloadTotal(JNIEnv *env, jclass c) {
    return dl_total;
}

/* each poll fetches the next file of the running precache */
JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCProxyDownloadDone(JNIEnv *env, jclass c) {
    if (dl_total < 0 || dl_next >= dl_count) return dl_done;
    long n = fetch(dl_files[dl_next++]);
    if (n < 0) { dl_total = -2; return dl_done; }
    dl_done += (int) n;
    if (dl_next == dl_count) { int done = dl_done; dl_total = -1; cache_updated = JNI_TRUE; return done; }
    return dl_done;
}

JNIEXPORT jstring JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCachedFilePath(JNIEnv *env, jclass c, jstring file) {
    char name[1024], path[2100];
    copy_utf(env, file, name, sizeof name);
    snprintf(path, sizeof path, "%s%s", cache_path, name);
    return (*env)->NewStringUTF(env, cache_path[0] && file_size(path) >= 0 ? path : "");
}

/* the engine's command entry: answers with a breadcrumb naming the command it ran */
JNIEXPORT jstring JNICALL Java_jp_obtarel_dot_DotWebViewClient_callFromJavaScript(JNIEnv *env, jclass c, jstring js) {
    char cmd[4096], crumb[300];
    copy_utf(env, js, cmd, sizeof cmd);
    char *brace = strchr(cmd, '{');
    if (strncmp(cmd, "multiPrecache{", 14) == 0) start_precache(cmd);
    snprintf(crumb, sizeof crumb, "engine:%.*s", brace ? (int) (brace - cmd) : (int) strlen(cmd), cmd);
    return (*env)->NewStringUTF(env, crumb);
}

JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeInitialize(JNIEnv *env, jclass c, jstring archive, jstring cache,
        jstring ip, jstring port, jboolean https, jstring privateIp, jstring privatePort, jstring logFile, jstring casePath,
        jstring archiveDuringInit, jobject assets) {
    copy_utf(env, archive, archive_path, sizeof archive_path);
    copy_utf(env, cache, cache_path, sizeof cache_path);
    strncat(cache_path, "/cproxy", sizeof cache_path - strlen(cache_path) - 1);
    mkdir(cache_path, 0700);
}

JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeShutdown(JNIEnv *env, jclass c) {
    proxy_running = JNI_FALSE;
    archive_path[0] = cache_path[0] = 0;
}

JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeStart(JNIEnv *env, jclass c) {
    proxy_running = JNI_TRUE;
}

JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeStop(JNIEnv *env, jclass c) {
    proxy_running = JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeGetProcessingRequestCount(JNIEnv *env, jclass c) {
    return proxy_running && dl_total >= 0 && dl_next < dl_count ? dl_count - dl_next : 0;
}

JNIEXPORT jboolean JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeIsRunning(JNIEnv *env, jclass c) {
    return proxy_running;
}
