/*
 * Lists banks so the user can pick one for a bank card entity. Banks come from meManager.getBanks,
 * and each row shows the bank name and a logo that meManager resolves from the bank code. Tapping
 * a row writes the bank name and code into personBankCardEntity and opens ChoiceProvincesFragment
 * with that same entity, so the card details build up across the steps.
 */
package com.quasalix.driver.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.ListCallBack
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BanksEntity
import com.quasalix.driver.model.PersonBankCardEntity

@SuppressLint("ValidFragment")
class ListBankFragment(private var personBankCardEntity: PersonBankCardEntity = PersonBankCardEntity()) : BaseFragment() {
    /**
     * Null until assignViews runs in onViewCreated.
     */
    private var listView: DefaultListView? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.me_list_bank, null)
    }
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // assignViews must run first, because the adapter's onLoadData dereferences listView with
        // !!.
        assignViews()
        listView!!.setDataAdapter(adapter)
        setTitle("选择开户行")
    }

    var adapter: RecyclerAdapter<BanksEntity> = object : RecyclerAdapter<BanksEntity>() {
        override fun onLoadData(index: Int, callBack: (List<BanksEntity>?) -> Unit) {
            val meManager = HsbApplication.instance.meManager
            meManager.getBanks(object : ListCallBack<List<BanksEntity>>(index, listView!!.loadingLayout, callBack) {})
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.me_list_bank_item, null)
        }

        override fun onBindView(holder: RecyclerViewHolder<*>, banksEntity: BanksEntity?, position: Int) {
            val ivBank = holder.get<ImageView>(R.id.ivBank)
            val tvBank = holder.get<TextView>(R.id.tvBank)
            tvBank.text = banksEntity!!.bankName
            val meManager = HsbApplication.instance.meManager
            // bankCode!! requires every bank entry to carry a code, and ivBank is passed along so
            // the logo can be shown in this row.
            meManager.getBankLogoFromAssetsFile(banksEntity.bankCode!!,ivBank)
        }
        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            personBankCardEntity.bank = datas[position].bankName
            personBankCardEntity.bankCode = datas[position].bankCode
            // The next step receives the same entity, which now holds the chosen bank's name and
            // code.
            CommonActivity.addFragment(ChoiceProvincesFragment(personBankCardEntity))

        }
    }

    private fun assignViews() {
        // Uses the fragment's root view, which only exists once onCreateView has returned, so this
        // call belongs in onViewCreated or later.
        listView = view!!.findViewById(R.id.listView) as DefaultListView

    }
}
