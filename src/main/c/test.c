/*
 * libtest: the native part of mods/Zxjl_Mode. openAt(path) opens the file read-only and returns
 * its descriptor, or -1 when it can't be opened (the Java side treats a value <= 0 as failure).
 */
#include <fcntl.h>
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_norvefen_zxzs_mods_Zxjl_1Mode_openAt(JNIEnv *env, jclass cls, jstring path) {
    if (path == NULL) {
        return -1;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) {
        return -1;
    }
    int fd = open(p, O_RDONLY);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return fd;
}
