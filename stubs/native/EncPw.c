/*
 * Stand-in for the secure keyboard's native library EncPw (libEncPw), which can't be had.
 * getMd5 is a real MD5 (lower-case hex); EncPw and clacMac are plain stand-ins computed from
 * their inputs (the MD5 of the joined inputs), not the bank's encryption.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const uint32_t K[64] = {
  0xd76aa478,0xe8c7b756,0x242070db,0xc1bdceee,0xf57c0faf,0x4787c62a,0xa8304613,0xfd469501,
  0x698098d8,0x8b44f7af,0xffff5bb1,0x895cd7be,0x6b901122,0xfd987193,0xa679438e,0x49b40821,
  0xf61e2562,0xc040b340,0x265e5a51,0xe9b6c7aa,0xd62f105d,0x02441453,0xd8a1e681,0xe7d3fbc8,
  0x21e1cde6,0xc33707d6,0xf4d50d87,0x455a14ed,0xa9e3e905,0xfcefa3f8,0x676f02d9,0x8d2a4c8a,
  0xfffa3942,0x8771f681,0x6d9d6122,0xfde5380c,0xa4beea44,0x4bdecfa9,0xf6bb4b60,0xbebfbc70,
  0x289b7ec6,0xeaa127fa,0xd4ef3085,0x04881d05,0xd9d4d039,0xe6db99e5,0x1fa27cf8,0xc4ac5665,
  0xf4292244,0x432aff97,0xab9423a7,0xfc93a039,0x655b59c3,0x8f0ccc92,0xffeff47d,0x85845dd1,
  0x6fa87e4f,0xfe2ce6e0,0xa3014314,0x4e0811a1,0xf7537e82,0xbd3af235,0x2ad7d2bb,0xeb86d391};
static const int R[64] = {7,12,17,22,7,12,17,22,7,12,17,22,7,12,17,22,5,9,14,20,5,9,14,20,5,9,14,20,
  5,9,14,20,4,11,16,23,4,11,16,23,4,11,16,23,4,11,16,23,6,10,15,21,6,10,15,21,6,10,15,21,6,10,15,21};

static void md5_hex(const char *msg, size_t len, char out[33]) {
  uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
  size_t n = ((len + 8) / 64 + 1) * 64;
  uint8_t *buf = calloc(n, 1);
  memcpy(buf, msg, len);
  buf[len] = 0x80;
  uint64_t bits = (uint64_t) len * 8;
  for (int i = 0; i < 8; i++) buf[n - 8 + i] = (uint8_t) (bits >> (8 * i));
  for (size_t off = 0; off < n; off += 64) {
    uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
    for (int i = 0; i < 16; i++)
      w[i] = buf[off + 4*i] | buf[off + 4*i + 1] << 8 | buf[off + 4*i + 2] << 16 | (uint32_t) buf[off + 4*i + 3] << 24;
    for (int i = 0; i < 64; i++) {
      uint32_t f; int g;
      if (i < 16) { f = (b & c) | (~b & d); g = i; }
      else if (i < 32) { f = (d & b) | (~d & c); g = (5*i + 1) % 16; }
      else if (i < 48) { f = b ^ c ^ d; g = (3*i + 5) % 16; }
      else { f = c ^ (b | ~d); g = (7*i) % 16; }
      uint32_t t = d; d = c; c = b;
      uint32_t x = a + f + K[i] + w[g];
      b = b + (x << R[i] | x >> (32 - R[i]));
      a = t;
    }
    h[0] += a; h[1] += b; h[2] += c; h[3] += d;
  }
  free(buf);
  for (int i = 0; i < 16; i++) {
    static const char hex[] = "0123456789abcdef";
    uint8_t v = (uint8_t) (h[i / 4] >> (8 * (i % 4)));
    out[2*i] = hex[v >> 4]; out[2*i + 1] = hex[v & 15];
  }
  out[32] = 0;
}

static jstring md5_of(JNIEnv *env, jstring *parts, int count) {
  size_t len = 0;
  for (int i = 0; i < count; i++) if (parts[i]) len += (*env)->GetStringUTFLength(env, parts[i]) + 1;
  char *joined = calloc(len + 1, 1), out[33];
  for (int i = 0; i < count; i++) {
    if (!parts[i]) continue;
    const char *s = (*env)->GetStringUTFChars(env, parts[i], NULL);
    if (i > 0) strcat(joined, "|");
    strcat(joined, s);
    (*env)->ReleaseStringUTFChars(env, parts[i], s);
  }
  md5_hex(joined, strlen(joined), out);
  free(joined);
  return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_dravevik_slpaykeyboard_DRAVEVIKKeyBoard_getMd5(JNIEnv *env, jclass c, jstring data) {
  return md5_of(env, &data, 1);
}

JNIEXPORT jstring JNICALL Java_com_dravevik_slpaykeyboard_DRAVEVIKKeyBoard_clacMac(JNIEnv *env, jclass c, jstring data) {
  return md5_of(env, &data, 1);
}

JNIEXPORT jstring JNICALL Java_com_dravevik_slpaykeyboard_DRAVEVIKKeyBoard_EncPw(JNIEnv *env, jclass c, jstring appId, jstring calDate, jstring password) {
  jstring parts[3] = {appId, calDate, password};
  return md5_of(env, parts, 3);
}
