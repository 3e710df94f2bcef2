/*
 * Lets the user pick the city where a bank card's account is held, then opens the bank choice
 * screen for that card. The card arrives through the constructor, or from the JSON saved in the
 * state bundle when the system re-creates the fragment. A city can be chosen in three ways: by a
 * MeCityEntity posted on EventBus, by tapping the current-city row, or by tapping a hot city in
 * the list. Each path copies the city and province codes and names onto the card and calls
 * toChoiceBank. currentLastCityEntity and hasSave are shared by all three paths and by list
 * binding, and they decide which city is shown and stored.
 */
package com.quasalix.driver.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.ListCallBack
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.MeCityEntity
import com.quasalix.driver.model.PersonBankCardEntity

import de.greenrobot.event.EventBus

import kotlin.jvm.functions.Function1

@SuppressLint("ValidFragment")
class ChoiceProvincesFragment() : BaseFragment() {
    /**
     * Bundle key under which the card is saved as JSON in onSaveInstanceState and read back in
     * onCreate.
     */
    private val PERSONBANKCARD = "PERSONBANKCARD"
    /**
     * Stays an empty card when the no-argument constructor is used and there is no saved state.
     */
    private var personBankCardEntity: PersonBankCardEntity = PersonBankCardEntity()

    // The system re-creates the fragment through the no-argument constructor; the card then comes
    // back from the saved state.
    constructor(personBankCardEntity: PersonBankCardEntity) : this() {
        this.personBankCardEntity = personBankCardEntity
    }
    private var tvBank: TextView? = null
    private var rlChoiceProvince: RelativeLayout? = null
    private var rlChoiceCity: RelativeLayout? = null
    private var tvChoiceCity: TextView? = null
    private var listView: DefaultListView? = null


    /**
     * The city shown in the current-city row. Clicks and events compare its cityCode so the same
     * city is not stored again.
     */
    internal var currentLastCityEntity: MeCityEntity? = null
    /**
     * Set once a stored city exists, so list binding does not replace it with the default.
     */
    internal var hasSave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring here overwrites any card given to the constructor.
        savedInstanceState?.getString(PERSONBANKCARD)?.let { personBankCardEntity = Gson().fromJson(it, PersonBankCardEntity::class.java) }
        // Paired with the unregister call in onDestroy. EventBus routes posted MeCityEntity
        // objects to onEventMainThread.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflating with a null parent means the root element's layout_ parameters are not
        // applied.
        return inflater!!.inflate(R.layout.me_choice_provinces, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run here and not in onCreateView, because assignViews reads the fragment's view,
        // which is only set after onCreateView returns.
        assignViews()
        tvBank!!.text = personBankCardEntity.bank
        setViewOnClickListener(rlChoiceProvince)
        setViewOnClickListener(rlChoiceCity)
        listView!!.setDataAdapter(hotCitiesRecyclerAdapter)
        // A city stored earlier wins over the hot-city default, because hasSave is set below.
        currentLastCityEntity = HsbApplication.getInstance().meManager.getLastCity()

        if (currentLastCityEntity != null) {
            hasSave = true
            tvChoiceCity!!.text = currentLastCityEntity!!.cityName
        }
    }

    private fun assignViews() {
        tvBank = view!!.findViewById<View>(R.id.tvBank) as TextView
        rlChoiceProvince = view!!.findViewById<View>(R.id.rlChoiceProvince) as RelativeLayout
        rlChoiceCity = view!!.findViewById<View>(R.id.rlChoiceCity) as RelativeLayout
        tvChoiceCity = view!!.findViewById<View>(R.id.tvChoiceCity) as TextView
        listView = view!!.findViewById<View>(R.id.listView) as DefaultListView
    }


    /**
     * The greenrobot EventBus naming convention delivers this on the main thread. A null event is
     * ignored. A non-null event always leads to the bank screen, even when the city is unchanged.
     */
    fun onEventMainThread(lastCityEntity: MeCityEntity?) {
        if (lastCityEntity != null) {
            personBankCardEntity.cityCode = (lastCityEntity.cityCode)
            personBankCardEntity.city = (lastCityEntity.cityName)
            personBankCardEntity.province = (lastCityEntity.provinceName)
            personBankCardEntity.provinceCode = (lastCityEntity.provinceCode)
            // With no current city yet (hot cities not loaded, or fewer than four), the picked one
            // is stored.
            if (lastCityEntity.cityCode != currentLastCityEntity?.cityCode) {
                HsbApplication.getInstance().meManager.addLastCity(lastCityEntity)
                tvChoiceCity!!.text = lastCityEntity.cityName
                currentLastCityEntity = lastCityEntity
            }

            toChoiceBank()
        }

    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the title returns when this fragment is shown again.
        setTitle("选择开户行")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole card is written, including any city fields copied from a pick.
        outState.putString(PERSONBANKCARD, Gson().toJson(personBankCardEntity))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * One listener serves both rows and switches on the clicked view's id. Any other id does
     * nothing.
     */
    private fun setViewOnClickListener(v: View?) {
        v!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.rlChoiceProvince -> {
                        // Nothing here waits for the dialog's result.
                        CityDialog(context).show()
                    }
                    R.id.rlChoiceCity -> {
                        // Nothing to go on with while no city is saved and no hot city has been
                        // bound at position 3 or clicked yet.
                        if (currentLastCityEntity == null) return
                        personBankCardEntity.cityCode = (currentLastCityEntity!!.cityCode)
                        personBankCardEntity.city = (currentLastCityEntity!!.cityName)
                        personBankCardEntity.province = (currentLastCityEntity!!.provinceName)
                        personBankCardEntity.provinceCode = (currentLastCityEntity!!.provinceCode)
                        toChoiceBank()
                    }
                    else -> {
                    }
                }
            }
        })
    }

     /**
      * Binding runs before any click, so the default city from position 3 sets
      * currentLastCityEntity before onItemClick reads it. A list of fewer than four cities leaves
      * it null, and the tapped city is then stored.
      */
     internal var hotCitiesRecyclerAdapter: RecyclerAdapter<MeCityEntity> = object : RecyclerAdapter<MeCityEntity>() {
        override fun onLoadData(index: Int, callBack: (List<MeCityEntity>?) -> Unit) {
            // The list's loadingLayout and the adapter's callback are handed to ListCallBack,
            // which receives the hot cities from meManager.
            HsbApplication.getInstance().meManager.getHotCity(object : ListCallBack<List<MeCityEntity>>(index, listView!!.loadingLayout, callBack) {

            })

        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            // Inflated without a parent, as in the fragment's own onCreateView.
            return inflater.inflate(R.layout.me_hot_cities_item, null)
        }

        override fun onBindView(holder: RecyclerAdapter<MeCityEntity>.RecyclerViewHolder<*>, cityEntity: MeCityEntity?, position: Int) {
            val view = holder.get<View>(R.id.tvCity) as TextView
            view.text = cityEntity!!.cityName

            // With no saved city yet, the fourth hot city becomes the default choice
            if (position == 3 && !hasSave) {
                currentLastCityEntity = cityEntity
                tvChoiceCity!!.text = cityEntity.cityName
                HsbApplication.getInstance().meManager.addLastCity(currentLastCityEntity)
                hasSave = true
            }
        }


        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // datas is indexed by the clicked position.
            val hotCity = datas[position]
            // Example: if the current code is A and the tapped city has code B, B is stored and
            // shown. Tapping A again skips this block but still continues to the bank screen.
            if (hotCity.cityCode != currentLastCityEntity?.cityCode) {
                currentLastCityEntity = hotCity
                tvChoiceCity!!.text = currentLastCityEntity!!.cityName
                HsbApplication.getInstance().meManager.addLastCity(currentLastCityEntity)
                hasSave = true
            }
            // After the check above, currentLastCityEntity has the tapped city's cityCode, so the
            // card gets the tapped city's location.
            personBankCardEntity.cityCode = (currentLastCityEntity!!.cityCode)
            personBankCardEntity.city = (currentLastCityEntity!!.cityName)
            personBankCardEntity.province = (currentLastCityEntity!!.provinceName)
            personBankCardEntity.provinceCode = (currentLastCityEntity!!.provinceCode)
            toChoiceBank()
        }
    }


    /**
     * Passes the card this fragment holds, with whatever city fields were copied onto it.
     */
    fun toChoiceBank() {
        CommonActivity.addFragment(ChoiceBankFragment(personBankCardEntity))
    }
}
