/*
 * Tests the wallet screen, withdrawals, the transaction password and adding a bank card, all
 * driven through MeJobTest. signIn() gives an account with a bound card and 265.81 to withdraw.
 * signIn("13900139000") gives an account with no card, used for the password and card flows, and
 * two more numbers give a card still being checked and a card that failed. openWallet waits for
 * the balance, so every check after it starts from that amount. Amount, password and card fields
 * are filled by setting text directly, and the server's answers are awaited in Device.until.
 */
package com.quasalix.driver.ui.me

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.driver.R
import com.quasalix.driver.model.MeCityEntity
import com.quasalix.driver.model.PersonBankCardEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.Device

/** Wallet, withdrawal, transaction password and bank cards (issue 11). */
class WalletTest : MeJobTest() {

    /**
     * Waits for both the loaded cash info and the balance text, passing 30000 as Device.until's
     * limit. The withdrawal and fee checks that follow depend on both.
     */
    fun openWallet(): MeMoneyFragment {
        val f = open(MeMoneyFragment())
        assertTrue(Device.until(30000) { f.cashInfoEntity != null && text(R.id.tvBalance) == "可提取金额：￥265.81" })
        return f
    }

    @Test
    fun walletShowsCardBalanceRecordsHelpAndDetail() {
        signIn()
        val f = openWallet()
        assertEquals("中国工商银行(3445)", text(R.id.tvBankCard))
        assertEquals("最低提取额：￥10.00", v<EditText>(R.id.etMoney).hint.toString())
        assertEquals("提现到中国工商银行尾号3445，1-3个工作日到账", text(R.id.tvDescription))
        // The cash button fills the amount field with the whole balance.
        tap(v(R.id.btnCash))
        assertEquals("265.81", text(R.id.etMoney))
        assertTrue(f.moneyAdapter.datas.isNotEmpty())

        // The help link opens a web view activity, which is given steps to load before back()
        // returns to the wallet.
        tap("提现说明")
        assertEquals(WebViewActivity::class.java, Device.front!!.javaClass)
        Device.step(400)
        back()

        val record = f.moneyAdapter.datas[0]
        // The record at datas[0] is expected at adapter position 1, and its amount must match that
        // record formatted by FormatUtil.
        row(f.view as DefaultListView, 1)
        assertTrue(Device.until { front.getCurrentFragment() is MeMoneyDetailFragment && text(R.id.tvId).isNotEmpty() })
        assertEquals("￥" + com.quasalix.core.utils.FormatUtil.moneyFormat(record.amount), text(R.id.tvMoney))
        back()
        val rows = (f.view as DefaultListView).getRvList()
        // Scrolling inside the until call keeps retrying until the reloaded list has laid out row
        // 2.
        assertTrue(Device.until { rows.scrollToPosition(2); rows.findViewHolderForAdapterPosition(2) != null }) // the list reloads on return
        row(f.view as DefaultListView, 2) // the same detail screen, opened again for another record
        // Row 2 opens the same detail screen again, now showing this record's number, which shows
        // it did not keep the first record.
        assertTrue(Device.until { front.getCurrentFragment() is MeMoneyDetailFragment && text(R.id.tvId) == "WL201806060222" })
    }

    @Test
    fun withdrawalSendsThePasswordAndOffersForgotOrRetry() {
        signIn()
        openWallet()
        v<EditText>(R.id.etMoney).setText("100")
        // An amount of 100 brings a fee of 2.0, shown in tvHandMoney.
        assertTrue(Device.until { text(R.id.tvHandMoney) == "额外扣除手续费:￥2.0" && v<View>(R.id.tvHandMoney).isShown })
        tap(v(R.id.btnOk))
        assertTrue(Device.until { (dialog as? CashTraPwdDialog)?.isShowing == true })
        // The password dialog repeats the amount to two decimals.
        assertEquals("￥100.00", dialog.findViewById<TextView>(R.id.tvHandMoney).text.toString())
        // Typing all six digits submits the password, with no button pressed.
        dialog.findViewById<EditText>(R.id.etPwdConfirm).setText("123456")
        assertTrue(Device.until { toast() == "提现成功" })
        // After a success, the amount field is cleared and the balance is shown anew.
        assertTrue(Device.until { text(R.id.etMoney).isEmpty() && text(R.id.tvBalance) == "可提取金额：￥164.5" })

        v<EditText>(R.id.etMoney).setText("20")
        Device.step()
        tap(v(R.id.btnOk))
        assertTrue(Device.until { (dialog as? CashTraPwdDialog)?.isShowing == true })
        // A wrong password replaces the password dialog with another dialog that offers a retry or
        // a forgotten-password option.
        dialog.findViewById<EditText>(R.id.etPwdConfirm).setText("000000")
        assertTrue(Device.until { dialog !is CashTraPwdDialog && dialog.isShowing })
        // Retry reopens the password dialog. A second wrong password leads to the same choice, and
        // the forgotten-password option opens the identity check.
        tap("重新输入")
        assertTrue(Device.until { (dialog as? CashTraPwdDialog)?.isShowing == true })
        dialog.findViewById<EditText>(R.id.etPwdConfirm).setText("111111")
        assertTrue(Device.until { dialog !is CashTraPwdDialog && dialog.isShowing })
        tap("忘记密码？")
        assertTrue(front.getCurrentFragment() is SetTraPwdCheckFragment)
    }

    @Test
    fun identityCheckLeadsToSettingThePassword() {
        signIn("13900139000")
        open(SetTraPwdCheckFragment())
        // The mobile number is shown with its middle four digits masked: 139****9000.
        assertEquals("139****9000", text(R.id.tvDesc))
        tap(v(R.id.btnSendCode))
        // The code is taken from the server once it has been sent, so it matches what the screen
        // submits.
        assertTrue(Device.until { server.smsCode(1, "13900139000") != null })
        v<EditText>(R.id.etCode).setText(server.smsCode(1, "13900139000"))
        v<EditText>(R.id.etName).setText("李师傅")
        v<EditText>(R.id.etIDCard).setText("440102198502023456")
        tap(v(R.id.btnOk))
        assertTrue(Device.until { (Device.front as? CommonActivity)?.getCurrentFragment() is SetTraPwdFragment })
        v<EditText>(R.id.etPwd).setText("135790")
        // A mismatched confirmation is refused at once with a toast, so no waiting is needed.
        v<EditText>(R.id.etPwdConfirm).setText("135792")
        tap(v(R.id.btnOk))
        assertEquals("两次输入密码不一致", toast())
        v<EditText>(R.id.etPwdConfirm).setText("135790")
        tap(v(R.id.btnOk))
        assertTrue(Device.until { toast() == "密码设置成功" })
        // resumeFront brings back the screen beneath before the wallet is opened over it.
        resumeFront()
        val wallet = open(MeMoneyFragment())
        // The wallet now sees that this account has a password set.
        assertTrue(Device.until { wallet.isSetPwd })
    }

    @Test
    fun addCardThroughBankCityAndBranchThenOnToThePassword() {
        signIn("13900139000")
        open(BankCardAddPersonFragment(2))
        // Name and ID come from the account and cannot be edited.
        assertTrue(Device.until { text(R.id.tvName) == "李师傅" })
        // The 18-digit ID is shown in groups of 6, 8 and 4.
        assertEquals("440102 19850202 3456", text(R.id.tvIDCard))
        assertFalse(v<View>(R.id.tvName).isEnabled || v<View>(R.id.tvIDCard).isEnabled)
        v<EditText>(R.id.etAccount).setText("6222020200998877665")
        // The card number is grouped in fours as it is set: 19 digits give four groups of 4 and
        // one of 3.
        assertEquals("6222 0202 0099 8877 665", text(R.id.etAccount))

        tap(v(R.id.llBankName))
        assertTrue(Device.until { v<DefaultListView>(R.id.listView).getRvList().childCount > 0 })
        // Choosing the first bank moves on to the province-and-city screen, which starts at the
        // current city.
        row(v(R.id.listView), 0)
        assertTrue(front.getCurrentFragment() is ChoiceProvincesFragment)
        assertTrue(Device.until { text(R.id.tvChoiceCity) == "南宁市" })
        assertEquals("中国工商银行", text(R.id.tvBank))
        tap(v(R.id.rlChoiceProvince))
        // The province dialog lists four cities for the first province. Taking one closes the
        // dialog and opens the branch list for that city.
        val cityDialog = dialog as CityDialog
        assertTrue(Device.until { cityDialog.findViewById<DefaultListView>(R.id.listViewCities).getRvList().childCount == 4 })
        row(cityDialog.findViewById(R.id.listViewCities), 0)
        assertFalse(cityDialog.isShowing)
        assertTrue(front.getCurrentFragment() is ChoiceBankFragment)
        assertTrue(Device.until { v<DefaultListView>(R.id.listView).getRvList().childCount == 4 })
        assertEquals("广州市", text(R.id.tvCity))
        val search = v<android.support.v7.widget.SearchView>(R.id.svSearch)
        // A query with matches shows the search list, a query with none shows the empty view, and
        // clearing the query brings the full list back.
        search.setQuery("天河", true)
        assertTrue(v<View>(R.id.listViewSearch).isShown)
        search.setQuery("北京", true)
        assertTrue(v<View>(R.id.rlNone).isShown)
        search.setQuery("", false)
        assertTrue(v<View>(R.id.listView).isShown)
        // The first branch's name is read from its row, to compare with the form after it is
        // chosen.
        val branch = (v<DefaultListView>(R.id.listView).getRvList().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvCity)).text.toString()
        row(v(R.id.listView), 0)
        // resumeFront brings the card form back to the front, with the chosen branch filled in.
        resumeFront()
        assertEquals(branch, text(R.id.tvBankName))
        // A 15-digit and a 20-digit number are both refused. The toast is reset each time so that
        // a stale toast cannot pass the check.
        for (wrong in listOf("622202020099887", "62220202009988776650")) {
            v<EditText>(R.id.etAccount).setText(wrong)
            ShadowToast.reset()
            tap(v(R.id.tvCommit))
            assertEquals(wrong, "银行卡号输入有误，请重新输入", toast())
        }
        // The 19-digit number is accepted, and the flow goes on to the identity check for the
        // password.
        v<EditText>(R.id.etAccount).setText("6222020200998877665")
        tap(v(R.id.tvCommit))
        assertTrue(Device.until { (Device.front as? CommonActivity)?.getCurrentFragment() is SetTraPwdCheckFragment })
        assertEquals("银行卡添加成功", toast())
    }

    @Test
    fun aCityWithoutItsProvinceIsSavedAsTheLastCity() {
        // Only the code and the name are set, with no province, and the city is still saved and
        // read back.
        app.meManager.addLastCity(MeCityEntity().apply { cityCode = "440100"; cityName = "广州市" })
        assertEquals("广州市", app.meManager.getLastCity()!!.cityName)
    }

    @Test
    fun aSpaceTypedAtTheEndOfTheIdNumberIsDropped() {
        signIn("13900139000")
        open(BankCardAddPersonFragment(2))
        assertTrue(Device.until { text(R.id.tvName) == "李师傅" })
        val et = v<EditText>(R.id.tvIDCard)
        et.setText("440102 19")
        // An appended trailing space is dropped from the grouped ID, and the cursor stays at the
        // end, at 9.
        et.text.append(" ")
        assertEquals("440102 19" to 9, et.text.toString() to et.selectionStart)
    }

    @Test
    fun cityPickedBeforeTheHotCitiesLoadedGoesOnWithItsProvinceAndSurvivesRecreation() {
        signIn("13900139000")
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network the hot cities cannot load, so there is no current city.
        shadowOf(connectivity).setActiveNetworkInfo(null) // the hot cities don't load
        open(ChoiceProvincesFragment(PersonBankCardEntity().apply { bank = "中国工商银行"; bankCode = "102" }))
        // Tapping the current city then does nothing, and the province screen stays in front.
        tap(v(R.id.rlChoiceCity)) // no current city yet: nothing to go on with
        assertTrue(front.getCurrentFragment() is ChoiceProvincesFragment)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        tap(v(R.id.rlChoiceProvince))
        val cityDialog = dialog as CityDialog
        val provinces = cityDialog.findViewById<DefaultListView>(R.id.listViewProvinces)
        val cities = cityDialog.findViewById<DefaultListView>(R.id.listViewCities)
        assertTrue(Device.until { cities.getRvList().childCount == 4 })
        // The second province has two cities.
        row(provinces, 1)
        assertTrue(Device.until { cities.getRvList().childCount == 2 })
        // This rebinds row 0 of the provinces, as happens when it scrolls back into view, before a
        // city is picked.
        provinces.getRvList().adapter!!.notifyItemChanged(0) // the first province scrolls back into view
        Device.step()
        row(cities, 0)
        assertTrue(front.getCurrentFragment() is ChoiceBankFragment)
        // The city goes on together with the province it was picked under.
        assertEquals("南宁市" to "广西壮族自治区", text(R.id.tvCity) to text(R.id.tvProvince))
        // Recreating the activity must keep both the city and the province.
        Device.controllers.last().recreate() // e.g. the phone is turned
        Device.step()
        assertEquals("南宁市" to "广西壮族自治区", text(R.id.tvCity) to text(R.id.tvProvince))
    }

    @Test
    fun closingTheKeyboardWithNoFocusedViewIsQuiet() {
        val activity = Device.launch(CommonActivity::class.java)
        // The test passes if hiding the keyboard with no focused view throws nothing.
        SoftKeyboardUtil.hideKeyBoard(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager, activity)
    }

    @Test
    fun amountKeepsTwoDecimalsShowsTheFeeFromTheMinimumAndClampsOverTheMaximum() {
        signIn()
        openWallet()
        val et = v<EditText>(R.id.etMoney)
        et.setText("5")
        Device.step(500)
        // An amount below the minimum of 10 shows no fee.
        assertFalse(v<View>(R.id.tvHandMoney).isShown)
        et.setText("12.345")
        // Extra decimals are cut, not rounded, so 12.345 becomes 12.34.
        assertEquals("12.34", et.text.toString())
        et.setText(".")
        // A lone decimal point gets a leading zero.
        assertEquals("0.", et.text.toString())
        et.setText("300")
        // An amount over the balance is replaced by the balance, 265.81, and the fee is shown.
        assertTrue(Device.until { et.text.toString() == "265.81" && v<View>(R.id.tvHandMoney).isShown })
    }

    @Test
    fun withdrawalChecksTheCardThenAnAmountThenTheMinimum() {
        signIn("13900139000")
        open(MeMoneyFragment())
        // This account has no card, so the bind button is shown and a withdrawal is refused before
        // the amount is looked at.
        assertTrue(Device.until { shown(R.id.btnBindBankCard) })
        tap(v(R.id.btnOk))
        assertEquals("提现银行卡不能为空，请先绑定银行卡", toast())
        back()
        // Two accounts with a card, one still being checked and one that failed to bind, are each
        // refused with their own toast even with a valid amount.
        for ((mobile, told) in listOf("13600136000" to "银行卡校验中，暂不可提现", "13500135000" to "银行卡绑定失败，请重新绑定")) {
            signIn(mobile)
            val f = open(MeMoneyFragment())
            assertTrue(Device.until { f.cashInfoEntity != null })
            v<EditText>(R.id.etMoney).setText("20")
            tap(v(R.id.btnOk))
            assertEquals(told, toast())
            back()
        }
        signIn()
        openWallet()
        // With a usable card, an empty amount is refused first, then 5 is refused against the
        // minimum of 10.
        tap(v(R.id.btnOk))
        assertEquals("提取金额不能为空", toast())
        v<EditText>(R.id.etMoney).setText("5")
        tap(v(R.id.btnOk))
        assertEquals("提取金额不能小于10.0元,请重新输入", toast())
    }
}
