package com.zaldevel.rossini.ui.device.setting.more

import android.app.Dialog
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.bean.DoNotDisturbModeBean
import com.zaldevel.ble.bean.SettingTimeBean
import com.zaldevel.ble.parsing.ParsingStateManager
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.R
import com.zaldevel.rossini.base.BaseActivity
import com.zaldevel.rossini.base.BaseApplication
import com.zaldevel.rossini.databinding.ActivityDonotdisturbBinding
import com.zaldevel.rossini.dialog.DialogUtils
import com.zaldevel.rossini.utils.ToastUtils
import com.zaldevel.rossini.utils.manager.AppTrackingManager
import com.zaldevel.rossini.view.wheelview.TimePicker
import com.zaldevel.rossini.view.wheelview.entity.TimeEntity
import com.zaldevel.rossini.viewmodel.DeviceModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DoNotDisturbActivity : View.OnClickListener,
    BaseActivity<ActivityDonotdisturbBinding,
            DeviceModel>(ActivityDonotdisturbBinding::inflate, DeviceModel::class.java) {
    private lateinit var loadDialog: Dialog
    /**
     * Hours are held in 24-hour form (0–23), which is the form sent to the device in
     * SettingTimeBean.
     */
    private var sHour = 0
    private var sMinute = 0
    private var eHour = 0
    private var eMinute = 0
    private var isUnCommit = false
    /**
     * isEam and isSam record whether the end and start times fall before noon. They are set from
     * the device data and from the picker.
     */
    private var isEam = false
    private var isSam = false

    override fun setTitleId(): Int {
        setDarkFont(false)
        return binding.title.layoutTitle.id

    }

    override fun initView() {
        super.initView()
        setTvTitle(R.string.dev_set_not_disturb)
        loadDialog = DialogUtils.showLoad(this)
        // The time rows follow the switch state before any device data arrives, and again whenever
        // it changes.
        binding.v3.isEnabled = binding.mSwitch.isChecked
        binding.v4.isEnabled = binding.mSwitch.isChecked
        binding.tvStartTime.isEnabled = binding.mSwitch.isChecked
        binding.tvEndTime.isEnabled = binding.mSwitch.isChecked
        binding.llStartTime.isEnabled = binding.mSwitch.isChecked
        binding.llEndTime.isEnabled = binding.mSwitch.isChecked
        setViewsClickListener(this, tvTitle!!, binding.llStartTime, binding.llEndTime, binding.btnSave)
        binding.mSwitch.setOnCheckedChangeListener { compoundButton, b ->
            isUnCommit = true
            binding.v3.isEnabled = b
            binding.v4.isEnabled = b
            binding.tvStartTime.isEnabled = b
            binding.tvEndTime.isEnabled = b
            binding.llStartTime.isEnabled = b
            binding.llEndTime.isEnabled = b
        }
        binding.mSmartSwitch.setOnCheckedChangeListener { compoundButton, b -> isUnCommit = true }
    }

    override fun initData() {
        super.initData()
        viewModel.deviceSettingLiveData.getDoNotDisturbMode()
            .observe(this) {
                if (it == null) return@observe
                LogUtils.d("勿扰模式 ->" + GsonUtils.toJson(it))
                binding.mSwitch.isChecked = it.isSwitch
                binding.v3.isEnabled = binding.mSwitch.isChecked
                binding.v4.isEnabled = binding.mSwitch.isChecked
                binding.tvStartTime.isEnabled = binding.mSwitch.isChecked
                binding.tvEndTime.isEnabled = binding.mSwitch.isChecked
                binding.llStartTime.isEnabled = binding.mSwitch.isChecked
                binding.llEndTime.isEnabled = binding.mSwitch.isChecked
                binding.mSmartSwitch.isChecked = it.isSmartSwitch
                // true when the system uses the 12-hour clock
                val isSetting24 = !DateFormat.is24HourFormat(BaseApplication.mContext)

                //开始
                sHour = it.startTime.hour
                sMinute = it.startTime.minuter
                var startHour = sHour
                // The AM flag is taken from the 24-hour value, so it has to be set before the hour
                // is folded for display.
                isSam = startHour < 12
                // Only in 12-hour display are hours 13–23 folded to 1–11. Hour 12 stays 12 and is
                // tagged PM because isSam is false, e.g. 12:30 shows "12:30 PM".
                if (isSetting24 && startHour > 12) startHour -= 12
                var shaHour: String = when {
                    startHour >= 10 -> startHour.toString()
                    else -> if (startHour == 0) if (isSetting24) "12" else "00" else "0$startHour"
                }
                val smiMinute = if (sMinute < 10) "0$sMinute" else sMinute.toString()
                binding.tvStartTime.text = "$shaHour:$smiMinute" + if (!isSetting24) "" else if (isSam) " AM" else " PM"
                //结束
                eHour = it.endTime.hour
                eMinute = it.endTime.minuter
                var endHour = eHour
                isEam = endHour < 12
                if (isSetting24 && endHour > 12) endHour -= 12
                shaHour = when {
                    endHour >= 10 -> endHour.toString()
                    else -> if (endHour == 0) if (isSetting24) "12" else "00" else "0$endHour"
                }
                val emiMinute = if (eMinute < 10) "0$eMinute" else eMinute.toString()
                binding.tvEndTime.text = "$shaHour:$emiMinute" + if (!isSetting24) "" else if (isEam) " AM" else " PM"
                // Setting the switches above can fire their listeners, which mark the screen as
                // changed. The flag is cleared afterwards so that loading from the device counts
                // as clean.
                isUnCommit = false
                checkLegalTime()
            }
        loadDialog.show()
        // The loading dialog is dismissed on every reply state. finish() is handed to the tip
        // helper as a callback.
        ControlBleTools.getInstance().getDoNotDisturbMode(object : ParsingStateManager.SendCmdStateListener(lifecycle) {
            override fun onState(state: SendCmdState) {
                DialogUtils.dismissDialog(loadDialog)
                ToastUtils.showSendCmdStateTips(state) { finish() }
                AppTrackingManager.saveOnlyBehaviorTracking("7", "15")
            }
        })
    }

    /**
     * Save is enabled for any start/end pair, including equal times or an end before the start.
     */
    private fun checkLegalTime() {
        binding.btnSave.isEnabled = true
    }

    private fun createTimeDialog(inHour: Int, inMinute: Int, isStart: Boolean) {
        val timPicker = TimePicker(this)
        timPicker.set24HourMode(DateFormat.is24HourFormat(BaseApplication.mContext))
        val drawable = ContextCompat.getDrawable(this, R.drawable.dialog_bg)
        timPicker.setBackground(drawable)
        timPicker.setOnTimeMeridiemPickedListener { shour, sminute, selectPos, meridiem ->
            val isSetting24 = !DateFormat.is24HourFormat(BaseApplication.mContext)
            val isAm = meridiem == "true"
            if (isSetting24) {
                // convert the 12-hour pick to a 24-hour value
                if (isStart) {
                    // For example, 12 AM gives 0, 12 PM gives 12, 5 PM gives 17 and 5 AM gives 5.
                    // The string "true" means AM.
                    sHour = if (meridiem == "true") if (shour == 12) 0 else shour else if (shour == 12) 12 else shour + 12
                    sMinute = sminute
                } else {
                    eHour = if (meridiem == "true") if (shour == 12) 0 else shour else if (shour == 12) 12 else shour + 12
                    eMinute = sminute
                }
            } else {
                if (isStart) {
                    sHour = shour
                    sMinute = sminute
                } else {
                    eHour = shour
                    eMinute = sminute
                }
            }
            // The label uses the hour as picked, so in 12-hour mode it shows the 12-hour value,
            // while sHour and eHour keep the 24-hour value.
            val shaHour = if (shour < 10) "0$shour" else shour.toString()
            val smiMinute = if (sminute < 10) "0$sminute" else sminute.toString()
            if (isStart) {
                isSam = isAm
                binding.tvStartTime.text =
                    "$shaHour:$smiMinute" + if (!isSetting24) "" else if (isAm) " AM" else " PM"
            } else {
                isEam = isAm
                binding.tvEndTime.text = "$shaHour:$smiMinute" + if (!isSetting24) "" else if (isAm) " AM" else " PM"
            }
            isUnCommit = true
            checkLegalTime()
        }

        val wheelTimePick = timPicker.wheelLayout
        wheelTimePick.setTimeLabel(":", " ", "")
        // inHour is the stored 24-hour value, even when the picker runs in 12-hour mode.
        wheelTimePick.setDefaultValue(TimeEntity.target(inHour, inMinute, 0))
        wheelTimePick.setCyclicEnabled(true, true)
        timPicker.show()
    }

    private fun showUnCommitDialog() {
        // OK tries to save, while Cancel closes the screen and drops the changes.
        val dialog = DialogUtils.showDialogTwoBtn(
            ActivityUtils.getTopActivity(), null,
            getString(R.string.save_nu_commit_tips),
            getString(R.string.dialog_cancel_btn),
            getString(R.string.dialog_confirm_btn),
            object : DialogUtils.DialogClickListener {
                override fun OnOK() {
                    sendDisturb()
                }

                override fun OnCancel() {
                    finish()
                }
            })
        dialog?.show()
    }

    private fun sendDisturb() {
        // With no connection nothing is sent, the loading dialog stays hidden and unsaved changes
        // are kept.
        if (!ControlBleTools.getInstance().isConnect) {
            ToastUtils.showToast(R.string.device_no_connection)
            return
        }
        val doNotDisturbModeBean = DoNotDisturbModeBean()
        doNotDisturbModeBean.isSwitch = binding.mSwitch.isChecked
        doNotDisturbModeBean.isSmartSwitch = binding.mSmartSwitch.isChecked
        doNotDisturbModeBean.startTime = SettingTimeBean(sHour, sMinute)
        doNotDisturbModeBean.endTime = SettingTimeBean(eHour, eMinute)
        loadDialog.show()
        LogUtils.d("勿扰模式设置 ->" + GsonUtils.toJson(doNotDisturbModeBean))
        ControlBleTools.getInstance().setDoNotDisturbMode(doNotDisturbModeBean, object : ParsingStateManager.SendCmdStateListener(lifecycle) {
            override fun onState(state: SendCmdState) {
                DialogUtils.dismissDialog(loadDialog)
                // The changed flag is cleared before finish() runs. The state tip below is shown
                // for every result, including success.
                if (state == SendCmdState.SUCCEED) {
                    isUnCommit = false
                    ToastUtils.showToast(R.string.save_success)
                    finish()
                }
                ToastUtils.showSendCmdStateTips(state)
            }
        })
    }

    override fun onClick(v: View) {
        val id = v.id
        // The title view can be null, so its id is compared only when it exists.
        if (tvTitle != null && id == tvTitle!!.id) {
            if (isUnCommit) showUnCommitDialog() else finish()
        } else if (id == binding.llStartTime.id) {
            createTimeDialog(sHour, sMinute, true)
        } else if (id == binding.llEndTime.id) {
            createTimeDialog(eHour, eMinute, false)
        } else if (id == binding.btnSave.id) {
            sendDisturb()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isUnCommit) {
            showUnCommitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
