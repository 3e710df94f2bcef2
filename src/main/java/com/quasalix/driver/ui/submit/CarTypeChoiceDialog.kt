/*
 * A bottom dialog that lists car types, built the same way as the color picker. The init block
 * inflates express_type, binds the title and list, sets the title and attaches the adapter. The
 * adapter loads rows through driverInfoManager.getCars and binds each type's name. A tap keeps the
 * whole CarTypeEntity in currentSelect and dismisses the dialog.
 */
package com.quasalix.driver.ui.submit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.quasalix.core.ui.ListCallBack
import com.quasalix.core.ui.comm.BottomDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.CarTypeEntity

class CarTypeChoiceDialog(context: Context) : BottomDialog(context) {

    private var listView: DefaultListView? = null
    private var tvTitle: TextView? = null
    private val adapter = object : RecyclerAdapter<CarTypeEntity>() {

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.car_type_item, null)
        }

        override fun onBindView(holder: RecyclerAdapter<CarTypeEntity>.RecyclerViewHolder<*>,
                                entity: CarTypeEntity?, position: Int) {
            val tvName = holder.get<TextView>(R.id.tvExpressName)
            // entity!! requires every bound row to carry an entity.
            tvName.text = entity!!.name
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // The position indexes getDatas directly, so it must fall within the loaded list.
            currentSelect = datas[position]
            dismiss()
        }

        override fun onLoadData(index: Int, callBack: (List<CarTypeEntity>?) -> Unit) {
            // listView!! depends on assignViews having run during init, before the adapter is
            // attached and any load starts.
            HsbApplication.getInstance().driverInfoManager.getCars(object : ListCallBack<List<CarTypeEntity>>(index, listView!!.loadingLayout, callBack) {})
        }
    }

    /**
     * Keeps the whole entity rather than just its name. It is null until a row is tapped.
     */
    var currentSelect: CarTypeEntity? = null
        private set

    /**
     * Runs after the adapter and currentSelect initializers. The content view must be set before
     * the views are looked up, and the views must be looked up before initView uses them.
     */
    init {
        setContentView(R.layout.express_type)
        assignViews()
        initView()
    }

    private fun assignViews() {
        tvTitle = findViewById(R.id.tvTitle) as TextView
        listView = findViewById(R.id.listView) as DefaultListView
    }

    private fun initView() {
        tvTitle!!.text="车型选择"
        listView!!.setDataAdapter(adapter)
    }
}
