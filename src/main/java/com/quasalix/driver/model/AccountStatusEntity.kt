/*
 * Holds an account's status as mutable fields: setup and audit flags, the selected industry, a
 * shop id, and lists of authorities, menus and activities.
 */
package com.quasalix.driver.model

import com.quasalix.driver.model.DriverRsultEntity.ActivityEntity

/**
 * 功能：用户状态
 */
class AccountStatusEntity {
    var isInfoFilled: Boolean = false
    var isAudited: Boolean = false
    var isPrimary: Boolean = false
    var isFirstLogin: Boolean = false
    var isSelectedIndustry: Boolean = false
    var selectedIndustryId: Int = 0
    var selectedIndustryName: String? = null
    var isRegister: Boolean = false
    var shopId: Int = 0
    var authorities: List<String>? = null
    var pageSauthorities: List<PageSauthoritiesEntity>? = null
    var menus: List<AppMenuEntity>? = null
    var activities: List<ActivityEntity>? = null

    /**
     * Each entry ties an authority string to a page id, unlike the bare strings in authorities.
     */
    class PageSauthoritiesEntity {
        var id: Int = 0
        var pageId: Int = 0
        var authority: String? = null
    }


}
