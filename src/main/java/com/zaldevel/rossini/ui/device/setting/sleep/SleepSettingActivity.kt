/*
 * Lets the user view and change the rapid eye movement sleep setting on a connected device. On
 * start the screen asks the view model for the current value. When that value arrives through
 * deviceSettingLiveData it sets the switch, and tapping save sends the switch state back. Two
 * collectors, one for the read command and one for the write command, share a single loading
 * dialog and react to Loading and Success states.
 */
package com.zaldevel.rossini.ui.device.setting.sleep

import android.app.Dialog
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.R
import com.zaldevel.rossini.base.BaseActivity
import com.zaldevel.rossini.base.UiStateResult
import com.zaldevel.rossini.databinding.ActivitySleepSettingBinding
import com.zaldevel.rossini.dialog.DialogUtils
import com.zaldevel.rossini.expansion.lifecycleScopeLaunchRepeatOnStarted
import com.zaldevel.rossini.utils.ToastUtils
import com.zaldevel.rossini.utils.manager.AppTrackingManager
import com.zaldevel.rossini.viewmodel.DeviceModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * 睡眠设置
 */
@AndroidEntryPoint
class SleepSettingActivity :
    BaseActivity<ActivitySleepSettingBinding, DeviceModel>(
        ActivitySleepSettingBinding::inflate, DeviceModel::class.java
    ),
    View.OnClickListener {

    private val TAG = "SleepSettingActivity"
    /**
     * Created in initView and used by both collectors in initData, so it must be assigned before
     * either of them receives a Loading state.
     */
    lateinit var loadDialog: Dialog

    override fun onClick(v: View?) {
        when (v?.id) {
            binding.btnSave.id -> {
                // Without a connection a toast is shown and nothing is sent.
                if (!viewModel.isConnected()) {
                    ToastUtils.showToast(R.string.device_no_connection)
                    return
                }
                LogUtils.d("快速眼动设置 ->${binding.chbSwitchButton.isChecked}")
                // The switch's checked state is the value sent, and the outcome comes back through
                // the setRapidEyeMovement flow collected in initData.
                viewModel.setRapidEyeMovement(binding.chbSwitchButton.isChecked)
            }
        }
    }

    override fun setTitleId(): Int {
        setDarkFont(false)
        return binding.title.layoutTitle.id
    }

    override fun initView() {
        super.initView()
        setTvTitle(R.string.device_fragment_set_sleep)
        loadDialog = DialogUtils.showLoad(this)
        setViewsClickListener(this, binding.btnSave)

    }

    override fun initData() {
        super.initData()
        viewModel.deviceSettingLiveData.rapidEyeMovement.observe(this) {
            // A null value leaves the switch unchanged.
            if (it == null) return@observe
            LogUtils.d("快速眼动 ->$it")
            binding.chbSwitchButton.isChecked = it
        }
        lifecycleScopeLaunchRepeatOnStarted {
            viewModel.getRapidEyeMovement.collect { state ->
                if (state is UiStateResult.Loading) {
                    if (state.loading) {
                        // Both commands report loading to the same dialog, so this check keeps it
                        // from being shown a second time while already visible.
                        if (!loadDialog.isShowing) {
                            loadDialog.show()
                        }
                    } else {
                        DialogUtils.dismissDialog(loadDialog)
                    }
                } else if (state is UiStateResult.Success) {
                    // The read result is shown as a tip, with finish() passed as its callback.
                    ToastUtils.showSendCmdStateTips(state.result) {
                        finish()
                    }
                }

            }
        }
        lifecycleScopeLaunchRepeatOnStarted {
            viewModel.setRapidEyeMovement.collect { state ->
                if (state is UiStateResult.Loading) {
                    if (state.loading) {
                        if (!loadDialog.isShowing) {
                            loadDialog.show()
                        }
                    } else {
                        DialogUtils.dismissDialog(loadDialog)
                    }
                } else if (state is UiStateResult.Success) {
                    // Only a SUCCEED result shows the save message, records a tracking event and
                    // closes the screen, and every result is still passed to the tips helper
                    // below.
                    if (state.result == SendCmdState.SUCCEED) {
                        ToastUtils.showToast(R.string.save_success)
                        AppTrackingManager.saveOnlyBehaviorTracking("7","10")
                        finish()
                    }
                    ToastUtils.showSendCmdStateTips(state.result)
                }
            }
        }
        // Request the current setting from the device
        viewModel.getRapidEyeMovement()
    }


}
