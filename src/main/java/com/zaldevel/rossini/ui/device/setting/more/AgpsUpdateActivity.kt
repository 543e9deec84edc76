/*
 * Shows whether the device's AGPS data needs updating and lets the user request an update.
 * initData registers with EventBus, reads the shared device settings and, if they report AGPS
 * support, opens a loading dialog, installs agpsCallBack in CallBackUtils and queries the BLE
 * layer. The callback or a failed send closes the dialog and sets the button and status text, and
 * back press clears the callback and unregisters.
 */
package com.zaldevel.rossini.ui.device.setting.more

import android.app.Dialog
import android.view.View
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.callback.AgpsCallBack
import com.zaldevel.ble.callback.CallBackUtils
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.R
import com.zaldevel.rossini.base.BaseActivity
import com.zaldevel.rossini.base.BaseViewModel
import com.zaldevel.rossini.databinding.ActivityAgpsUpdateBinding
import com.zaldevel.rossini.dialog.DialogUtils
import com.zaldevel.rossini.expansion.hide
import com.zaldevel.rossini.expansion.show
import com.zaldevel.rossini.ui.data.Global
import com.zaldevel.rossini.ui.device.bean.DeviceSettingBean
import com.zaldevel.rossini.ui.eventbus.EventMessage
import com.zaldevel.rossini.utils.AppUtils
import com.zaldevel.rossini.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * agps更新
 */
class AgpsUpdateActivity :
    BaseActivity<ActivityAgpsUpdateBinding, BaseViewModel>(
        ActivityAgpsUpdateBinding::inflate,
        BaseViewModel::class.java
    ),
    View.OnClickListener {
    private var deviceSettingBean: DeviceSettingBean? = null
    private lateinit var loadDialog: Dialog

    /**
     * Runs when the BLE layer reports AGPS state: isNeed true shows the update button with a
     * prompt, false hides it and shows the up-to-date text.
     */
    private var agpsCallBack: AgpsCallBack? = AgpsCallBack { agpsBean ->
        if (loadDialog.isShowing)DialogUtils.dismissDialog(loadDialog)
        if (agpsBean.isNeed) {
            binding.btUpdate.show()
            binding.tvAgpsStatus.text = getString(R.string.update_agps_tip)
        } else {
            binding.btUpdate.hide()
            binding.tvAgpsStatus.text = getString(R.string.agps_update_latest)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            binding.btUpdate.id -> {
                // Without a connection only a toast is shown and no event is posted.
                if (ControlBleTools.getInstance().isConnect) {
                    //查询AGPS信息
                    EventBus.getDefault().post(EventMessage("ACTION_AGPS_INFO_GLOBAL_REQUEST"))
                } else {
                    ToastUtils.showToast(R.string.device_no_connection)
                }
            }

            else -> {}
        }

    }

    override fun setTitleId(): Int {
        return binding.title.layoutTitle.id
    }


    override fun initView() {
        super.initView()
        this.setTvTitle(R.string.agps_update_title)

        setViewsClickListener(this, binding.btUpdate)

        // The dialog is created here and later used by the query and the callback, so initView has
        // to run before initData or the lateinit access throws.
        loadDialog = DialogUtils.showLoad(this)
        loadDialog.setCanceledOnTouchOutside(false)
    }

    override fun initData() {
        super.initData()
        AppUtils.registerEventBus(this)

        deviceSettingBean = Global.deviceSettingBean

        requestAGPSInfo()
    }


    private fun requestAGPSInfo(){
        if (deviceSettingBean == null)return
        val functionRelated = deviceSettingBean!!.functionRelated
        // Returns silently, with no dialog, when the settings are missing or AGPS is not
        // supported.
        if (functionRelated == null || !functionRelated.aGPS)return

        loadDialog.show()

        CallBackUtils.agpsCallBack = agpsCallBack

        // Only a failed send is handled here; on success the dialog stays open until agpsCallBack
        // delivers the state.
        ControlBleTools.getInstance().requestAgpsState { sendCmdState ->
            if (sendCmdState != SendCmdState.SUCCEED) {
                if (loadDialog.isShowing)DialogUtils.dismissDialog(loadDialog)
                binding.btUpdate.hide()
                binding.tvAgpsStatus.text = getString(R.string.agps_update_latest)

                ToastUtils.showSendCmdStateTips(sendCmdState)

            }
        }
    }


    /**
     * Being sticky, a matching sticky event posted before registration is also delivered when
     * initData registers, which repeats the query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(data: EventMessage) {
        when (data.action) {
            "ACTION_AGPS_INFO_UI_REQUEST" -> {
                requestAGPSInfo()
            }

            else -> {}
        }
    }

    override fun onBackPress() {
        super.onBackPress()
        agpsCallBack = null
        // Clearing the shared reference stops the BLE layer from calling into this activity's
        // views after it leaves.
        CallBackUtils.agpsCallBack = null
        AppUtils.unregisterEventBus(this)
    }
}
