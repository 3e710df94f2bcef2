/*
 * Lets the user pick a sub-branch for a bank card whose bank, province and city are already set,
 * then hands the completed card back and closes the screen. Two lists share one inner adapter
 * class: the full list fetches the card's branches through meManager, and the search list shows
 * what meManager.getSearchBranch returns for a submitted query and the full list's rows.
 * onViewCreated must run before any query, because it is where subBranchEntityList is taken from
 * the full list's adapter. Tapping a row copies its payBankNo and branchName into the card, posts
 * the card on the default EventBus and finishes the current activity.
 */
package com.quasalix.driver.ui.me

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.ListCallBack
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.PersonBankCardEntity
import com.quasalix.driver.model.SubBranchEntity

import de.greenrobot.event.EventBus

@SuppressLint("ValidFragment")
class ChoiceBankFragment : BaseFragment, SearchView.OnQueryTextListener {
    private var svSearch: SearchView? = null
    private var llProcess: LinearLayout? = null
    private var tvBank: TextView? = null
    private var tvProvince: TextView? = null
    private var tvCity: TextView? = null
    private var listView: DefaultListView? = null
    private var listViewSearch: RecyclerView? = null
    private var rlNone: RelativeLayout? = null
    /**
     * Created with hasSearch set to true, so on load it hands over the fragment's datas instead of
     * fetching from meManager.
     */
    private val searchBranchRecycleAdapter: SubBranchRecycleAdapter = SubBranchRecycleAdapter(true)
    private var personBankCardEntity: PersonBankCardEntity? = null
    /**
     * Rows of the full list, taken from its adapter in onViewCreated; each submitted query is
     * searched against them.
     */
    private var subBranchEntityList: List<SubBranchEntity>? = null
    /**
     * Latest search result; the search adapter passes it to its callback when it is reloaded.
     */
    private var datas: List<SubBranchEntity>? = null
    /**
     * Bundle key under which the card is kept as JSON.
     */
    private val PERSONBANKCARD = "PERSONBANKCARD"

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(personBankCardEntity: PersonBankCardEntity) : super() {
        this.personBankCardEntity = personBankCardEntity
    }

    /**
     * Reads from the fragment's root view, so it only works after onCreateView has returned that
     * view.
     */
    private fun assignViews() {
        svSearch = view!!.findViewById(R.id.svSearch) as SearchView
        llProcess = view!!.findViewById(R.id.llProcess) as LinearLayout
        tvBank = view!!.findViewById(R.id.tvBank) as TextView
        tvProvince = view!!.findViewById(R.id.tvProvince) as TextView
        tvCity = view!!.findViewById(R.id.tvCity) as TextView
        listView = view!!.findViewById(R.id.listView) as DefaultListView
        listViewSearch = view!!.findViewById(R.id.listViewSearch) as RecyclerView
        rlNone = view!!.findViewById(R.id.rlNone) as RelativeLayout
    }

    // The system re-creates the fragment through the no-argument constructor; the card then comes
    // back from the saved state.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString(PERSONBANKCARD)?.let { personBankCardEntity = Gson().fromJson(it, PersonBankCardEntity::class.java) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The card is stored as Gson JSON so that onCreate can rebuild it after the system
        // re-creates the fragment.
        outState.putString(PERSONBANKCARD, Gson().toJson(personBankCardEntity))
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater!!.inflate(R.layout.me_choice_bank_fragment, null)

    @TargetApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignViews()
        svSearch!!.setOnQueryTextListener(this)
        svSearch!!.queryHint = Html.fromHtml("<font color = #999999 >请输入该银行卡支行的关键字</font>")
        // Keeps the search field expanded; the close listener returns true to consume the close,
        // so the field does not collapse back to an icon.
        svSearch!!.isIconified = false
        svSearch!!.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean = true
        })
        listViewSearch!!.layoutManager = LinearLayoutManager(BaseActivity.getCurrent())
        listViewSearch!!.adapter = searchBranchRecycleAdapter
        val subBranchRecycleAdapter = SubBranchRecycleAdapter(false)
        listView!!.loadingLayout!!.setNoneView(R.mipmap.load_card, "此地区无该银行支行，请重新选择")
        listView!!.setDataAdapter(subBranchRecycleAdapter)
        // Keeps a handle on the full list's rows so that onQueryTextSubmit can search them.
        subBranchEntityList = subBranchRecycleAdapter.datas
        // Touching either list takes focus off the search field.
        setOnTouchListener(listView!!)
        setOnTouchListener(listViewSearch!!)
    }

    override fun onResume() {
        super.onResume()
        svSearch!!.clearFocus()
        // Set by the constructor that takes a PersonBankCardEntity, or from the saved state when
        // the system re-created the fragment.
        tvBank!!.text = personBankCardEntity!!.bank
        tvProvince!!.text = personBankCardEntity!!.province
        tvCity!!.text = personBankCardEntity!!.city
        title = "选择开户行"
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // An empty query changes nothing; for example, a query that matches three branches shows
        // mode 2 with those three, and a query with no match shows mode 3.
        if (!TextUtils.isEmpty(query)) {
            datas = HsbApplication.getInstance().meManager.getSearchBranch(query, subBranchEntityList!!)
            if (datas!!.size > 0) {
                visibleRecycleView(2)
                svSearch!!.clearFocus()
            } else {
                visibleRecycleView(3)
            }
        }
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Only clearing the text acts here, returning to the full list; typed text is searched
        // only on submit.
        if (TextUtils.isEmpty(newText)) {
            visibleRecycleView(1)
        }
        return true
    }

    /**
     * 1单击首页列表,2支行查询列表,3无搜索结果
     */
    private fun visibleRecycleView(type: Int) {
        when (type) {
            1 -> {
                llProcess!!.visibility = View.VISIBLE
                listView!!.visibility = View.VISIBLE
                listViewSearch!!.visibility = View.GONE
                rlNone!!.visibility = View.GONE
            }
            2 -> {
                llProcess!!.visibility = View.VISIBLE
                listView!!.visibility = View.GONE
                listViewSearch!!.visibility = View.VISIBLE
                rlNone!!.visibility = View.GONE
                // Reloading makes the search adapter pass the current datas to its callback.
                searchBranchRecycleAdapter.LoadData()
            }
            3 -> {
                // With no results, the header that shows the bank and place is hidden as well.
                llProcess!!.visibility = View.GONE
                listView!!.visibility = View.GONE
                listViewSearch!!.visibility = View.GONE
                rlNone!!.visibility = View.VISIBLE
            }
        }
    }

    private fun setOnTouchListener(view: View) {
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                svSearch!!.clearFocus()
                // Returning false lets the touch still reach the view, so scrolling and clicks
                // keep working.
                return false
            }
        })
    }

    /**
     * 适配器
    */
    inner class SubBranchRecycleAdapter(private var hasSearch: Boolean) : RecyclerAdapter<SubBranchEntity>() {
        override fun onLoadData(index: Int, callBack: (List<SubBranchEntity>?) -> Unit) {
            if (hasSearch) {
                callBack.invoke(this@ChoiceBankFragment.datas)
            } else {
                // Needs the card to be set; ListCallBack gets the page index, the full list's
                // loading layout and the adapter's callback.
                HsbApplication.getInstance().meManager.getSubBranches(personBankCardEntity!!.city, personBankCardEntity!!.bankCode, personBankCardEntity!!.cityCode, object : ListCallBack<List<SubBranchEntity>>(index, listView!!.loadingLayout, callBack) {

                })
            }
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? = inflater.inflate(R.layout.me_hot_cities_item, null)

        override fun onBindView(holder: RecyclerViewHolder<*>, subBranchEntity: SubBranchEntity?, position: Int) {
            val view = holder.get(R.id.tvCity) as TextView
            view.text = subBranchEntity!!.branchName
            // Touching a row also takes focus off the search field.
            setOnTouchListener(view)
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // Inside this inner class, datas resolves to the adapter's own rows, not the
            // fragment's search result, so position indexes the list that was tapped.
            val subBranchEntity = datas[position]
            personBankCardEntity!!.payBankNo = subBranchEntity.payBankNo
            personBankCardEntity!!.branchName = subBranchEntity.branchName
            // The same card object is posted to subscribers, and then the hosting activity is
            // closed.
            EventBus.getDefault().post(personBankCardEntity)
            BaseActivity.getCurrent().finish()
        }
    }
}
