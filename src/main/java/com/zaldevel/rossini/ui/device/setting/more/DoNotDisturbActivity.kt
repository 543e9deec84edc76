/*
 * Shows and edits the device's do-not-disturb settings (the main switch, the smart switch and a
 * start and end time) and writes them back over BLE. initData observes the view model's
 * do-not-disturb data and asks the device for the current mode; the observer fills the switches
 * and formatted time labels and stores 24-hour values in sHour, sMinute, eHour and eMinute. The
 * time picker writes those same fields, and sendDisturb builds the outgoing bean from them.
 * isUnCommit tracks unsaved edits, and the back key and title click check it to offer a save
 * prompt before leaving.
 */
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
    /**
     * Created in initView; initData and sendDisturb both show it, so it must exist before either
     * runs.
     */
    private lateinit var loadDialog: Dialog
    /**
     * sHour through eMinute always hold 24-hour values (hour 0–23) as sent to the device, never
     * the folded 12-hour hour shown on screen.
     */
    private var sHour = 0
    private var sMinute = 0
    private var eHour = 0
    private var eMinute = 0
    /**
     * Set by either switch listener and by the picker; cleared when device data arrives or a save
     * succeeds.
     */
    private var isUnCommit = false
    /**
     * isEndAm and isStartAm record whether the end and start times fall before noon. They are set
     * from the device data and from the picker.
     */
    private var isEndAm = false
    private var isStartAm = false

    override fun setTitleId(): Int {
        setDarkFont(false)
        return binding.title.layoutTitle.id

    }

    override fun initView() {
        super.initView()
        setTvTitle(R.string.dev_set_not_disturb)
        loadDialog = DialogUtils.showLoad(this)
        // The same six views are toggled here, in the switch listener and in the observer, so a
        // view added to one place must be added to all three.
        binding.v3.isEnabled = binding.mSwitch.isChecked
        binding.v4.isEnabled = binding.mSwitch.isChecked
        binding.tvStartTime.isEnabled = binding.mSwitch.isChecked
        binding.tvEndTime.isEnabled = binding.mSwitch.isChecked
        binding.llStartTime.isEnabled = binding.mSwitch.isChecked
        binding.llEndTime.isEnabled = binding.mSwitch.isChecked
        // The title view is wired to this listener so that tapping it behaves like the back key in
        // onClick.
        setViewsClickListener(this, tvTitle!!, binding.llStartTime, binding.llEndTime, binding.btnSave)
        binding.mSwitch.setOnCheckedChangeListener { _, isChecked ->
            isUnCommit = true
            binding.v3.isEnabled = isChecked
            binding.v4.isEnabled = isChecked
            binding.tvStartTime.isEnabled = isChecked
            binding.tvEndTime.isEnabled = isChecked
            binding.llStartTime.isEnabled = isChecked
            binding.llEndTime.isEnabled = isChecked
        }
        // The smart switch changes no other view; it only marks the screen as edited.
        binding.mSmartSwitch.setOnCheckedChangeListener { _, _ -> isUnCommit = true }
    }

    override fun initData() {
        super.initData()
        viewModel.deviceSettingLiveData.getDoNotDisturbMode()
            .observe(this) {
                // A null value is ignored and leaves the current labels and fields unchanged.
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
                // Read from the system setting each time data arrives, so labels follow the
                // current 12/24-hour preference.
                val is12HourClock = !DateFormat.is24HourFormat(BaseApplication.mContext)

                //开始
                sHour = it.startTime.hour
                sMinute = it.startTime.minuter
                var startHour = sHour
                // AM is judged on the unfolded hour, e.g. 0 gives AM and 12 gives PM.
                isStartAm = startHour < 12
                // Only in 12-hour display are hours 13–23 folded to 1–11. Hour 12 stays 12 and is
                // tagged PM because isStartAm is false, e.g. 12:30 shows "12:30 PM".
                if (is12HourClock && startHour > 12) startHour -= 12
                // Hours are padded to two digits after folding, e.g. 0 shows "12 AM" in 12-hour
                // mode and "00" in 24-hour mode, 7 shows "07", and 22 folds to 10 and shows "10
                // PM".
                var hourText: String = when {
                    startHour >= 10 -> startHour.toString()
                    else -> if (startHour == 0) if (is12HourClock) "12" else "00" else "0$startHour"
                }
                val startMinuteText = if (sMinute < 10) "0$sMinute" else sMinute.toString()
                binding.tvStartTime.text = "$hourText:$startMinuteText" + if (!is12HourClock) "" else if (isStartAm) " AM" else " PM"
                //结束
                eHour = it.endTime.hour
                eMinute = it.endTime.minuter
                var endHour = eHour
                isEndAm = endHour < 12
                // Same folding as the start time, e.g. 23 becomes 11 PM.
                if (is12HourClock && endHour > 12) endHour -= 12
                hourText = when {
                    endHour >= 10 -> endHour.toString()
                    else -> if (endHour == 0) if (is12HourClock) "12" else "00" else "0$endHour"
                }
                val endMinuteText = if (eMinute < 10) "0$eMinute" else eMinute.toString()
                binding.tvEndTime.text = "$hourText:$endMinuteText" + if (!is12HourClock) "" else if (isEndAm) " AM" else " PM"
                // Setting mSwitch above fires its change listener when the state differs, which
                // sets isUnCommit; clearing it here afterwards keeps device-loaded values from
                // counting as unsaved edits.
                isUnCommit = false
                checkLegalTime()
            }
        // The load dialog is shown before the request and dismissed in onState for every state;
        // the state tip receives finish as its callback.
        loadDialog.show()
        ControlBleTools.getInstance().getDoNotDisturbMode(object : ParsingStateManager.SendCmdStateListener(lifecycle) {
            override fun onState(state: SendCmdState) {
                DialogUtils.dismissDialog(loadDialog)
                ToastUtils.showSendCmdStateTips(state) { finish() }
                AppTrackingManager.saveOnlyBehaviorTracking("7", "15")
            }
        })
    }

    private fun checkLegalTime() {
        // Enables the save button without inspecting the stored start and end times.
        binding.btnSave.isEnabled = true
    }

    /**
     * inHour and inMinute are the stored 24-hour values, used as the wheel's default; the picker
     * mode follows the system 12/24-hour setting.
     */
    private fun createTimeDialog(inHour: Int, inMinute: Int, isStart: Boolean) {
        val timePicker = TimePicker(this)
        timePicker.set24HourMode(DateFormat.is24HourFormat(BaseApplication.mContext))
        val drawable = ContextCompat.getDrawable(this, R.drawable.dialog_bg)
        timePicker.setBackground(drawable)
        timePicker.setOnTimeMeridiemPickedListener { pickedHour, pickedMinute, selectPos, meridiem ->
            val is12HourClock = !DateFormat.is24HourFormat(BaseApplication.mContext)
            // The meridiem arrives as a string, and only "true" is treated as AM.
            val isAm = meridiem == "true"
            if (is12HourClock) {
                // convert the 12-hour pick to a 24-hour value
                if (isStart) {
                    // 12-hour to 24-hour conversion: 12 AM gives 0, 7 AM gives 7, 12 PM gives 12,
                    // 7 PM gives 19.
                    sHour = if (isAm) if (pickedHour == 12) 0 else pickedHour else if (pickedHour == 12) 12 else pickedHour + 12
                    sMinute = pickedMinute
                } else {
                    eHour = if (isAm) if (pickedHour == 12) 0 else pickedHour else if (pickedHour == 12) 12 else pickedHour + 12
                    eMinute = pickedMinute
                }
            } else {
                if (isStart) {
                    sHour = pickedHour
                    sMinute = pickedMinute
                } else {
                    eHour = pickedHour
                    eMinute = pickedMinute
                }
            }
            // The label uses the hour as picked, not the converted value, so 7 PM shows "07:00 PM"
            // while sHour holds 19.
            val hourText = if (pickedHour < 10) "0$pickedHour" else pickedHour.toString()
            val minuteText = if (pickedMinute < 10) "0$pickedMinute" else pickedMinute.toString()
            if (isStart) {
                isStartAm = isAm
                binding.tvStartTime.text =
                    "$hourText:$minuteText" + if (!is12HourClock) "" else if (isAm) " AM" else " PM"
            } else {
                isEndAm = isAm
                binding.tvEndTime.text = "$hourText:$minuteText" + if (!is12HourClock) "" else if (isAm) " AM" else " PM"
            }
            // Any pick marks the screen edited, even if the same time is chosen again.
            isUnCommit = true
            checkLegalTime()
        }

        val wheelTimePick = timePicker.wheelLayout
        wheelTimePick.setTimeLabel(":", " ", "")
        wheelTimePick.setDefaultValue(TimeEntity.target(inHour, inMinute, 0))
        wheelTimePick.setCyclicEnabled(true, true)
        timePicker.show()
    }

    private fun showUnCommitDialog() {
        // Confirm tries to send the settings; cancel leaves the screen and drops the edits. The
        // safe call covers a null dialog from the helper.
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
        // Without a connection nothing is sent, and the edits and isUnCommit are kept.
        if (!ControlBleTools.getInstance().isConnect) {
            ToastUtils.showToast(R.string.device_no_connection)
            return
        }
        val doNotDisturbModeBean = DoNotDisturbModeBean()
        doNotDisturbModeBean.isSwitch = binding.mSwitch.isChecked
        doNotDisturbModeBean.isSmartSwitch = binding.mSmartSwitch.isChecked
        // The bean takes times from the stored 24-hour fields, not from the displayed labels.
        doNotDisturbModeBean.startTime = SettingTimeBean(sHour, sMinute)
        doNotDisturbModeBean.endTime = SettingTimeBean(eHour, eMinute)
        loadDialog.show()
        LogUtils.d("勿扰模式设置 ->" + GsonUtils.toJson(doNotDisturbModeBean))
        ControlBleTools.getInstance().setDoNotDisturbMode(doNotDisturbModeBean, object : ParsingStateManager.SendCmdStateListener(lifecycle) {
            override fun onState(state: SendCmdState) {
                DialogUtils.dismissDialog(loadDialog)
                // On success the flag is cleared before finishing, so no unsaved prompt appears;
                // the state tip below is shown for every state, success included.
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
        // The null check guards tvTitle from the base class before its id is compared.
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
        // With unsaved edits the back key is consumed and the save prompt shown; otherwise the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isUnCommit) {
            showUnCommitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
