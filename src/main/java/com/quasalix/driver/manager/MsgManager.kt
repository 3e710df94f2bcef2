/*
 * Wraps the message-center endpoints: a new-message count, a list filtered by type, and
 * per-message read and delete calls. Each method builds its URL from APIHOST plus a path and
 * passes the caller's callback through HttpResponseHandlerAndCallBack. No state is kept between
 * calls.
 */
package com.quasalix.driver.manager

import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.HttpManager
import com.quasalix.core.utils.HttpResponseHandlerAndCallBack
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.model.MsgCountEntity
import com.quasalix.driver.model.MsgEntity
import com.loopj.android.http.RequestParams

class MsgManager {

	fun getMsgNewCounts(callBack: ResultCallBack<MsgCountEntity>) {
		HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "message/countNewMsg", HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * start, limit and type are sent as query parameters on the GET.
	 */
	fun getList(start: Int, limit: Int, type: Int, callBack: ResultCallBack<List<MsgEntity>>) {
		val params = RequestParams()
		params.put("start", start)
		params.put("limit", limit)
		params.put("type", type)
		HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "message/listByType", params, HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Uses PUT with the id in the path, so id 42 targets message/42/read. Here callBack may be
	 * null.
	 */
	fun read(id: Int, callBack: CallBack?) {
		HttpManager.getClient().put(AppConfig.getInstance().APIHOST + "message/" + id + "/read", HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Sends DELETE to message/<id>. Unlike read, this callback is non-null.
	 */
	fun delete(id: Int, callBack: CallBack) {
		HttpManager.getClient().delete(AppConfig.getInstance().APIHOST + "message/" + id, HttpResponseHandlerAndCallBack(callBack))
	}

}
