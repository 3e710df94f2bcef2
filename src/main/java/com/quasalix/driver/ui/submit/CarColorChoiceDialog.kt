/*
 * A bottom dialog that lists car colors for the driver to pick from. Its init block inflates the
 * express_type layout, looks up the title and list views, sets the title and attaches the adapter.
 * The adapter's onLoadData fetches colors through driverInfoManager.getCarsColor, passing the
 * list's loading layout. Tapping a row stores that color's name in currentSelect and dismisses the
 * dialog.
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
import com.quasalix.driver.model.CarColorEntity

class CarColorChoiceDialog(context: Context) : BottomDialog(context) {

    /**
     * Holds the name of the picked color. It is null until a row is tapped, and only the adapter's
     * click handler sets it.
     */
    var currentSelect: String? = null
        private set
    private var listView: DefaultListView? = null
    private var tvTitle: TextView? = null
    private val adapter = object : RecyclerAdapter<CarColorEntity>() {
        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.car_type_item, null)
        }

        override fun onBindView(holder: RecyclerAdapter<CarColorEntity>.RecyclerViewHolder<*>,
                                entity: CarColorEntity?, position: Int) {
            val tvName = holder.get<TextView>(R.id.tvExpressName)
            tvName.text = entity?.colorName
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // The name is stored only when data exists, but the dialog is dismissed either way, so
            // currentSelect can stay null after closing.
            if (datas != null && datas.size > 0) {
                currentSelect = datas[position].colorName
            }
            dismiss()
        }

        override fun onLoadData(index: Int, callBack: (list: List<CarColorEntity>?) -> Unit) {
            // listView!! relies on assignViews having run in init before any load is requested.
            // The index, loading layout and callback are passed to ListCallBack, which delivers
            // the list.
            HsbApplication.getInstance().driverInfoManager.getCarsColor(object : ListCallBack<List<CarColorEntity>>(index, this@CarColorChoiceDialog.listView!!.loadingLayout, callBack) {})
        }
    }

    /**
     * The steps must run in this order: the content view must be set before findViewById, and the
     * views must be assigned before initView attaches the adapter. The adapter exists by then
     * because its initializer is declared above this block.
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
        tvTitle!!.text = "车辆颜色选择"
        listView!!.setDataAdapter(adapter)
    }
}
