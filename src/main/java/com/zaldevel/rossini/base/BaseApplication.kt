/*
 * Starts the process: it initializes the utility library and the BLE singleton, installs the
 * status and function-list callbacks, and listens on EventBus. On each connection change, the
 * status is stored in Global.bleStatus as 0 or 1 and posted as DEVICE_BLE_STATUS_CHANGE. A new
 * connection also asks the ring for its function list, whose AGPS flag lands in
 * Global.deviceSettingBean. An ACTION_AGPS_INFO_GLOBAL_REQUEST event starts updateAgps().
 */
package com.zaldevel.rossini.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.callback.CallBackUtils
import com.zaldevel.ble.parsing.ParsingStateManager
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.R
import com.zaldevel.rossini.ui.data.Global
import com.zaldevel.rossini.ui.device.bean.DeviceSettingBean
import com.zaldevel.rossini.ui.eventbus.EventMessage
import com.zaldevel.rossini.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URL
import kotlin.concurrent.thread

class BaseApplication : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        Utils.init(this)
        // Must come before any screen uses ControlBleTools, since init() supplies its context.
        ControlBleTools.getInstance().init(this)
        CallBackUtils.bleStatusCallBack = CallBackUtils.BleStatusCallBack { connected ->
            val status = if (connected) 0 else 1
            Global.bleStatus.value = status
            EventBus.getDefault().post(EventMessage("DEVICE_BLE_STATUS_CHANGE", status))
            // Passes a null listener, since the reply matters only through functionListCallBack
            // below.
            if (connected) ControlBleTools.getInstance().getFunctionList(null)
        }
        CallBackUtils.functionListCallBack = CallBackUtils.FunctionListCallBack { aGps ->
            Global.deviceSettingBean = DeviceSettingBean(DeviceSettingBean.FunctionRelated(aGps))
        }
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventMessage) {
        if (msg.action == "ACTION_AGPS_INFO_GLOBAL_REQUEST") updateAgps()
    }

    /**
     * Downloads the AGPS data from the agps_url setting and sends it to the ring; the AGPS
     * screen asks the ring again on ACTION_AGPS_INFO_UI_REQUEST.
     */
    private fun updateAgps() = thread {
        // Runs on a worker thread because the download blocks. Any failure, from a bad URL to a
        // network error, becomes null.
        val data = runCatching { URL(getString(R.string.agps_url)).readBytes() }.getOrNull()
        // Switches back to the main looper, where the BLE queue and reply waiters are handled.
        Handler(Looper.getMainLooper()).post {
            if (data == null) {
                ToastUtils.showToast(R.string.agps_download_failed)
                return@post
            }
            ControlBleTools.getInstance().sendAgpsData(data, object : ParsingStateManager.SendCmdStateListener() {
                override fun onState(state: SendCmdState) {
                    if (state == SendCmdState.SUCCEED) {
                        // Posted sticky, so an AGPS screen that registers later still receives the
                        // request.
                        EventBus.getDefault().postSticky(EventMessage("ACTION_AGPS_INFO_UI_REQUEST"))
                    }
                    ToastUtils.showSendCmdStateTips(state)
                }
            })
        }
    }
}
