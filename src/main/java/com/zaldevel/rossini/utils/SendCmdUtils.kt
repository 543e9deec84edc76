/*
 * Installs the ring's fitness callback so that a list of sport ids leads to a request for the
 * highest id, and the record sent back is posted on EventBus.
 */
package com.zaldevel.rossini.utils

import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.callback.CallBackUtils
import com.zaldevel.rossini.db.model.sport.SportModleInfo
import com.zaldevel.rossini.ui.eventbus.EventMessage
import org.greenrobot.eventbus.EventBus

object SendCmdUtils {
    /**
     * Takes the ring's sport record ids, asks for the newest record, and posts it as
     * ACTION_RING_SPORT_RECORD_DATA.
     */
    fun getSportData() {
        // getSportData only installs the callback and sends no command itself; any earlier
        // fitnessCallBack is replaced.
        CallBackUtils.fitnessCallBack = object : CallBackUtils.FitnessCallBack {
            override fun onSportIds(ids: LongArray) {
                // An empty id array gives null from maxOrNull, so nothing is requested.
                ids.maxOrNull()?.let { ControlBleTools.getInstance().getFitnessSportData(it, null) }
            }

            override fun onSportRecord(sportType: Int, startTime: Long, sportSeconds: Int, calories: Int) {
                val info = SportModleInfo(sportType, startTime, sportSeconds, calories)
                EventBus.getDefault().post(EventMessage("ACTION_RING_SPORT_RECORD_DATA", obj = info))
            }
        }
    }
}
