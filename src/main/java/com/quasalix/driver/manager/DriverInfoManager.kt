/*
 * Wraps the driver-side HTTP endpoints. Each method joins AppConfig's APIHOST with a fixed path,
 * sends the request through the shared HttpManager client, and hands the response to an
 * HttpResponseHandlerAndCallBack built around the caller's callback. Results reach the caller only
 * through that callback, so every method returns Unit. The class holds no state of its own, and
 * nothing in it requires the calls to happen in a particular order.
 */
package com.quasalix.driver.manager

import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.HttpManager
import com.quasalix.core.utils.HttpResponseHandlerAndCallBack
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.model.CarColorEntity
import com.quasalix.driver.model.CarTypeEntity
import com.quasalix.driver.model.DriverCommentEntity
import com.quasalix.driver.model.DriverDetailEntity
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.model.DriverRsultEntity
import com.quasalix.driver.model.DriverSubmitinfoEntity
import com.quasalix.driver.model.ReferrenActivityIsShowEntity
import com.quasalix.driver.model.ReferrenActivityResultEntity
import com.loopj.android.http.RequestParams

class DriverInfoManager {

	/**
	 * Sends a GET with no parameters. The callback is typed for a list of CarTypeEntity.
	 */
	fun getCars(callBack: ResultCallBack<List<CarTypeEntity>>) {
		HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "/cartype/list", HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Requests the colour list under the cartype path. The callback is typed for a list of
	 * CarColorEntity.
	 */
	fun getCarsColor(callBack: ResultCallBack<List<CarColorEntity>>) {
		HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "cartype/colorList", HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * This read and getDriverDetailInfo are separate requests: index/driver fills a DriverEntity,
	 * and driver/details fills a DriverDetailEntity.
	 */
	fun getDriverInfo(callBack: ResultCallBack<DriverEntity>) {
		HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "/index/driver", HttpResponseHandlerAndCallBack(callBack))
	}

	fun getDriverDetailInfo(callBack: ResultCallBack<DriverDetailEntity>) {
		HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "/driver/details", HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Submits all the driver data in one POST. Each key string is identical to the entity property
	 * it reads, and nothing else maps them, so a renamed key changes what the server receives.
	 */
	fun saveDriverInfo(driverSubmitinfoEntity: DriverSubmitinfoEntity?, callBack: ResultCallBack<DriverRsultEntity>) {
		val rp = RequestParams()
		// A null entity throws NullPointerException here, before any request is sent or the
		// callback is touched.
		if (driverSubmitinfoEntity == null) {
			throw NullPointerException()
		}
		rp.put("driverId", driverSubmitinfoEntity.driverId)
		rp.put("halfLengthPhotoUrl", driverSubmitinfoEntity.halfLengthPhotoUrl)
		rp.put("idProtraitPhotoUrl", driverSubmitinfoEntity.idProtraitPhotoUrl)
		rp.put("idBackPhotoUrl", driverSubmitinfoEntity.idBackPhotoUrl)
		rp.put("name", driverSubmitinfoEntity.name)
		rp.put("sex", driverSubmitinfoEntity.sex)
		rp.put("nation", driverSubmitinfoEntity.nation)
		rp.put("address", driverSubmitinfoEntity.address)
		rp.put("birthday", driverSubmitinfoEntity.birthday)
		rp.put("idNo", driverSubmitinfoEntity.idNo)
		rp.put("idValidDate", driverSubmitinfoEntity.idValidDate)
		rp.put("mainContact", driverSubmitinfoEntity.mainContact)
		rp.put("carTypeId", driverSubmitinfoEntity.carTypeId)
		rp.put("licenseLeftPhotoUrl", driverSubmitinfoEntity.licenseLeftPhotoUrl)
		rp.put("licenseRightPhotoUrl", driverSubmitinfoEntity.licenseRightPhotoUrl)
		rp.put("licenseNo", driverSubmitinfoEntity.licenseNo)
		rp.put("licenseValidDate", driverSubmitinfoEntity.licenseValidDate)
		rp.put("drivingLeftPhotoUrl", driverSubmitinfoEntity.drivingLeftPhotoUrl)
		rp.put("drivingRightPhotoUrl", driverSubmitinfoEntity.drivingRightPhotoUrl)
		rp.put("drivingLicense", driverSubmitinfoEntity.drivingLicense)
		rp.put("plateNo", driverSubmitinfoEntity.plateNo)
		rp.put("color", driverSubmitinfoEntity.color)
		rp.put("rewardEnabled", driverSubmitinfoEntity.rewardEnabled)
		rp.put("longitude", driverSubmitinfoEntity.longitude)
		rp.put("latitude", driverSubmitinfoEntity.latitude)
		rp.put("inviterPhone", driverSubmitinfoEntity.inviterPhone)
		// JSON streaming makes the request body a JSON object built from these params instead of a
		// form-encoded body.
		rp.setUseJsonStreamer(true)
		// This post overload takes a Context first, and null is passed for it.
		HttpManager.getClient().post(null, AppConfig.getInstance().APIHOST + "/driver/data/save", rp, HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Posts to attendance/start with no fields, but still in JSON mode. It takes a plain CallBack,
	 * so no typed result is delivered.
	 */
	fun startCar(callBack: CallBack) {
		val rp = RequestParams()
		rp.setUseJsonStreamer(true)
		HttpManager.getClient().post(AppConfig.getInstance().APIHOST + "attendance/start", rp, HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Counterpart of startCar for attendance/end, built the same way.
	 */
	fun stopCar(callBack: CallBack) {
		val rp = RequestParams()
		rp.setUseJsonStreamer(true)
		HttpManager.getClient().post(AppConfig.getInstance().APIHOST + "attendance/end", rp, HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Fetches the driver/evaluate data, typed as DriverCommentEntity.
	 */
	fun getDriverCommentInfo(callBack: ResultCallBack<DriverCommentEntity>) {
		HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "/driver/evaluate", HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Queries decInviterRedpack/getIsShow, and the answer arrives as ReferrenActivityIsShowEntity.
	 */
	fun getReferrerAcicvityIsShow(callBack: ResultCallBack<ReferrenActivityIsShowEntity>) {
		HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "/decInviterRedpack/getIsShow", HttpResponseHandlerAndCallBack(callBack))
	}

	/**
	 * Sends the phone number as the single JSON field phone to decInviterRedpack/validate, using
	 * the same null-Context post as saveDriverInfo. The response is delivered as
	 * ReferrenActivityResultEntity.
	 */
	fun examineRerrerInfo(phone: String, callBack: ResultCallBack<ReferrenActivityResultEntity>) {
		val rp = RequestParams()
		rp.put("phone", phone)
		rp.setUseJsonStreamer(true)
		HttpManager.getClient().post(null, AppConfig.getInstance().APIHOST + "/decInviterRedpack/validate", rp, HttpResponseHandlerAndCallBack(callBack))
	}

}
