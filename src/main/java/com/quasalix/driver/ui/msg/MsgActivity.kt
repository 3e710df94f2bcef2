package com.quasalix.driver.ui.msg

import android.os.Bundle
import com.quasalix.core.ui.CommonActivity

/**
 * The driver's messages screen. It is opened from the drawer and from an opened push notification,
 * whose extras it carries; either way it shows the message list, where the pushed message is.
 */
class MsgActivity : CommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the saved state, so it is added only
        // on the first start.
        if (savedInstanceState == null) {
            CommonActivity.addFragment(MsgUserListFragment())
        }
    }
}
