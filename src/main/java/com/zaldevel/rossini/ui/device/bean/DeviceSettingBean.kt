/*
 * Settings read from the ring; it holds whether the ring supports AGPS.
 */
package com.zaldevel.rossini.ui.device.bean

class DeviceSettingBean(var functionRelated: FunctionRelated? = null) {
    class FunctionRelated(var aGPS: Boolean = false)
}
