package com.zaldevel.rossini.utils.manager

import com.zaldevel.rossini.base.BaseApplication
import java.io.File

/**
 * Keeps behaviour events on the phone, one line each: time, module, event. Nothing is uploaded.
 */
object AppTrackingManager {
    fun saveOnlyBehaviorTracking(module: String, event: String) {
        File(BaseApplication.mContext.filesDir, "tracking.csv").appendText("${System.currentTimeMillis()},$module,$event\n")
    }
}
