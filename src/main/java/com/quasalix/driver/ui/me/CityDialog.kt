/*
 * Shows a bottom dialog with a province list and a city list. Picking a city posts the selection
 * on the default EventBus and closes the dialog. Provinces load through the app's meManager.
 * Binding the first province row, or tapping any province, records that province in
 * currentCityEntity and reloads the city adapter for its code. Tapping a city then adds the city
 * fields, so the posted object carries both province and city. provinceCode is the state the two
 * adapters share, and it must be set before any city load.
 */
package com.quasalix.driver.ui.me

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.ListCallBack
import com.quasalix.core.ui.comm.BottomDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.MeCityEntity
import com.quasalix.driver.model.MeProvinceEntity
import de.greenrobot.event.EventBus

class CityDialog(context: Context) : BottomDialog(context) {
    /**
     * Both list views stay null until assignViews runs in init, and the adapters dereference them
     * with !!, so no load may start before then.
     */
    private var listViewProvinces: DefaultListView? = null
    private var listViewCities: DefaultListView? = null
    /**
     * Code of the selected province. Null means none has been chosen yet, which lets the first
     * bound province row claim the default selection. The city adapter's onLoadData reads it.
     */
    private var provinceCode: String? = null
    /**
     * One instance is reused for every selection and posted as is. Choosing a province fills its
     * province fields, and tapping a city fills its city fields.
     */
    private val currentCityEntity: MeCityEntity = MeCityEntity()

    internal var provinceEntityRecyclerAdapter: RecyclerAdapter<MeProvinceEntity> = object : RecyclerAdapter<MeProvinceEntity>() {
        override fun onLoadData(index: Int, callBack: (List<MeProvinceEntity>?) -> Unit) {
            val meManager = HsbApplication.instance.meManager
            // The page index and the list's loading layout go to ListCallBack together with
            // callBack, which receives the province list.
            meManager.getProvinces(object : ListCallBack<List<MeProvinceEntity>>(index, listViewProvinces!!.loadingLayout, callBack) {})
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }

        override fun onBindView(holder: RecyclerViewHolder<*>, provinceEntity: MeProvinceEntity?, position: Int) {
            val tvName = holder.get<TextView>(R.id.tvName)
            tvName.setTextColor(0xff333333.toInt())
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.px34))
            tvName.text = provinceEntity!!.provinceName
            // The first province is selected by default, so its cities are loaded right away; only
            // while no province is chosen, so that scrolling back to this row keeps the user's pick.
            if (position == 0 && provinceCode == null) {
                provinceCode = provinceEntity.provinceCode
                // The city adapter is attached here rather than in init, so the city list stays
                // empty until a province code exists for its onLoadData.
                listViewCities!!.setDataAdapter(cityEntityRecyclerAdapter)
                cityEntityRecyclerAdapter.LoadData()
                cityEntityRecyclerAdapter.notifyDataSetChanged()
                currentCityEntity.provinceCode = provinceCode
                currentCityEntity.provinceName = provinceEntity.provinceName
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // Switching province only reloads the city adapter that is already attached. The city
            // fields in currentCityEntity keep their earlier values until a city is tapped.
            provinceCode = datas[position].provinceCode
            cityEntityRecyclerAdapter.LoadData()
            cityEntityRecyclerAdapter.notifyDataSetChanged()
            currentCityEntity.provinceCode = provinceCode
            currentCityEntity.provinceName = datas[position].provinceName


        }
    }
    internal var cityEntityRecyclerAdapter: RecyclerAdapter<MeCityEntity> = object : RecyclerAdapter<MeCityEntity>() {
        override fun onLoadData(index: Int, callBack: (List<MeCityEntity>?) -> Unit) {
            val meManager = HsbApplication.instance.meManager
            // provinceCode!! relies on every caller setting provinceCode before LoadData, and both
            // province paths do this.
            meManager.getCities(provinceCode!!, object : ListCallBack<List<MeCityEntity>>(index, listViewCities!!.loadingLayout, callBack) {})
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }

        override fun onBindView(holder: RecyclerViewHolder<*>, cityEntity: MeCityEntity?, position: Int) {
            val tvName = holder.get<TextView>(R.id.tvName)
            tvName.setTextColor(0xff333333.toInt())
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.px34))
            tvName.text = cityEntity!!.cityName
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            val cityEntity = datas.get(position)
            currentCityEntity.cityCode = cityEntity.cityCode
            currentCityEntity.cityName = cityEntity.cityName
            // Subscribers receive the dialog's own currentCityEntity, for example the last tapped
            // province's code and name together with the city just tapped.
            EventBus.getDefault().post(currentCityEntity)
            dismiss()

        }
    }

    /**
     * Order matters: the content view must be set before assignViews can find the lists, and
     * listViewProvinces must exist before its adapter is attached, because province loads
     * dereference it.
     */
    init {
        setContentView(R.layout.me_city_dialog)
        assignViews()
        listViewProvinces!!.setDataAdapter(provinceEntityRecyclerAdapter)
    }

    private fun assignViews() {
        listViewProvinces = findViewById(R.id.listViewProvinces) as DefaultListView
        listViewCities = findViewById(R.id.listViewCities) as DefaultListView

    }
}
