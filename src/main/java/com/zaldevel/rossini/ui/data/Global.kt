/*
 * Process-wide state shared by the BLE callbacks and the screens. Only bleStatus can be observed;
 * the other fields must be read again when needed.
 */
package com.zaldevel.rossini.ui.data

import androidx.lifecycle.MutableLiveData
import com.zaldevel.rossini.db.model.sport.SportModleInfo
import com.zaldevel.rossini.ui.device.bean.DeviceSettingBean

object Global {
    /**
     * The ring's link: 0 connected, 1 lost, as in DEVICE_BLE_STATUS_CHANGE.
     */
    val bleStatus = MutableLiveData<Int>()
    var deviceSettingBean: DeviceSettingBean? = null
    var sportRecord: SportModleInfo? = null
}
