/*
 * JNI side of the ninetyfourdegreeslib library: the native methods that GameActivity,
 * TestActivity and ResultChallengeMultiDetailsActivity declare. A handle is the address of a
 * DegreesProxy; 0 stands for none, and every method answers a harmless default for it. Nothing
 * Java is kept between calls, since the handle outlives the activity that made it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "degrees.h"

#define READ_CHUNK 8192

static DegreesProxy *proxy(jlong handle) {
    return (DegreesProxy *) (intptr_t) handle;
}

static int failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

/* The asset, through AssetManager.open; a ".svgz" asset is read through a GZIPInputStream. */
static char *read_asset(JNIEnv *env, jobject assetManager, jstring path) {
    jclass cls;
    jmethodID open, read, close;
    jobject in;
    jbyteArray chunk;
    char *data = NULL;
    size_t len = 0;
    int cap = 0;
    const char *name;
    int gzip;

    name = (*env)->GetStringUTFChars(env, path, NULL);
    if (!name) {
        failed(env);
        return NULL;
    }
    gzip = strlen(name) > 5 && strcmp(name + strlen(name) - 5, ".svgz") == 0;
    (*env)->ReleaseStringUTFChars(env, path, name);

    cls = (*env)->GetObjectClass(env, assetManager);
    open = (*env)->GetMethodID(env, cls, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    if (!open || failed(env)) {
        return NULL;
    }
    in = (*env)->CallObjectMethod(env, assetManager, open, path);
    if (failed(env) || !in) {
        return NULL;
    }
    cls = (*env)->FindClass(env, "java/io/InputStream");
    if (!cls || failed(env)) {
        return NULL;
    }
    read = (*env)->GetMethodID(env, cls, "read", "([B)I");
    close = (*env)->GetMethodID(env, cls, "close", "()V");
    if (!read || !close || failed(env)) {
        return NULL;
    }
    if (gzip) {
        jclass gz = (*env)->FindClass(env, "java/util/zip/GZIPInputStream");
        jmethodID init = gz ? (*env)->GetMethodID(env, gz, "<init>", "(Ljava/io/InputStream;)V") : NULL;
        jobject unzipped = init ? (*env)->NewObject(env, gz, init, in) : NULL;
        if (failed(env) || !unzipped) {
            (*env)->CallVoidMethod(env, in, close);
            failed(env);
            return NULL;
        }
        in = unzipped;
    }
    chunk = (*env)->NewByteArray(env, READ_CHUNK);
    if (!chunk || failed(env)) {
        return NULL;
    }
    for (;;) {
        jint n = (*env)->CallIntMethod(env, in, read, chunk);
        char *grown;
        if (failed(env)) {
            free(data);
            data = NULL;
            break;
        }
        if (n < 0) {
            break;
        }
        grown = dg_grow(data, &cap, (int) (len + (size_t) n + 1), 1);
        if (!grown) {
            free(data);
            data = NULL;
            break;
        }
        data = grown;
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) (data + len));
        len += (size_t) n;
        data[len] = 0;
    }
    (*env)->CallVoidMethod(env, in, close);
    failed(env);
    return data;
}

/* The zones named in an ArrayList<String> (null is an empty list); unknown ids are left out. */
static int *zone_indexes(JNIEnv *env, DegreesProxy *p, jobject ids, const char *more, int *count) {
    int *zones;
    jint size = 0, i;
    jmethodID sizeMethod = NULL, get = NULL;
    *count = 0;
    if (ids) {
        jclass list = (*env)->FindClass(env, "java/util/List");
        if (!list || failed(env)) {
            return NULL;
        }
        sizeMethod = (*env)->GetMethodID(env, list, "size", "()I");
        get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
        if (!sizeMethod || !get || failed(env)) {
            return NULL;
        }
        size = (*env)->CallIntMethod(env, ids, sizeMethod);
        if (failed(env) || size < 0) {
            return NULL;
        }
    }
    zones = malloc(((size_t) size + 1) * sizeof *zones);
    if (!zones) {
        return NULL;
    }
    for (i = 0; i < size; i++) {
        jstring id = (jstring) (*env)->CallObjectMethod(env, ids, get, i);
        const char *chars;
        if (failed(env)) {
            break;
        }
        if (!id) {
            continue;
        }
        chars = (*env)->GetStringUTFChars(env, id, NULL);
        if (chars) {
            int zone = dg_zone_find(p, chars);
            if (zone >= 0) {
                zones[(*count)++] = zone;
            }
            (*env)->ReleaseStringUTFChars(env, id, chars);
        } else {
            failed(env);
        }
        (*env)->DeleteLocalRef(env, id);
    }
    if (more) {
        int zone = dg_zone_find(p, more);
        if (zone >= 0) {
            zones[(*count)++] = zone;
        }
    }
    return zones;
}

/* ArrayList<model.geometry.Point>, empty rather than null. */
static jobject point_list(JNIEnv *env, const DgPoint *points, const int *correct, int count) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jclass pointClass;
    jmethodID listInit, add, pointInit;
    jobject list;
    int i;
    if (!listClass || failed(env)) {
        return NULL;
    }
    listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    if (!listInit || !add || failed(env)) {
        return NULL;
    }
    list = (*env)->NewObject(env, listClass, listInit);
    if (!list || failed(env) || count == 0) {
        return list;
    }
    pointClass = (*env)->FindClass(env, "com/lorrolio/degrees/app/model/geometry/Point");
    if (!pointClass || failed(env)) {
        return list;
    }
    pointInit = (*env)->GetMethodID(env, pointClass, "<init>", "(DDZ)V");
    if (!pointInit || failed(env)) {
        return list;
    }
    for (i = 0; i < count; i++) {
        jobject point = (*env)->NewObject(env, pointClass, pointInit, (jdouble) points[i].x, (jdouble) points[i].y,
                                          correct[i] ? JNI_TRUE : JNI_FALSE);
        if (!point || failed(env)) {
            break;
        }
        (*env)->CallBooleanMethod(env, list, add, point);
        (*env)->DeleteLocalRef(env, point);
        if (failed(env)) {
            break;
        }
    }
    return list;
}

/* ---- shared bodies ---- */

static jlong init_proxy(JNIEnv *env, jstring svgFile, jdouble svgWidth, jdouble svgHeight, jobject assetManager) {
    DegreesProxy *p;
    char *text;
    if (!svgFile || !assetManager) {
        return 0;
    }
    text = read_asset(env, assetManager, svgFile);
    if (!text) {
        return 0;
    }
    p = dg_create();
    if (!p || dg_parse_svg(p, text) != 0 || dg_finish(p, svgWidth, svgHeight) != 0) {
        dg_destroy(p);
        p = NULL;
    }
    free(text);
    return (jlong) (intptr_t) p;
}

static void delete_proxy(jlong handle) {
    dg_destroy(proxy(handle));
}

static jobject centroids(JNIEnv *env, jlong handle, jobject ids, jint maximum, jdouble a, jdouble b,
                         int withValidity) {
    DegreesProxy *p = proxy(handle);
    DgPoint *points = NULL;
    int *correct = NULL, *zones = NULL, zoneCount, count = 0;
    jobject list;
    if (p && maximum > 0) {
        zones = zone_indexes(env, p, ids, NULL, &zoneCount);
        points = malloc((size_t) maximum * sizeof *points);
        correct = malloc((size_t) maximum * sizeof *correct);
        if (zones && points && correct) {
            count = dg_centroids(p, zones, zoneCount, maximum, a, b, withValidity, points, correct);
        }
    }
    list = point_list(env, points, correct, count);
    free(zones);
    free(points);
    free(correct);
    return list;
}

/* ---- GameActivity ---- */

JNIEXPORT jlong JNICALL Java_com_lorrolio_degrees_app_GameActivity_initDegreesProxy(
        JNIEnv *env, jobject thiz, jstring svgFile, jdouble svgWidth, jdouble svgHeight, jobject assetManager) {
    (void) thiz;
    return init_proxy(env, svgFile, svgWidth, svgHeight, assetManager);
}

JNIEXPORT void JNICALL Java_com_lorrolio_degrees_app_GameActivity_deleteDegreesProxy(
        JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    delete_proxy(handle);
}

JNIEXPORT void JNICALL Java_com_lorrolio_degrees_app_GameActivity_setDestinationCoordinateSizes(
        JNIEnv *env, jobject thiz, jlong handle, jdouble destWidth, jdouble destHeight) {
    (void) env;
    (void) thiz;
    if (proxy(handle)) {
        dg_set_destination(proxy(handle), destWidth, destHeight);
    }
}

JNIEXPORT jint JNICALL Java_com_lorrolio_degrees_app_GameActivity_getDegrees(
        JNIEnv *env, jobject thiz, jlong handle, jdouble x, jdouble y, jobject ids, jint numberOfDegrees) {
    DegreesProxy *p = proxy(handle);
    int *zones, count, degrees = 0;
    (void) thiz;
    if (!p) {
        return 0;
    }
    zones = zone_indexes(env, p, ids, NULL, &count);
    if (zones) {
        degrees = dg_degrees(p, x, y, zones, count, numberOfDegrees);
    }
    free(zones);
    return degrees;
}

JNIEXPORT jstring JNICALL Java_com_lorrolio_degrees_app_GameActivity_getZoneIdentifier(
        JNIEnv *env, jobject thiz, jlong handle, jdouble x, jdouble y) {
    (void) thiz;
    return (*env)->NewStringUTF(env, proxy(handle) ? dg_zone_at(proxy(handle), x, y) : "");
}

JNIEXPORT jdouble JNICALL Java_com_lorrolio_degrees_app_GameActivity_getRotationAngle(
        JNIEnv *env, jobject thiz, jlong handle, jobject ids, jdouble x, jdouble y, jdouble offset) {
    DegreesProxy *p = proxy(handle);
    int *zones, count;
    double angle = 0;
    (void) thiz;
    if (!p) {
        return 0;
    }
    zones = zone_indexes(env, p, ids, NULL, &count);
    if (zones) {
        angle = dg_rotation_angle(p, zones, count, x, y, offset);
    }
    free(zones);
    return angle;
}

JNIEXPORT jint JNICALL Java_com_lorrolio_degrees_app_GameActivity_getMaximumNumberOfAvailableAreas(
        JNIEnv *env, jobject thiz, jlong handle, jint maximum) {
    (void) env;
    (void) thiz;
    return proxy(handle) ? dg_available_areas(proxy(handle), maximum) : 0;
}

JNIEXPORT jobject JNICALL Java_com_lorrolio_degrees_app_GameActivity_getRandomAreaCentroids(
        JNIEnv *env, jobject thiz, jlong handle, jobject ids, jint maximum, jdouble minimumDistance,
        jdouble minimumAreaDimension) {
    (void) thiz;
    return centroids(env, handle, ids, maximum, minimumDistance, minimumAreaDimension, 0);
}

JNIEXPORT jobject JNICALL Java_com_lorrolio_degrees_app_GameActivity_getRandomAreaCentroidsWithValidity(
        JNIEnv *env, jobject thiz, jlong handle, jobject ids, jint maximum, jdouble lastPinX, jdouble lastPinY) {
    (void) thiz;
    return centroids(env, handle, ids, maximum, lastPinX, lastPinY, 1);
}

/* The zones of idsRule, plus the zone named placeId when there is one, as SVG paths. */
JNIEXPORT jstring JNICALL Java_com_lorrolio_degrees_app_GameActivity_getZoneSVGPolygon(
        JNIEnv *env, jobject thiz, jlong handle, jobject idsRule, jstring placeId, jdouble scaleFactor) {
    DegreesProxy *p = proxy(handle);
    const char *place = NULL;
    char *svg = NULL;
    int *zones = NULL, count;
    jstring result;
    (void) thiz;
    if (p) {
        if (placeId) {
            place = (*env)->GetStringUTFChars(env, placeId, NULL);
            failed(env);
        }
        zones = zone_indexes(env, p, idsRule, place, &count);
        if (place) {
            (*env)->ReleaseStringUTFChars(env, placeId, place);
        }
        if (zones) {
            svg = dg_zone_svg(p, zones, count, scaleFactor);
        }
    }
    result = (*env)->NewStringUTF(env, svg ? svg : "");
    free(svg);
    free(zones);
    return result;
}

/* ---- TestActivity ---- */

JNIEXPORT jlong JNICALL Java_com_lorrolio_degrees_app_TestActivity_initDegreesProxy(
        JNIEnv *env, jobject thiz, jstring svgFile, jdouble svgWidth, jdouble svgHeight, jobject assetManager) {
    (void) thiz;
    return init_proxy(env, svgFile, svgWidth, svgHeight, assetManager);
}

JNIEXPORT void JNICALL Java_com_lorrolio_degrees_app_TestActivity_deleteDegreesProxy(
        JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    delete_proxy(handle);
}

/* ---- ResultChallengeMultiDetailsActivity ---- */

JNIEXPORT jlong JNICALL Java_com_lorrolio_degrees_app_ResultChallengeMultiDetailsActivity_initDegreesProxy(
        JNIEnv *env, jobject thiz, jstring svgFile, jdouble svgWidth, jdouble svgHeight, jobject assetManager) {
    (void) thiz;
    return init_proxy(env, svgFile, svgWidth, svgHeight, assetManager);
}

JNIEXPORT void JNICALL Java_com_lorrolio_degrees_app_ResultChallengeMultiDetailsActivity_deleteDegreesProxy(
        JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    delete_proxy(handle);
}

JNIEXPORT jobject JNICALL Java_com_lorrolio_degrees_app_ResultChallengeMultiDetailsActivity_getRandomAreaCentroidsWithValidity(
        JNIEnv *env, jobject thiz, jlong handle, jobject ids, jint maximum, jdouble lastPinX, jdouble lastPinY) {
    (void) thiz;
    return centroids(env, handle, ids, maximum, lastPinX, lastPinY, 1);
}
