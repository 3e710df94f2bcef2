/*
 * Wraps the order and payment HTTP endpoints for the driver app. Each method builds its
 * parameters, then sends a GET or POST through the shared HttpManager.client to
 * AppConfig.instance.APIHOST plus a fixed path. It passes the caller's callback wrapped in
 * HttpResponseHandlerAndCallBack, so results reach the caller only through that callback, typed by
 * the entity in its generic parameter. The class holds no state, so the calls are independent and
 * any order works.
 */
package com.quasalix.driver.manager

import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.HttpManager
import com.quasalix.core.utils.HttpResponseHandlerAndCallBack
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.model.OrderDetailEntity
import com.quasalix.driver.model.OrderListEntity
import com.quasalix.driver.model.OrderPushEntity
import com.quasalix.driver.model.OrderTaskEntity
import com.quasalix.driver.model.PayMethodDataEntity
import com.quasalix.driver.model.PayMethodResultEntity
import com.loopj.android.http.RequestParams

class OrderManager {

    // 根据条件得到订单列表
    public fun getPushOrderList(sortByTime:Boolean, isDesc:Boolean, driverX:Double, driverY:Double, callBack:ResultCallBack<List<OrderPushEntity>>){
        // sortByTime picks the sort key and isDesc the direction, so sortByTime=false with
        // isDesc=true sends sortTag=SENDER_LOCATION and direction=desc.
        var rp:RequestParams = RequestParams()
        if(sortByTime)
            rp.put("sortTag", "LOGISTICS_ORDER_TIME")
        else
            rp.put("sortTag", "SENDER_LOCATION")

        if(isDesc)
            rp.put("direction", "desc")
        else rp.put("direction", "asc")

        // The driver coordinates go along with the sort options, which lets the server order the
        // list by sender location.
        rp.put("driverX", driverX)
        rp.put("driverY", driverY)
        HttpManager.client.get(AppConfig.instance.APIHOST+"index/orders", rp, HttpResponseHandlerAndCallBack(callBack))
    }

    //查询订单
    public fun getOrderList(type: Int, offset: Int, limit: Int, callBack: ResultCallBack<List<OrderListEntity>>){
        // Offset and limit are sent unchanged, so the caller must advance offset itself to fetch
        // the next page.
        var rp:RequestParams = RequestParams()
        rp.put("type", type)
        rp.put("offset", offset)
        rp.put("limit", limit)
        HttpManager.client.get(AppConfig.instance.APIHOST+"logisticsOrder/list", rp, HttpResponseHandlerAndCallBack(callBack))
    }

    //获取当前订单信息
    public fun getCurrentOrderList(callBack: ResultCallBack<OrderTaskEntity>){
        HttpManager.client.get(AppConfig.instance.APIHOST+"logisticsOrder/getCurOrders", HttpResponseHandlerAndCallBack(callBack))
    }

    //获取订单详细信息
    public fun getOrderDetail(id: Int, callBack: ResultCallBack<OrderDetailEntity>){
        // orderId is concatenated straight into the URL instead of going through RequestParams.
        HttpManager.client.get(AppConfig.instance.APIHOST+"logisticsOrder/getDetail?orderId="+id, HttpResponseHandlerAndCallBack(callBack))
    }

    //更新订单状态
    public fun updateOrderStatus(orderId: Int, status: Int, callBack: CallBack){
        var rp:RequestParams = RequestParams()
        // The JSON streamer makes these parameters go out as a JSON request body instead of form
        // encoding.
        rp.setUseJsonStreamer(true)
        rp.put("orderId", orderId)
        rp.put("status", status)
        HttpManager.client.post(AppConfig.instance.APIHOST+"logisticsOrder/updateStatus", rp, HttpResponseHandlerAndCallBack(callBack))
    }

    //更新订单状态
    public fun updateOrderStatus(orderId: Int, status: Int, needLoading: Boolean, actualClothsAmount: Int, callBack: CallBack){
        // Same endpoint as the two-field overload, with needLoading and actualClothsAmount added
        // to the JSON body.
        var rp:RequestParams = RequestParams()
        rp.setUseJsonStreamer(true)
        rp.put("orderId", orderId)
        rp.put("status", status)
        rp.put("needLoading", needLoading)
        rp.put("actualClothsAmount", actualClothsAmount)
        HttpManager.client.post(AppConfig.instance.APIHOST+"logisticsOrder/updateStatus", rp, HttpResponseHandlerAndCallBack(callBack));
    }

    //获取支付方式
    public fun getPayMethod(orderId: Int, paymentType: String, callBack: ResultCallBack<PayMethodResultEntity>){
        var rp:RequestParams = RequestParams()
        rp.put("paymentType", paymentType)
        rp.put("orderId", orderId)
        // This is called after the puts, which is fine because it only changes how the params are
        // encoded when the request is sent.
        rp.setUseJsonStreamer(true)
        HttpManager.client.post(AppConfig.instance.APIHOST+"payment/getPayMethod", rp, HttpResponseHandlerAndCallBack(callBack));
    }

    //支付
    public fun pay(orderId: Int, method: String?, paymentType: String?, productName: String?, productDesc: String?,
                   callBack: ResultCallBack<PayMethodDataEntity>){
        // The string fields are nullable and are passed through as given, alongside the JSON
        // streamer set below.
        var rp:RequestParams = RequestParams()
        rp.put("orderId", orderId)
        rp.put("method", method)
        rp.put("paymentType", paymentType)
        rp.put("productName", productName)
        rp.put("productDesc", productDesc)
        rp.setUseJsonStreamer(true)
        HttpManager.client.post(AppConfig.instance.APIHOST+"payment/pay", rp, HttpResponseHandlerAndCallBack(callBack));
    }

    //轮询订单
    public fun pollingOrder(orderId: Int, callBack: ResultCallBack<OrderDetailEntity>){
        // Polling reuses the OrderDetailEntity result type of getOrderDetail, so both calls can
        // feed the same handling code.
        HttpManager.client.get(AppConfig.instance.APIHOST+"logisticsOrder/polling?orderId="+orderId, HttpResponseHandlerAndCallBack(callBack))
    }
}
