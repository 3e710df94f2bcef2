/*
 * Shows a withdrawal form as the first row of a list of account records, and sends a withdrawal
 * request from that form. On each resume it checks, until one is found, whether a transaction
 * password exists, then reloads the list. The adapter's load fetches bank cards first; the last
 * card becomes the withdrawal card and triggers loadCashInfo, which fills the minimum, the
 * available amount and the description, then rebinds the form row. Submitting the form runs a
 * chain of checks and opens CashTraPwdDialog. The outcome returns as a CashResultEntity through
 * EventBus to onEventMainThread, which reloads the list.
 */
package com.quasalix.driver.ui.me

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.core.utils.DateUtil
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.core.utils.ViewUtil
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BankCardEntity
import com.quasalix.driver.model.CashInfoEntity
import com.quasalix.driver.model.CashResultEntity
import com.quasalix.driver.model.RecordEntity
import de.greenrobot.event.EventBus
import java.text.DecimalFormat
import java.text.SimpleDateFormat

/**
 * Its fields are shared mutable state, written by network callbacks and read each time the form
 * row is bound.
 */
class MeMoneyFragment : BaseFragment() {

    /**
     * Created in onCreateView and null before that, so every later use goes through a safe call.
     */
    private var listView: DefaultListView? = null
    /**
     * Holds only the fee-error dialog from showFee, so a dialog that is already open blocks a
     * second one.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * One detail fragment instance is reused for every record tap; its arguments are replaced
     * before each display.
     */
    private var meMoneyDetailFragment = MeMoneyDetailFragment()
    /**
     * Bundle keys read by MeMoneyDetailFragment for the tapped record's id and direction.
     */
    private val ORDERID = "ORDERID"
    private val DIRECTION = "DIRECTION"
    /**
     * 提现金额
     */
    var cashMoney: Float = 0f
    /**
     * 可提现金额
     */
    var available: Float = 0f
    //最后一张银行卡
    var lastBankCard: BankCardEntity? = null
    /**
     * Set only by a successful loadCashInfo; while it is null, submitting shows the poor-network
     * message instead of withdrawing.
     */
    var cashInfoEntity: CashInfoEntity? = null
    /**
     * Written by checkPwd; once it is true, onResume stops rechecking.
     */
    var isSetPwd: Boolean = false
    /**
     * Set by a successful cash event and consumed by the next form-row bind, which clears the
     * amount field and resets the flag.
     */
    var isSuccess = false

    /**
     * The whole screen is one DefaultListView; its adapter is attached in onViewCreated and its
     * data is loaded in onResume.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listView = DefaultListView(requireContext())

        return listView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("提现与流水记录")
        listView?.setDataAdapter(moneyAdapter)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy; EventBus delivers CashResultEntity posts to
        // onEventMainThread while the fragment is registered.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // While no password is known, the check repeats on every resume, so a password set in
        // SetTraPwdCheckFragment is picked up on return.
        if (!isSetPwd) {
            checkPwd()
        }
        // Reloads on every resume, so a card bound in BankCardAddPersonFragment appears when the
        // user comes back.
        listView?.LoadData()
    }

    private fun checkPwd() {
        // The progress dialog is closed in the callback on both outcomes.
        ProgressDialog.show(requireContext())
        HsbApplication.instance.meManager.checkTransactionPassword(object : ResultCallBack<Boolean>() {
            override fun call(msg: String?, result: Boolean?) {
                ProgressDialog.close()
                // Either an error message or a false result counts as no password set.
                if (!TextUtils.isEmpty(msg) || !result!!) {
                    isSetPwd = false
                } else {
                    //已设置交易密码
                    isSetPwd = true
                }
            }
        })
    }


    /**
     * Position 0 is the withdrawal form row, of view type topType; each later position n shows
     * record datas[n-1].
     */
    var moneyAdapter: RecyclerAdapter<RecordEntity> = object : RecyclerAdapter<RecordEntity>() {
        var topType = 1002

        // Loading is chained. Bank cards load first, and only if that succeeds are the records
        // requested. A card or record error marks the list as failed and ends the load empty.
        override fun onLoadData(index: Int, callBack: (List<RecordEntity>?) -> Unit) {
            HsbApplication.instance.meManager.getAccountsList(object : ResultCallBack<List<BankCardEntity>>() {
                override fun call(msg: String?, result: List<BankCardEntity>?) {
                    if (TextUtils.isEmpty(msg)) {
                        if (result != null) {
                            if (result.isNotEmpty()) {
                                // The last card in the returned list is the one used for
                                // withdrawal.
                                lastBankCard = result[result.size - 1]
                                // Runs alongside the record request; its callback rebinds the form
                                // row on its own when cash info arrives.
                                loadCashInfo(lastBankCard!!.id)
                            }
                        }
                        // Records are requested even when the card list is null or empty, so the
                        // form row then shows the bind-card button.
                        HsbApplication.instance.meManager.getAllRecordList(object : ResultCallBack<List<RecordEntity>>() {
                            override fun call(msg: String?, result: List<RecordEntity>?) {
                                if (TextUtils.isEmpty(msg)) {
                                    listView?.loadingLayout?.setResult(LoadingLayout.LoadingResult.Success)
                                    callBack.invoke(result)
                                } else {
                                    listView?.loadingLayout?.setResult(LoadingLayout.LoadingResult.Error)
                                    callBack.invoke(null)
                                }
                            }
                        })
                    } else {
                        listView?.loadingLayout?.setResult(LoadingLayout.LoadingResult.Error)
                        callBack.invoke(null)
                    }
                }
            })
        }

        override fun getItemCount(): Int {
            // One extra row for the form; for example, 3 records give 4 rows, and positions 1 to 3
            // map to datas[0] to datas[2].
            return super.getItemCount() + 1
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            if (viewType == topType) {
                return inflater.inflate(R.layout.me_money, null)
            } else {
                return inflater.inflate(R.layout.me_money_item, null)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0 gets topType; every other position keeps the base adapter's type and
            // inflates me_money_item.
            return if (position == 0) topType else super.getItemViewType(position)
        }


        override fun onBindView(holder: RecyclerViewHolder<*>, data: RecordEntity?, position: Int) {
            if (position == 0) {
                // This branch runs on every bind of row 0, including each notifyDataSetChanged
                // from loadCashInfo, so the listeners and the watcher are attached again each
                // time.
                val btnCash : View = holder.findViewById(R.id.btnCash)
                val llBankCard:View = holder.findViewById(R.id.llBankCard)
                val llCashAll:LinearLayout =   holder.findViewById(R.id.llCashAll)
                val btnOk:Button =   holder.findViewById(R.id.btnOk)
                val etMoney:EditText =   holder.findViewById(R.id.etMoney)
                val tvBankCard:TextView  =   holder.findViewById(R.id.tvBankCard)
                val tvDescription:TextView =  holder.findViewById(R.id.tvDescription)
                val tvBalance:TextView =    holder.findViewById(R.id.tvBalance)
                val tvHandMoney:TextView   =   holder.findViewById(R.id.tvHandMoney)
                val btnBindBankCard:View  =  holder.findViewById(R.id.btnBindBankCard)
                // With no card, only the bind-card button shows; with a card, the card row shows
                // instead.
                if (lastBankCard == null) {
                    btnBindBankCard.visibility = View.VISIBLE
                    llBankCard.visibility = View.GONE
                } else {
                    // Takes the last four characters of displayAccount; for example, an account
                    // ending in 1234 from bank X displays as "X(1234)".
                    val cardNo = lastBankCard!!.displayAccount
                        ?.subSequence(lastBankCard!!.displayAccount!!.length - 4, lastBankCard!!.displayAccount!!.length)
                        ?.toString()
                    //最后一个银行卡
                    val bankHead = lastBankCard?.bank

                    btnBindBankCard.visibility = View.GONE
                    tvBankCard.text = "$bankHead($cardNo)"
                    llBankCard.visibility = View.VISIBLE
                }

                // Clears the amount once after a successful withdrawal, because the rebind keeps
                // the EditText's old text.
                if (isSuccess) {
                    etMoney.setText("")
                    isSuccess = false
                }

                if (cashInfoEntity != null) {
                    // The hint shows the minimum from the last loaded cash info.
                    etMoney.hint = "最低提取额：￥" + FormatUtil.moneyFormat(cashInfoEntity!!.minAmount)
                }


                //可提取金额
                btnCash.setOnClickListener {
                    // Fills in the whole available amount, but only when a card is bound.
                    if (lastBankCard == null) {
                        Toast.makeText(
                            context,
                            "提现银行卡不能为空，请先绑定银行卡", Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        if (available > 0) {
                            // For example, available 88.5 puts "88.5" in the field with the cursor
                            // at its end; clearing the field when nothing is available resets the
                            // watcher's display.
                            etMoney.setText(available.toString())
                            etMoney.setSelection(available.toString().length)
                        } else {
                            etMoney.setText("")
                        }
                    }
                }

                btnBindBankCard.setOnClickListener {
                    CommonActivity.showFragment(BankCardAddPersonFragment(2))
                }
                if (cashInfoEntity != null) {
                    tvDescription.text = cashInfoEntity!!.illustrate
                }

                btnOk.setOnClickListener {
                    // Checks run in a fixed order: card present, branch number present, amount
                    // entered, minimum, available cap, card audit status, then password. Each
                    // failing check stops with its own message.
                    if (lastBankCard == null) {
                        Toast.makeText(
                            context,
                            "提现银行卡不能为空，请先绑定银行卡", Toast.LENGTH_SHORT
                        ).show()
                    } else if (lastBankCard?.payBankNo == null || lastBankCard?.payBankNo == "") {
                        val confirmDialog = ConfirmDialog(requireContext())
                        confirmDialog.setMsg("银行卡支行未选择请重新绑定")
                        confirmDialog.setOkText("是")
                        confirmDialog.setCancelText("否")
                        confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onConfirm(result: Int) {
                                // Result 1 is handled as the yes choice, which opens the card
                                // binding screen; any other result closes the dialog.
                                if (result == 1) {
                                    CommonActivity.showFragment(BankCardAddPersonFragment(2))
                                } else {
                                    confirmDialog.cancel()
                                }
                            }
                        })
                        confirmDialog.show()
                    } else {
                        var strMoney = etMoney.text.toString().trim()
                        if (TextUtils.isEmpty(strMoney)) {
                            Toast.makeText(
                                context,
                                "提取金额不能为空",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // A trailing dot is removed before parsing, so "50." becomes "50" in
                            // both the field and the amount.
                            if (strMoney.endsWith(".")) {
                                strMoney = strMoney.replace(".", "")
                                etMoney.setText(strMoney)
                                etMoney.setSelection(strMoney.length)
                            }
                            cashMoney = strMoney.toFloat()
                            // Without cash info there is no minimum to check against, so the
                            // request is refused with the network message.
                            if (cashInfoEntity != null) {
                                if (cashMoney < cashInfoEntity!!.minAmount)
                                    Toast.makeText(
                                        context,
                                        "提取金额不能小于" + cashInfoEntity!!.minAmount + "元,请重新输入",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                else {
                                    // An amount above the available sum is capped rather than
                                    // sent. For example, available 88.5 and input 100 rewrite the
                                    // field to "88.50", and the user must tap again.
                                    if (cashMoney > available) {
                                        cashMoney = available
                                        val decimalFormat = DecimalFormat("#0.00")
                                        val strMoney1 = decimalFormat.format(cashMoney)
                                        etMoney.setText(strMoney1)
                                        etMoney.setSelection(strMoney1.length)
                                        Toast.makeText(context, "输入金额超过可提取金额额度", Toast.LENGTH_SHORT).show()
                                    } else {
                                        //校验银行卡审核状态
                                        if (lastBankCard != null) {
                                            // The toast texts map auditStatus 0 to a card still
                                            // under review and 2 to a failed binding; any other
                                            // value lets the withdrawal continue.
                                            if (lastBankCard!!.auditStatus == 0) {
                                                Toast.makeText(
                                                    context,
                                                    "银行卡校验中，暂不可提现", Toast.LENGTH_SHORT
                                                ).show()
                                                return@setOnClickListener
                                            } else if (lastBankCard!!.auditStatus == 2) {
                                                Toast.makeText(
                                                    context,
                                                    "银行卡绑定失败，请重新绑定", Toast.LENGTH_SHORT
                                                ).show()
                                                return@setOnClickListener
                                            }
                                        }
                                        if (isSetPwd) {
                                            ViewUtil.hideSoftInput(btnOk)
                                            // The dialog receives the card and the checked amount;
                                            // its outcome comes back as a CashResultEntity event.
                                            CashTraPwdDialog(requireActivity(), lastBankCard!!, cashMoney)
                                        } else {
                                            val confirmDialog = ConfirmDialog(requireContext())
                                            confirmDialog.setMsg("交易密码未设置，是否现在设置?")
                                            confirmDialog.setOkText("是")
                                            confirmDialog.setCancelText("否")
                                            confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                                                override fun onConfirm(result: Int) {
                                                    //交易密码未设置
                                                    if (result == 1) {
                                                        CommonActivity.showFragment(SetTraPwdCheckFragment())
                                                    } else {
                                                        confirmDialog.cancel()
                                                    }
                                                }
                                            })
                                            confirmDialog.show()
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    "当前网络不佳，请稍后再试",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }

                llBankCard.setOnClickListener {
                    // Built with BaseActivity.current rather than the fragment's context;
                    // cancelable is false, so only its buttons close it.
                    val confirmDialog = ConfirmDialog(BaseActivity.current)
                    confirmDialog.setCancelable(false)
                    confirmDialog.setOkText("是")
                    confirmDialog.setCancelText("否")
                    confirmDialog.setMsg("您是否需要更换提现银行卡？")
                    confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(result: Int) {
                            if (result == 1) {
                                CommonActivity.showFragment(BankCardAddPersonFragment(2))
                            } else {
                                confirmDialog.cancel()
                            }
                        }
                    })
                    confirmDialog.show()

                }

                // A new watcher is created on each bind and captures this bind's views, so the old
                // one must be detached (see below).
                val textWatcher: TextWatcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable) {
                        if (!TextUtils.isEmpty(s)) {
                            if(lastBankCard == null){
                                Toast.makeText(
                                    context,
                                    "提现银行卡不能为空，请先绑定银行卡", Toast.LENGTH_SHORT
                                ).show()
                                etMoney.setText(
                                    ""
                                )
                            }else{
                                // Limits input to two decimals. For "12.345", i is 2 and 2 < 6-3,
                                // so the field becomes "12.34" and this pass returns. setText runs
                                // the watcher again, and "12.34" passes, since 2 < 5-3 is false.
                                val i = s.toString().indexOf(".")
                                if (i > 0) {
                                    if (i < s.length - 3) {
                                        val d = s.toString().substring(0, s.length - 1)
                                        etMoney.setText(d)
                                        etMoney.setSelection(etMoney.length())
                                        return
                                    }
                                }
                                // A leading dot becomes "0."; the nested pass this starts, and
                                // then this one, parse it as 0.
                                if (i == 0) {
                                    etMoney.setText("0.")
                                    etMoney.setSelection(etMoney.length())
                                }
                                // Reads the field again instead of s, because the text may have
                                // just been replaced.
                                cashMoney = etMoney.text.toString().toFloat()
                                if (cashInfoEntity != null) {
                                    // The fee is looked up only at or above the minimum; each
                                    // qualifying change sends a new request through showFee.
                                    if (cashMoney >= cashInfoEntity!!.minAmount) {
                                        showFee(tvDescription,tvHandMoney,llCashAll,etMoney)
                                    }
                                }
                            }

                        } else {
                            // An empty field shows the withdraw-all control again and hides the
                            // fee line.
                            llCashAll.visibility = View.VISIBLE
                            tvHandMoney.visibility = View.GONE
                        }
                    }
                }

                // The tag keeps the watcher from the previous bind; without removing it, watchers
                // would pile up on each rebind, and one keystroke would send several fee requests.
                if (etMoney.tag is TextWatcher) {
                    etMoney.removeTextChangedListener(etMoney.tag as TextWatcher)
                }
                etMoney.addTextChangedListener(textWatcher)
                etMoney.tag = textWatcher

                if (available > 0) {
                    // The available amount comes from the last loadCashInfo; zero or a failed load
                    // shows 0.00.
                    tvBalance.text = "可提取金额：￥" + FormatUtil.moneyFloatDisplayFormat(available)
                } else {
                    tvBalance.text = "可提取金额：￥0.00"
                }
            } else {
                // Shifted by one because row 0 is the form.
                val data = datas[position - 1]
                if (data != null) {
                    val tvTime = holder.findViewById(R.id.tvTime) as TextView
                    val tvTitle =  holder.findViewById(R.id.tvTitle) as TextView
                    val tvStatus =  holder.findViewById(R.id.tvStatus) as TextView
                    val tvMoney =  holder.findViewById(R.id.tvMoney) as TextView

                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    // createDate is converted by DateUtil, then shown to the second.
                    tvTime.text = simpleDateFormat.format(DateUtil.TimestampToDate(data.createDate))
                    tvTitle.text = data.name

                    // Direction 1 shows as income with "+"; every other value shows as an expense
                    // with "-".
                    when (data.direction) {
                        1 -> tvMoney.text = "+" + FormatUtil.moneyFormat(data.amount)
                        else -> tvMoney.text = "-" + FormatUtil.moneyFormat(data.amount)
                    }
                    tvStatus.text = data.statName

                }
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // Taps on the form row are ignored; a record's id and direction go to the shared
            // detail fragment.
            if (position > 0) {
                val id = datas[position - 1].id
                val direction = datas[position - 1].direction

                val arguments = Bundle()
                arguments.putInt(ORDERID, id)
                arguments.putInt(DIRECTION, direction)
                meMoneyDetailFragment.arguments = arguments
                CommonActivity.showFragment(meMoneyDetailFragment)

            }

        }
    }

    /**
     * Asks the server for the fee on cashMoney with the last card. On success it shows the fee and
     * the new description, hides the withdraw-all control, and lowers the field to maxEncashAmount
     * when the amount is above it; that setText runs the watcher again. On error it offers to
     * withdraw everything.
     */
    private fun showFee(tvDescription:TextView,tvHandMoney:TextView,llCashAll:LinearLayout,etMoney:EditText) {
        HsbApplication.instance.meManager.getCashInfo(
            lastBankCard!!.id, cashMoney, object : ResultCallBack<CashInfoEntity>() {
                override fun call(msg: String?, result: CashInfoEntity?) {
                    // The views passed in belong to the form row, so a reply that arrives after
                    // the view is destroyed is dropped.
                    if (isViewDestoryed()) return
                    // Success here needs a null msg and a non-null result; an empty msg counts as
                    // an error, unlike the isEmpty checks elsewhere.
                    if (result != null && msg == null) {
                        tvHandMoney.text = "额外扣除手续费:￥" + result.curEncashFee
                        llCashAll.visibility = View.GONE
                        tvHandMoney.visibility = View.VISIBLE
                        tvDescription.text = result.illustrate
                        if (cashMoney > result.maxEncashAmount) {
                            etMoney.setText(FormatUtil.moneyFormat(result.maxEncashAmount))
                        }
                    } else {
                        // Fast typing can start several requests; while one error dialog is
                        // showing, later errors are dropped.
                        if (confirmDialog != null) {
                            if (confirmDialog!!.isShowing) return
                        }
                        confirmDialog = ConfirmDialog(requireContext())
                        // The server's message is the dialog text.
                        confirmDialog!!.setMsg(msg!!)
                        confirmDialog!!.setOkText("全部提现")
                        confirmDialog!!.setCancelText("取消")
                        confirmDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onConfirm(result: Int) {
                                if (result == 1) {
                                    // "Withdraw all" fills in the available balance. That balance
                                    // was loaded by loadCashInfo, not from this fee reply.
                                    val allMoney = FormatUtil.moneyFormat(available.toDouble())
                                    etMoney.setText(allMoney)
                                    etMoney.setSelection(allMoney.length)
                                } else {
                                    // Clearing the field lets the watcher show the withdraw-all
                                    // control and hide the fee line.
                                    etMoney.setText("")
                                    confirmDialog!!.cancel()
                                }
                            }
                        })
                        confirmDialog!!.show()
                    }
                }
            })
    }

    /**
     * Requests cash info with an amount of 0 to get the limits for card id: the minimum, the
     * available maximum and the description URL.
     */
    fun loadCashInfo(id: Int) {
        HsbApplication.instance.meManager.getCashInfo(
            id, 0f, object : ResultCallBack<CashInfoEntity>() {
                override fun call(msg: String?, result: CashInfoEntity?) {
                    if(TextUtils.isEmpty(msg)){
                        cashInfoEntity = result
                        if (cashInfoEntity != null && cashInfoEntity?.descriptionURL != null) {
                            // Adds a "提现说明" menu entry that opens descriptionURL in
                            // WebViewActivity; the listener returns false.
                            setRightMenu("提现说明", MenuItem.OnMenuItemClickListener {
                                WebViewActivity.ShowView(
                                    requireContext(),
                                    cashInfoEntity?.descriptionURL!!
                                )
                                false
                            })
                        }
                        // The available amount is the server's maxEncashAmount for this card.
                        available = result!!.maxEncashAmount
                    }else{
                        // On failure only available is reset; cashInfoEntity keeps whatever an
                        // earlier call stored.
                        available = 0f
                    }
                    // Rebinds the form row so the hint, balance and description use the new
                    // values.
                    moneyAdapter.notifyDataSetChanged()
                }
            })

    }

    /**
     * EventBus calls this on the main thread with the result of a CashTraPwdDialog withdrawal.
     */
    fun onEventMainThread(cashResultEntity: CashResultEntity?) {
        if (cashResultEntity != null) {
            if (cashResultEntity.success) {
                Toast.makeText(context, "提现成功", Toast.LENGTH_LONG).show()
                // The amount is reset and isSuccess makes the next form-row bind clear the field.
                cashMoney = 0f
                isSuccess = true
            } else {
                val confirmDialog = ConfirmDialog(requireContext())
                confirmDialog.setMsg("交易密码不正确")
                confirmDialog.setOkText("忘记密码？")
                                // Any other outcome is shown as a wrong transaction password, with
                                // the choice to reset it or enter it again.
                                confirmDialog.setCancelText("重新输入")
                confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm(result: Int) {
                        if (result == 1) {
                            CommonActivity.showFragment(SetTraPwdCheckFragment())
                        } else {
                            // Entering the password again reopens the dialog with the same card
                            // and the amount kept in cashMoney.
                            CashTraPwdDialog(requireActivity(), lastBankCard!!, cashMoney)
                        }
                    }
                })
                confirmDialog.show()
            }
        }
        // Reloads cards, cash info and records after every event, including a null one.
        listView?.LoadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery to this fragment.
        EventBus.getDefault().unregister(this)
    }

}
