/*
 * libcompression: the app's JNI library.
 *  - TokenURL: the hex form of the endpoint name each caller posts to.
 *  - Crypt: the stream-link scheme shared with the backend: each byte XOR the key, the key
 *    repeated; a key length of 0 means the library's own key. Applying it twice gives the input
 *    back, so one call encrypts and decrypts.
 *  - Security's key pair: one RSA-2048 pair, public half X.509, private half PKCS#8, Base64.
 */
#include <jni.h>
#include <string.h>

#define LINK_REVISION_HEX "6765745f76616c69645f6c696e6b5f7265766973696f6e"
#define UPDATE_LINKS_HEX "7570646174655f6368616e6e656c5f6c696e6b73"

static const char OWN_KEY[] = "k7Qp2Lx9Vm4Rt8Zw";

static const char PUBLIC_KEY[] =
    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2dIJ67fSv/Q76ohARwYMdUtSZBu+7c2V"
    "fPMfmXVRSwlCU8v19hX04ap3sAx0u5ZZUjnAa3cf0rKxj5ZevEkU3xoscxF/y0IypBdbB2RJVhz3"
    "mS76nunZAhuUk4rz8gXzL9o0liEczUPSM3BB7vPH7d+voQQ23KRNcMkYcEiZ+GXxzn2oQKxdTx7z"
    "uSsbNvqd4Z9GpUvsqtd6FptrPsQ3dTn8NFStE8jMGw+9ZLsP94NDIfEn3yQCsHOOHZCivepbsEf/"
    "9XOgDmplBgxyUHMJDTzFIBHiESLpQJ3l3YnNanZy6JPlHxFROZfGUmxOLkIPwQeHvUBJC52j00FX"
    "tAk0XQIDAQAB";

static const char PRIVATE_KEY[] =
    "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDZ0gnrt9K/9DvqiEBHBgx1S1Jk"
    "G77tzZV88x+ZdVFLCUJTy/X2FfThqnewDHS7lllSOcBrdx/SsrGPll68SRTfGixzEX/LQjKkF1sH"
    "ZElWHPeZLvqe6dkCG5STivPyBfMv2jSWIRzNQ9IzcEHu88ft36+hBDbcpE1wyRhwSJn4ZfHOfahA"
    "rF1PHvO5Kxs2+p3hn0alS+yq13oWm2s+xDd1Ofw0VK0TyMwbD71kuw/3g0Mh8SffJAKwc44dkKK9"
    "6luwR//1c6AOamUGDHJQcwkNPMUgEeIRIulAneXdic1qdnLok+UfEVE5l8ZSbE4uQg/BB4e9QEkL"
    "naPTQVe0CTRdAgMBAAECggEAMTx3HZ85tkYg3QzbarKFUmYqQ5K5/8r+xXW3aNrJ+2omYgaynGOu"
    "LOx5jYPjRxvfKOUBB8mvmdLmrAxTccAbRasG7SPBfVKDW/AjlXIn2Z1Gooup/w3hDcbqOMeqCMUr"
    "iV+Lj3wApK118EapwLe+M5jifEUVmZ5SGvJ54benhiwqUPyxASuEFYEfO8a3Av1JrWVX/Uxfp/4V"
    "R2EeXZlpVXwuR/cBB0oj+m8BUUpTo3oIaP7Wmk3jqkW7AFddWPKoLFBOBdAgyrHbo7IjZqQCEtFJ"
    "sOYXugPTmcrHereByURHbthFkuTjE0B/jI5hP4OUIXHGVjmRGKFI1g230JEdQQKBgQDsY/LLeQL2"
    "VeJChPbFPvl/8oWTdj6l3AibnmWWLvkTlUmKt2uv+O3anbxvoisGlzUoKrDxxeoAXbXxpcAWibTM"
    "Sw82tItOmGjNJv0lnYE4ojSHCdAoXWpxyPBF+2iWaMAh9snOG3xP6Asslh28I3YLP0pu0w/HL86h"
    "MNrEOOE4mQKBgQDr47vNXiKfrAodijraueQ2L0OiV09pXQjpOkS7nJpA5CoHCOXuGZc/zAGAAgZB"
    "wAM/B9qAqdM49niI1eudcebybts4pP8D0ho66FOBfwIdcTrVFaxE2KzKmG+zw978TqVVjm3WQmha"
    "CVtWArXy0TyyDxk1ZNEX9SLMLR9hf+jgZQKBgE31JEQAE38DkcuYJ/2iqAuPAohADacLKnePxDbE"
    "JPZVXFx34va0pFRdgqBaHdBdm3U0pwgE2gfm37Lik7ebEFnzQwAqiGqSDrXhbsix6cSwkZwbG1/E"
    "du8xcjPSForL3tkUlzb2j4eWoeDBXOsH0s0gwT5NMr3gwUcdYnglvfi5AoGAHqUNRtbN5LRy8/d7"
    "QeMYdLmbLcHt/SArAjGhsEXd/EQn+ZX8WPxWG+Gi6EBbE7ugMFYS2tg1KpdKfWxdGa0sdZ5VOHym"
    "7JYk9jYscwxO+Ag3vmr8YE1N1VwMVuxBUcHd1MmWF1m1OM0yYnAjtxHbsr4nZjpct6IPDTtnckEt"
    "vckCgYBAYitIzr/3HQc1FWX2VkqGVBoYRNgXXbXKAJVeXbyCsmLzAwNnN+aVTs3MjNuvgiQiopzw"
    "4niE+h+p8UBEfDyMDwC8tTMa3S//phiNyne2JwXDZTQs+ObbSUr3cVdVvq/n7Ps6Cao70SukeBWN"
    "OqtmBZfX/Je1eAcoN7deoGcpog==";

static jbyteArray crypt(JNIEnv *env, jbyteArray in, jbyteArray key_bytes, jint key_len)
{
    jsize len = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
    const jbyte *key = (const jbyte *) OWN_KEY;
    jbyte *given = NULL;
    jsize klen = (jsize) strlen(OWN_KEY);
    jsize i;

    if (key_len > 0 && key_bytes != NULL && (*env)->GetArrayLength(env, key_bytes) >= key_len) {
        given = (*env)->GetByteArrayElements(env, key_bytes, NULL);
        key = given;
        klen = key_len;
    }
    for (i = 0; i < len; i++)
        data[i] = (jbyte) (data[i] ^ key[i % klen]);
    (*env)->SetByteArrayRegion(env, out, 0, len, data);
    (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    if (given != NULL)
        (*env)->ReleaseByteArrayElements(env, key_bytes, given, JNI_ABORT);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_galdarex_home_ui_ExoMediaPlayerHTTPActivity_TokenURL(JNIEnv *env, jobject self, jstring version)
{
    return (*env)->NewStringUTF(env, LINK_REVISION_HEX);
}

JNIEXPORT jstring JNICALL Java_com_galdarex_home_ui_MXPlayerActivity_TokenURL(JNIEnv *env, jobject self, jstring url)
{
    return (*env)->NewStringUTF(env, LINK_REVISION_HEX);
}

JNIEXPORT jstring JNICALL Java_com_galdarex_home_ui_IJKMediaPlayerRTMPActivity_TokenURL(JNIEnv *env, jobject self, jstring url)
{
    return (*env)->NewStringUTF(env, LINK_REVISION_HEX);
}

JNIEXPORT jstring JNICALL Java_com_galdarex_home_fragments_RelatedChannelsFragment_TokenURL(JNIEnv *env, jobject self, jstring package_name)
{
    return (*env)->NewStringUTF(env, UPDATE_LINKS_HEX);
}

JNIEXPORT jstring JNICALL Java_com_galdarex_home_fragments_InfoFragment_TokenURL(JNIEnv *env, jclass cls, jstring pack)
{
    return (*env)->NewStringUTF(env, UPDATE_LINKS_HEX);
}

JNIEXPORT jbyteArray JNICALL Java_com_galdarex_home_ui_ExoMediaPlayerHTTPActivity_Crypt(JNIEnv *env, jobject self,
        jbyteArray in, jbyteArray key_bytes, jint key_len, jstring token, jstring source, jint mode)
{
    return crypt(env, in, key_bytes, key_len);
}

JNIEXPORT jbyteArray JNICALL Java_com_galdarex_home_ui_MXPlayerActivity_Crypt(JNIEnv *env, jobject self,
        jbyteArray in, jbyteArray key_bytes, jint key_len, jstring flag, jstring password, jint key_id)
{
    return crypt(env, in, key_bytes, key_len);
}

JNIEXPORT jbyteArray JNICALL Java_com_galdarex_home_ui_IJKMediaPlayerRTMPActivity_Crypt(JNIEnv *env, jobject self,
        jbyteArray in, jbyteArray key_bytes, jint key_len, jstring flag, jstring password, jint key_id)
{
    return crypt(env, in, key_bytes, key_len);
}

JNIEXPORT jbyteArray JNICALL Java_com_galdarex_home_fragments_RelatedChannelsFragment_Crypt(JNIEnv *env, jobject self,
        jbyteArray in, jbyteArray key_bytes, jint key_len, jstring shared_pref, jstring file_name, jint offset)
{
    return crypt(env, in, key_bytes, key_len);
}

JNIEXPORT jbyteArray JNICALL Java_com_galdarex_home_fragments_InfoFragment_Crypt(JNIEnv *env, jclass cls,
        jbyteArray in, jbyteArray key_bytes, jint key_len, jstring iv, jstring salt, jint key_size)
{
    return crypt(env, in, key_bytes, key_len);
}

JNIEXPORT jstring JNICALL Java_com_galdarex_home_utils_Security_getMySmallString(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, PUBLIC_KEY);
}

JNIEXPORT jstring JNICALL Java_com_galdarex_home_utils_Security_getMyBigString(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, PRIVATE_KEY);
}
