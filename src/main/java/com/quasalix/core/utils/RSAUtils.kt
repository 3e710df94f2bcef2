package com.quasalix.core.utils

import android.util.Base64

import java.io.DataInputStream
import java.io.InputStream
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPrivateKeySpec
import java.security.spec.RSAPublicKeySpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

object RSAUtils {
    private val KEY_ALGORITHM = "RSA"
    private val CIPHER = "RSA/ECB/PKCS1Padding"

    /**
     * Tạo Key Pair dựa trên độ dài khóa được chỉ định.
     *
     * @param keyLength độ dài khóa (tính bằng bit).
     * @return Bộ chìa khóa.
     */
    @JvmOverloads
    fun generateRSAKeyPair(keyLength: Int = 2048): KeyPair? {
        var rsaKeyPair: KeyPair? = null
        try {
            val kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM)
            // An unsupported key length throws InvalidParameterException, which the catch below
            // does not handle and so reaches the caller.
            kpg.initialize(keyLength)
            rsaKeyPair = kpg.genKeyPair()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return rsaKeyPair
    }

    /**
     * Mã hóa dữ liệu bằng khóa RSA.
     */
    fun encryptData(data: ByteArray, publicKey: PublicKey): ByteArray? {
        var encryptedData: ByteArray? = null
        try {
            val cipher = Cipher.getInstance(CIPHER)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            // Any cipher error is only printed, and the method then returns null.
            encryptedData = cipher.doFinal(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return encryptedData
    }

    /**
     * Mã hóa dữ liệu bằng khóa RSA.
     */
    fun encryptData(data: String, smodulus: String, sexponent: String): String? {
        var sresult: String? = null
        var bmodulus: ByteArray? = null
        var bexponent: ByteArray? = null
        try {
            bmodulus = Base64.decode(smodulus.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
            bexponent =
                Base64.decode(sexponent.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
            // The decoded bytes are read as an unsigned big-endian number, with or without a
            // leading zero byte.
            val modulus = BigInteger(1, bmodulus)
            val exponent = BigInteger(1, bexponent)
            val publicKeySpec = RSAPublicKeySpec(modulus, exponent)
            val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
            val publicKey = keyFactory.generatePublic(publicKeySpec)

            // Any failure in decoding, key building or encryption is caught below, and the method
            // then returns null instead of throwing.
            sresult = String(
                Base64.encode(
                    encryptData(
                        data.toByteArray(Charset.forName("UTF-8")),
                        publicKey
                    ), Base64.NO_WRAP
                ), Charset.forName("UTF-8")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sresult
    }

    /**
     * Mã hóa dữ liệu bằng khóa RSA.
     */
    fun encryptData(data: String, publicKey: PublicKey): String? {
        var sresult: String? = null
        try {

            // Any exception while encoding or encrypting is caught below, and the method then
            // returns null.
            sresult = String(
                Base64.encode(
                    encryptData(
                        data.toByteArray(Charset.forName("UTF-8")),
                        publicKey
                    ), Base64.NO_WRAP
                ), Charset.forName("UTF-8")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sresult
    }

    /**
     * Dữ liệu giải mã bằng khóa RSA.
     */
    fun decryptData(encryptedData: ByteArray, privateKey: PrivateKey): ByteArray? {
        // Every failure, including bad padding or a wrong key, yields null with nothing printed.
        var decryptedData: ByteArray? = null
        try {
            val cipher = Cipher.getInstance(CIPHER)
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            // PKCS#1 v1.5 input must be at most the modulus length minus 11 bytes, e.g. 117 bytes
            // for a 1024-bit key; longer input throws and the method returns null.
            decryptedData = cipher.doFinal(encryptedData)
        } catch (e: Exception) {
        }

        return decryptedData
    }

    /**
     * Tạo khóa công khai.
     *
     * @return chìa khóa công khai
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun getPublicKey(keyBytes: ByteArray): PublicKey {
        val keySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
        return keyFactory.generatePublic(keySpec)
    }

    /**
     * Tạo khóa riêng tư.
     *
     * @return chìa khóa riêng tư
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun getPrivateKey(keyBytes: ByteArray): PrivateKey {
        val keySpec = PKCS8EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
        return keyFactory.generatePrivate(keySpec)
    }

    /**
     * Tạo khóa công khai từ modulus và số mũ.
     *
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun getPublicKey(modulus: String, publicExponent: String): PublicKey {
        // Both strings are parsed as base-10 digits, unlike the Base64 byte input of encryptData,
        // and a non-numeric string throws NumberFormatException.
        val bigIntModulus = BigInteger(modulus)
        val bigIntPublicExponent = BigInteger(publicExponent)
        val keySpec = RSAPublicKeySpec(bigIntModulus, bigIntPublicExponent)
        val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
        return keyFactory.generatePublic(keySpec)
    }

    /**
     * Tạo khóa riêng từ modulus và số mũ.
     *
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun getPrivateKey(modulus: String, privateExponent: String): PrivateKey {
        val bigIntModulus = BigInteger(modulus)
        val bigIntPrivateExponent = BigInteger(privateExponent)
        val keySpec = RSAPrivateKeySpec(bigIntModulus, bigIntPrivateExponent)
        val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
        return keyFactory.generatePrivate(keySpec)
    }

    /**
     * Đọc khóa công khai X.509 từ luồng dữ liệu.
     */
    @Throws(Exception::class)
    fun loadPublicKey(`in`: InputStream): PublicKey {
        val dis = DataInputStream(`in`)
        // The key length comes from available() before any read, so the whole key must already be
        // readable at this point; readFully throws EOFException if fewer bytes arrive.
        val keyBytes = ByteArray(`in`.available())
        dis.readFully(keyBytes)
        // Closing the DataInputStream also closes the stream passed in, so the caller must not
        // reuse it.
        dis.close()
        val spec = X509EncodedKeySpec(keyBytes)
        val kf = KeyFactory.getInstance(KEY_ALGORITHM)
        return kf.generatePublic(spec)
    }
}
