package com.quasalix.core.utils

import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Test

class VerifyUtilTest : JobTest() {
    @Test
    fun mobileBankAccountAndIdNumberRules() {
        assertEquals(listOf(true, true, false, false, false),
                listOf("13800138000", "19912345678", "12800138000", "1380013800", "138001380001").map { VerifyUtil.isMobileMatch(it) })
        assertEquals(listOf(true, true, false, false, false),
                listOf("6222021234567890", "6222021234567890123", "622202123456789", "62220212345678901234", "62220212345678a0").map { VerifyUtil.isAccountMatch(it) })
        assertEquals(listOf(true, true, true, false, false, false),
                listOf("11010519491231002X", "11010519491231002x", "440301199003071230", "110105194912310021", "440301199003071231", "4403011990030712").map { VerifyUtil.isIDCardMatch(it) })
    }
}
