package com.quasalix.core.utils

import android.util.Base64
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.interfaces.RSAPublicKey

class RSAUtilsTest : JobTest() {
    @Test
    fun aDefaultKeyPairIs2048BitsAndABareBase64ModulusEncrypts() {
        val pair = RSAUtils.generateRSAKeyPair()!!
        val key = pair.public as RSAPublicKey
        assertEquals(2048, key.modulus.bitLength())
        // The modulus as its 256 bytes alone: the first has its high bit set, with no zero byte before it.
        val modulus = key.modulus.toByteArray().let { it.copyOfRange(it.size - 256, it.size) }
        val exponent = key.publicExponent.toByteArray()
        val sealed = RSAUtils.encryptData("123456", Base64.encodeToString(modulus, Base64.NO_WRAP), Base64.encodeToString(exponent, Base64.NO_WRAP))!!
        assertEquals("123456", String(RSAUtils.decryptData(Base64.decode(sealed, Base64.NO_WRAP), pair.private)!!))
    }
}
