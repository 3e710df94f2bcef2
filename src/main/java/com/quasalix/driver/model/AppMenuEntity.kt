/*
 * One menu entry: name, icon, order, location, and a lock state with its hint.
 */
package com.quasalix.driver.model

/**
 * 功能：菜单
 */
class AppMenuEntity {
    var menuId: Int = 0
    var name: String? = null
    var icon: String? = null
    var seq: Int = 0
    var location: String? = null
    var locked: Boolean = false
    var lockedHint: String? = null
    var tips: String? = null
}
