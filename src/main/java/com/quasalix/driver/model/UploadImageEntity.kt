/*
 * Records an uploaded image's source URL and three sized variants; Serializable, so Java
 * serialization can carry it.
 */
package com.quasalix.driver.model

import java.io.Serializable

/***
 * 上传图片
 */
class UploadImageEntity : Serializable {
    var source: String? = null // url
    var large: String? = null //400*400
    var medium: String? = null //200*200
    var thumbnail: String? = null //100*100
}
