/*
 * Stand-in for libgame.so, the game's cocos2d-x engine with the shell's JNI functions (Dot,
 * DotWebViewClient) and the content proxy (CProxyManager). The engine is not rebuilt: each native
 * method the Java code calls has a plain JNI function here. The content proxy keeps its cache in
 * the cache folder it is given; "multiPrecache{"files":[...]}" from the page downloads the listed
 * files from the static content URL it was given (setContentPath's server, a path taken under the
 * boot mode's CDN root, AppConfig.getCDNRoot()) into that cache through the JVM's own
 * java.net.HttpURLConnection: the first progress poll asks the server for the sizes (HEAD), each
 * later poll fetches one file, and the download functions report the bytes received (total -1
 * when done, -2 when the server has no such file or cannot be reached).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static char content_path[1024], static_url[1024], archive_path[1024], cache_path[1024];
static jboolean gl_shown = JNI_TRUE, cache_updated = JNI_FALSE, proxy_running = JNI_FALSE;
static int dl_total, dl_done, dl_next, dl_count, dl_sized;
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

/* true, with the exception cleared, when the last Java call threw */
static int threw(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

/*
 * requests static_url/<file> with java.net.HttpURLConnection: with out NULL a HEAD, returning the
 * size the server names; else a GET whose body goes to out, returning the bytes received. -1 unless
 * the server answers 200.
 */
static long request(JNIEnv *env, const char *file, FILE *out) {
    char url[1400];
    snprintf(url, sizeof url, "%s/%s", static_url, file);
    if ((*env)->PushLocalFrame(env, 16) < 0) return -1;
    long total = -1;
    jclass urlClass = (*env)->FindClass(env, "java/net/URL");
    jclass http = (*env)->FindClass(env, "java/net/HttpURLConnection");
    jclass stream = (*env)->FindClass(env, "java/io/InputStream");
    jobject u = (*env)->NewObject(env, urlClass, (*env)->GetMethodID(env, urlClass, "<init>", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, url));
    jobject conn = threw(env) ? NULL : (*env)->CallObjectMethod(env, u,
            (*env)->GetMethodID(env, urlClass, "openConnection", "()Ljava/net/URLConnection;"));
    if (threw(env) || conn == NULL) { (*env)->PopLocalFrame(env, NULL); return -1; }
    (*env)->CallVoidMethod(env, conn, (*env)->GetMethodID(env, http, "setRequestMethod", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, out == NULL ? "HEAD" : "GET"));
    jint status = threw(env) ? -1 : (*env)->CallIntMethod(env, conn, (*env)->GetMethodID(env, http, "getResponseCode", "()I"));
    if (threw(env)) status = -1;
    if (status == 200 && out == NULL) {
        total = (long) (*env)->CallLongMethod(env, conn, (*env)->GetMethodID(env, http, "getContentLengthLong", "()J"));
    } else if (status == 200) {
        jobject in = (*env)->CallObjectMethod(env, conn, (*env)->GetMethodID(env, http, "getInputStream", "()Ljava/io/InputStream;"));
        if (!threw(env)) {
            jmethodID read = (*env)->GetMethodID(env, stream, "read", "([B)I");
            jbyteArray buf = (*env)->NewByteArray(env, 8192);
            jbyte bytes[8192];
            jint n;
            total = 0;
            while ((n = (*env)->CallIntMethod(env, in, read, buf)) > 0 && !(*env)->ExceptionCheck(env)) {
                (*env)->GetByteArrayRegion(env, buf, 0, n, bytes);
                fwrite(bytes, 1, (size_t) n, out);
                total += n;
            }
            if (threw(env)) total = -1;
            (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, stream, "close", "()V"));
            threw(env);
        }
    }
    (*env)->CallVoidMethod(env, conn, (*env)->GetMethodID(env, http, "disconnect", "()V"));
    threw(env);
    (*env)->PopLocalFrame(env, NULL);
    return total;
}

/* downloads static_url/<file> to cache/<file>; returns bytes received or -1 */
static long fetch(JNIEnv *env, const char *file) {
    char dst[1400];
    snprintf(dst, sizeof dst, "%s/%s", cache_path, file);
    make_parents(dst);
    FILE *out = fopen(dst, "wb");
    if (out == NULL) return -1;
    long total = request(env, file, out);
    fclose(out);
    if (total < 0) remove(dst);
    return total;
}

/* multiPrecache{"files":["a","b"]}: takes the quoted names after "files" */
static void start_precache(const char *cmd) {
    const char *p = strstr(cmd, "\"files\"");
    dl_count = dl_next = dl_done = dl_sized = 0; dl_total = 0;
    if (p == NULL) return;
    p = strchr(p, '[');
    while (p != NULL && dl_count < 64) {
        const char *a = strchr(p, '"'), *end = strchr(p, ']');
        if (a == NULL || (end != NULL && a > end)) break;
        const char *b = strchr(a + 1, '"');
        if (b == NULL) break;
        snprintf(dl_files[dl_count], sizeof dl_files[0], "%.*s", (int) (b - a - 1), a + 1);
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

/* the server's static content URL; a path is taken under the boot mode's CDN root */
JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_setContentPath(JNIEnv *env, jclass c, jstring path, jstring server) {
    char given[1024];
    copy_utf(env, path, content_path, sizeof content_path);
    copy_utf(env, server, given, sizeof given);
    static_url[0] = 0;
    if (given[0] == '/') {
        jclass config = (*env)->FindClass(env, "com/ralnevan/android/sphybrid/AppConfig");
        jstring root = config == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, config,
                (*env)->GetStaticMethodID(env, config, "getCDNRoot", "()Ljava/lang/String;"));
        if (threw(env)) root = NULL;
        copy_utf(env, root, static_url, sizeof static_url);
    }
    strncat(static_url, given, sizeof static_url - strlen(static_url) - 1);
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

/* the first poll of a precache asks the server for the sizes, each later one fetches the next file */
JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCProxyDownloadDone(JNIEnv *env, jclass c) {
    if (dl_total < 0 || dl_next >= dl_count) return dl_done;
    if (!dl_sized) {
        for (int i = 0; i < dl_count; i++) {
            long size = request(env, dl_files[i], NULL);
            if (size < 0) { dl_total = -2; return dl_done; }
            dl_total += (int) size;
        }
        dl_sized = 1;
        return dl_done;
    }
    long n = fetch(env, dl_files[dl_next++]);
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
