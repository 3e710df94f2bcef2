/*
 * Keeps one shared AsyncHttpClient with a persistent cookie store and fixed headers, plus base
 * response handlers that all requests go through. On failure a handler builds a message from the
 * status, error body or exception, offers it to global failure listeners and calls the subclass
 * only if none handled it. On success it calls the subclass, then every global success listener;
 * HttpResponseHandlerForResult also turns the body into its type argument. The listener lists live
 * in a companion object, so all handlers share them.
 */
package com.quasalix.core.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CoreApplication
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.PersistentCookieStore
import com.loopj.android.http.RequestHandle
import com.loopj.android.http.ResponseHandlerInterface
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.client.methods.HttpUriRequest
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient
import cz.msebera.android.httpclient.protocol.BasicHttpContext
import cz.msebera.android.httpclient.protocol.HttpContext
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

object HttpManager {
	/**
	 * Built from CoreApplication.instance when HttpManager is first touched, and handed to the
	 * client in createClient.
	 */
	val cookieStore: PersistentCookieStore = MyPersistentCookieStore(CoreApplication.instance)
	var mAsyncHttpClient: AsyncHttpClient? = null

	val client: AsyncHttpClient @JvmName("client") get() = getClient()

	/**
	 * Lazy creation under the object's lock, so threads calling at the same moment get one client.
	 */
	@Synchronized
	fun getClient(): AsyncHttpClient {
		if (mAsyncHttpClient == null) {
			mAsyncHttpClient = createClient()
		}
		return mAsyncHttpClient!!
	}

	private fun createClient(): AsyncHttpClient {
		// Ports 80 and 443, with the platform's own certificate and host name checks. Each request
		// gets its own context over the shared one (cookies stay shared), so requests that run at
		// the same time never read each other's connection.
		val client = object : AsyncHttpClient(false, 80, 443) {
			override fun sendRequest(client: DefaultHttpClient, httpContext: HttpContext, uriRequest: HttpUriRequest, contentType: String?,
			                         responseHandler: ResponseHandlerInterface, context: Context?): RequestHandle =
				super.sendRequest(client, BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context)
		}
		// 30 000 ms timeout.
		client.setTimeout(1000 * 30)
		client.setCookieStore(cookieStore)
		client.addHeader("Accept", "application/json; version=v2.1")
		client.addHeader("Accept-Encoding", "gzip")
		client.addHeader("Connection", "keep-alive")
		// The User-Agent carries the app version name and Android release, taken from the
		// application context or, if that is null, from BaseActivity.current.
		if (CoreApplication.instance != null) {
			client.addHeader("User-Agent", "quasalix/" + PackageUtil.getAppVersionName(CoreApplication.instance) + " (android " + Build.VERSION.RELEASE + ")")
		} else {
			client.addHeader("User-Agent", "quasalix/" + PackageUtil.getAppVersionName(BaseActivity.current) + " (android " + Build.VERSION.RELEASE + ")")
		}
		return client
	}

	/**
	 * 自定义cookieStore
	 */
	class MyPersistentCookieStore(context: Context) : PersistentCookieStore(context) {
		/**
		 * Runs after the parent has loaded stored cookies and drops those without an expiry, so
		 * session cookies do not carry over to a new store.
		 */
		init {
			for (cookie in cookies) {
				if (!cookie.isPersistent) {
					deleteCookie(cookie)
				}
			}
		}

		public override fun clearExpired(date: Date): Boolean {
			return super.clearExpired(date)
		}
	}

	/**
	 * http请求返回结果的统一监听类
	 */
	abstract class HttpResponseHandler : TextHttpResponseHandler() {
		companion object {
			/**
			 * Adding ignores duplicates, and the remove and clear methods edit these same lists
			 * that every handler reads.
			 */
			private val onHttpFailureListeners = ArrayList<OnHttpFailureListener>()
			private val onHttpSuccessListeners = ArrayList<OnHttpSuccessListener>()

			/**
			 * 增加http错误监听
			 */
			fun addOnHttpFailureListener(listener: OnHttpFailureListener) {
				if (!onHttpFailureListeners.contains(listener)) {
					onHttpFailureListeners.add(listener)
				}
			}

			/**
			 * 移除http错误监听
			 */
			fun removeOnHttpFailureListener(listener: OnHttpFailureListener) {
				if (onHttpFailureListeners.contains(listener)) {
					onHttpFailureListeners.remove(listener)
				}
			}

			/**
			 * 清空http错误监听
			 */
			fun clearOnHttpFailureListener(listener: OnHttpFailureListener) {

				// Removes every registered failure listener.
				onHttpFailureListeners.clear()

			}


			/**
			 * 增加http成功监听
			 */
			fun addOnHttpSuccessListener(listener: OnHttpSuccessListener) {
				if (!onHttpSuccessListeners.contains(listener)) {
					onHttpSuccessListeners.add(listener)
				}
			}

			/**
			 * 移除http成功监听
			 */
			fun removeOnHttpSuccessListener(listener: OnHttpSuccessListener) {
				if (onHttpSuccessListeners.contains(listener)) {
					onHttpSuccessListeners.remove(listener)
				}
			}

			/**
			 * 清空http成功监听
			 */
			fun clearOnHttpSuccessListener(listener: OnHttpSuccessListener) {

				onHttpSuccessListeners.clear()

			}
		}

		override fun onFailure(statusCode: Int, headers: Array<Header>?, data: String?, throwable: Throwable?) {
			var errorMsg = ""
			// Status 0 means no HTTP response arrived, so a connection-failure message is used.
			if (statusCode == 0) {
				errorMsg += "网络连接失败"
			} else if (statusCode != 200 && !TextUtils.isEmpty(data)) {
				try {
					val jsonData = JSONObject(data)
					// A "fieldErrors.name" array wins over "message"; each non-empty entry is
					// added with a leading comma, e.g. ["taken"] gives ",taken". Parse errors are
					// swallowed.
					if (jsonData.has("fieldErrors") && !jsonData.isNull("fieldErrors")) {
						val fieldErrors = jsonData.getJSONObject("fieldErrors")
						if (fieldErrors.has("name") && !fieldErrors.isNull("name")) {
							val nameList = fieldErrors.getJSONArray("name")
							for (i in 0..nameList.length() - 1) {
								if (!TextUtils.isEmpty(nameList.getString(i))) errorMsg += "," + nameList.getString(i)
							}
						}
					} else if (jsonData.has("message") && !jsonData.isNull("message")) {
						errorMsg += jsonData.getString("message")
					}
				} catch (e: Exception) {
				}

			}
			// With no message from the body, the throwable's message is used, else the status
			// digits, e.g. "500".
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg += if (throwable != null && !TextUtils.isEmpty(throwable.message)) throwable.message
				else {
					statusCode.toString()
				}
			}

			var isOnFailureListener = false
			// Iterates over a copy so a listener may remove itself; every listener is called even
			// after one returns true.
			for (onFailureListener in onHttpFailureListeners.toTypedArray())
				if (onFailureListener.onFailure(statusCode, headers, errorMsg))
					isOnFailureListener = true//如果监听器里已经处理了这个统一错误的话，这里便不需要再进行处理
			// The subclass only sees errors that no listener claimed.
			if (!isOnFailureListener)
				onFailure(errorMsg)
		}

		abstract fun onFailure(errorMsg: String)

		abstract fun onSuccess()


		override fun onSuccess(statusCode: Int, headers: Array<Header>, data: String) {
			// The subclass hook runs before the global success listeners.
			onSuccess()
			for (onSuccessListener in onHttpSuccessListeners.toTypedArray()) {

				onSuccessListener.onSuccess(statusCode, headers, data)
			}
		}


	}

	/**
	 * 统一对http成功请求进行处理的接口
	 */
	interface OnHttpSuccessListener {
		fun onSuccess(statusCode: Int, headers: Array<Header>, data: String)
	}

	/**
	 * 统一对http错误请求进行处理的接口
	 */
	interface OnHttpFailureListener {
		/**
		 * 返回true代表处理了这个错误，所以之后的统一不需要再进行统一处理
		 */
		fun onFailure(statusCode: Int, headers: Array<Header>?, msg: String): Boolean
	}

	/**
	 * 封装请求结果
	 */
	abstract class HttpResponseHandlerForResult<T> : HttpManager.HttpResponseHandler() {
		private val mtype: Type

		init {
			// Resolved once per instance from the runtime class and used as the Gson target type;
			// a String type skips parsing.
			mtype = ReflectUtil.getSuperclassTypeParameter(javaClass)
		}

		override fun onSuccess() {}

		override fun onSuccess(statusCode: Int, headers: Array<Header>, data: String) {
			// Runs the empty onSuccess() and the global success listeners before any parsing.
			super.onSuccess(statusCode, headers, data)
			try {
				val result: T?
				if (mtype == String::class.java) {
					result = data as T
				} else {
					result = Gson().fromJson<T>(data, mtype)
				}
				onSuccess(result)
			} catch (ex: Exception) {
				// Bad JSON or an exception in onSuccess(result) takes the failure path with status
				// 200, so no body parsing happens and the exception message becomes the error
				// text.
				onFailure(statusCode, headers, data, ex)
			}

		}

		private inline fun <reified T> Gson.fromJson2(json: String): T {
			return fromJson(json, T::class.java)
		}

		/**
		 * A JSONException thrown here is an Exception, so the catch above turns it into a failure.
		 */
		@Throws(JSONException::class)
		abstract fun onSuccess(result: T?)
	}


}
