/*
 * Plain mutable holder for one message entry with read, new and hot flags, a nullable subType and
 * a target id.
 */
package com.quasalix.driver.model

class MsgEntity {
    var id: Int = 0
    var title: String? = null
    var shortDesc: String? = null
    var type: Int = 0
    var createdDate: Long = 0
    var isRead: Boolean = false
    var subType: Int? = null
    var isNew: Boolean = false
    var isHot: Boolean = false
    var targetId: Int = 0

    /**
     * NOTICE, USER, PURCHASE and SUPPLY hold 1 to 4; anyone can read them, but only code inside
     * MsgEntity can reassign them.
     */
    companion object{
        var NOTICE = 1
            private set
        var USER = 2
            private set
        var PURCHASE = 3
            private set
        var SUPPLY = 4
            private set
    }
}
