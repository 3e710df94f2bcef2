package com.quasalix.driver.ui.msg

import com.quasalix.driver.model.MsgEntity

/**
 * What the message list's onLoadData gets: called once with the page of messages that arrived, or
 * null when the request failed.
 */
typealias LoadCallBack = (List<MsgEntity>?) -> Unit
