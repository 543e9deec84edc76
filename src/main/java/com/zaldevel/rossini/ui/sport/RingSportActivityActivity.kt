/*
 * Runs the on-screen side of a ring workout: it shows the sport's icon, name and elapsed time, and
 * lets the user lock, pause, resume and stop the session. SportModel holds the lock, pause,
 * hold-progress and statistics LiveData, and the observers in initData turn their changes into
 * visibility and seek bar updates. Holding the unlock or stop button drives the progress value; a
 * full stop bar while paused calls stopSport. Stopping sends an end status to the ring, shows a
 * loading dialog and requests sport data. The resulting record arrives as an EventBus message,
 * which opens SportDataActivity and finishes this screen.
 */
package com.zaldevel.rossini.ui.sport

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.transition.Slide
import android.transition.TransitionManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.bean.RealTimeBean
import com.zaldevel.ble.bean.SendRingSportStatusBean
import com.zaldevel.ble.callback.RingSportCallBack
import com.zaldevel.ble.parsing.ParsingStateManager
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.R
import com.zaldevel.rossini.base.BaseActivity
import com.zaldevel.rossini.databinding.ActivityRingSportActivityBinding
import com.zaldevel.rossini.db.model.sport.SportModleInfo
import com.zaldevel.rossini.dialog.DialogUtils
import com.zaldevel.rossini.ui.data.Global
import com.zaldevel.rossini.ui.eventbus.EventMessage
import com.zaldevel.rossini.ui.sport.bean.SportSingleDataBean
import com.zaldevel.rossini.utils.SendCmdUtils
import com.zaldevel.rossini.utils.SportTypeUtils
import com.zaldevel.rossini.utils.TimeUtils
import com.zaldevel.rossini.viewmodel.SportModel
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 运动
 */
@AndroidEntryPoint
class RingSportActivityActivity :
    BaseActivity<ActivityRingSportActivityBinding, SportModel>(ActivityRingSportActivityBinding::inflate, SportModel::class.java),
    View.OnClickListener {


    private var mOldLongTime: Long = 0
    /**
     * Read from the START_TIME extra in onCreate, or the current time if the extra is missing.
     * Every status bean sends it in seconds, for example 123456 ms becomes 123.
     */
    private var mStartSportTime: Long = 0//开始运动时的时间戳
    /**
     * Created by stopSport and dismissed once the detailed record event arrives.
     */
    private var loadDialog: Dialog? = null
    /**
     * Holds the TYPE extra as text, so a missing extra gives "0". It feeds SportTypeUtils as a
     * string and is parsed back with toInt for each status bean.
     */
    var type="";//运动的类型

    private val REQUEST_CODE = 1000 // 自定义请求码

    /**
     * Intent extra keys that callers use to pass the sport type and the start timestamp.
     */
    companion object {
        const val START_TIME = "START_TIME"

        const val TYPE = "TYPE"


    }
    /**
     * Built in initData with dataType 1, which is the only data type that writes the formatted
     * sport time into tvValue.
     */
    private lateinit var mTitleBean: SportSingleDataBean
    /**
     * Runs on the main thread. It receives events only between the register call in initView and
     * the unregister call in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(msg: EventMessage) {
        when (msg.action) {
            "DEVICE_BLE_STATUS_CHANGE" -> {
                when (msg.arg) {
                    // A connection status arg of 1 shows a tip dialog whose OK button ends the
                    // sport through stopSport. Other arg values do nothing here.
                    1 -> {
                        DialogUtils.showTipDialog(
                            this,
                            getString(R.string.device_connecting),
                            getString(R.string.more_sport_sport_tip6),
                            false,
                            null,
                            getString(R.string.how_connect_device),
                            "",
                            getString(R.string.turn_off_motion),
                            object : DialogUtils.DialogClickListener {
                                override fun OnOK() {

                                    stopSport()//断连结束运动
                                }

                                override fun OnCancel() {}
                            }).show()

                    }
                }
            }

            //电量信息变化
            "ACTION_REFRESH_BATTERY_INFO" -> {
                val info: RealTimeBean.DeviceBatteryInfo = msg.obj as RealTimeBean.DeviceBatteryInfo
            }
            //详细记录回调
            "ACTION_RING_SPORT_RECORD_DATA" -> {
                // The record is stored in Global before SportDataActivity starts, and this screen
                // finishes so back navigation does not return to a finished session.
                val info: SportModleInfo = msg.obj as SportModleInfo
                Global.sportRecord = info
                DialogUtils.dismissDialog(loadDialog)
                startActivity(
                    Intent(this, SportDataActivity::class.java)
                )
                finish()
            }
        }
    }

    override fun initView() {
        EventBus.getDefault().register(this);
        type = intent.getIntExtra(TYPE, 0).toString()
        binding.ivIcon.setImageDrawable(SportTypeUtils.getSportTypeImg(2, type))
        binding.tvName.setText(
            SportTypeUtils.getSportTypeName(2, type)
        )

        // Both bars use HOLD_MAX as their maximum, and their touch listeners consume every event.
        // Only the progress LiveData moves them, never a drag.
        binding.sbUnLock.max = SportModel.HOLD_MAX
        binding.sbUnLock.progress=0
        binding.sbUnLock.setOnTouchListener { v, event ->
            return@setOnTouchListener true  // 消费触摸事件
        }
        binding.sbStop.max = SportModel.HOLD_MAX
        binding.sbStop.progress=0
        binding.sbStop.setOnTouchListener { v, event ->
            return@setOnTouchListener true  // 消费触摸事件
        }

        // One listener serves both hold buttons, because only press and release matter and the
        // ViewModel's lock or pause state decides which bar fills.
        val listener = UnLockListener()
        binding.btnUnLock.setOnClickListener(listener)
        binding.btnUnLock.setOnTouchListener(listener)

        binding.btnStop.setOnClickListener(listener)
        binding.btnStop.setOnTouchListener(listener)

        binding.btnLock.setOnClickListener(this@RingSportActivityActivity)
        binding.btnPause.setOnClickListener(this@RingSportActivityActivity)
        binding.btnRestart.setOnClickListener(this@RingSportActivityActivity)

        binding.tvValue.tag = 1

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mStartSportTime = intent.getLongExtra(START_TIME, System.currentTimeMillis())

        viewModel.sportStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    override fun initData() {
        super.initData()

        // The lock and pause buttons hide when locked or when the pause value is anything but
        // false. For example, locked false with pause still null keeps them invisible.
        viewModel.isLock().observe(this) {
            binding.btnLock.visibility=if(it || viewModel.isPause().value != false) View.INVISIBLE else View.VISIBLE
            binding.btnPause.visibility=if(it || viewModel.isPause().value != false) View.INVISIBLE else View.VISIBLE

            binding.rlUnLock.visibility = if(it) View.VISIBLE else View.INVISIBLE
            binding.tvUnlockTips.visibility = if(it) View.VISIBLE else View.INVISIBLE
        }

        // The stop and restart controls slide in from the bottom over 600 ms, while the lock and
        // pause buttons change only after 500 ms, so the two sets do not swap at the same moment.
        viewModel.isPause().observe(this) {
            binding.btnLock.postDelayed({
                binding.btnLock.visibility=if(it) View.INVISIBLE else View.VISIBLE
                binding.btnPause.visibility=if(it) View.INVISIBLE else View.VISIBLE
            },500)
            val slide = Slide(Gravity.BOTTOM)
            slide.duration = 600
            TransitionManager.beginDelayedTransition(binding.clBtn, slide)

            binding.rlStop.visibility = if(it) View.VISIBLE else View.INVISIBLE
            binding.tvStopTips.visibility = if(it) View.VISIBLE else View.INVISIBLE
            binding.btnRestart.visibility = if(it) View.VISIBLE else View.INVISIBLE
        }

        // Both bars show only while progress is above 0. The value goes to the unlock bar when
        // locked and to the stop bar when paused, and the `as Boolean` casts assume both flags
        // already hold values.
        viewModel.getUnlockProgress().observe(this) {
            binding.sbUnLock.visibility = if(it > 0) View.VISIBLE else View.INVISIBLE
            binding.sbStop.visibility = if(it <= 0) View.INVISIBLE else View.VISIBLE

            if (viewModel.isLock().value as Boolean){
                binding.sbUnLock.progress=it
            }

            if (viewModel.isPause().value as Boolean){
                binding.sbStop.progress=it
                // Holding until progress equals HOLD_MAX while paused ends the workout.
                if (binding.sbStop.progress==binding.sbStop.max){
                    stopSport()//结束运动
                }
            }

        }

        mTitleBean = SportSingleDataBean(-1, 1)
        // Only the sport time is shown; it is formatted by TimeUtils.millis2HHmmss on each
        // statistics update.
        viewModel.getStatisticsData().observe(this) {
            if (mTitleBean.dataType == 1) {
                mTitleBean.value = TimeUtils.millis2HHmmss(it.sportTime)
                binding.tvValue.text=mTitleBean.value
            }
        }

    }

    /**
     * ACTION_DOWN starts the hold and ACTION_UP or ACTION_CANCEL stops it. Returning false leaves
     * the event unconsumed, so the button's own click handling still runs.
     */
    inner class UnLockListener : View.OnClickListener, View.OnTouchListener {
        override fun onClick(v: View?) {

        }

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    viewModel.seekBarStart()
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    viewModel.seekBarStop()
                }
            }
            return false
        }

    }

    private fun stopSport() {//结束运动
        // The ViewModel is told to stop before the duration check, so a short session is stopped
        // locally whether or not the user confirms the hint.
        viewModel.sportStop()

        // Under 180 * 1000 ms, which is 3 minutes, the end status waits for the hint to be
        // confirmed and no record is fetched. A missing value counts as 0.
        if ((viewModel.getStatisticsData().value?.sportTime ?: 0L) < 180 * 1000) {//总运动时间低于3分钟提示
            showInvalidDataHintDialog()
            return
        }

        // The end status carries the parsed type, the END ordinal and the start time in seconds.
        val bean = SendRingSportStatusBean(type.toInt(), RingSportCallBack.RingSportStatus.SPORT_STATUS_END.ordinal, mStartSportTime / 1000)

        ControlBleTools.getInstance().sendRingSportStatus(bean, null)


         // The dialog stays up until ACTION_RING_SPORT_RECORD_DATA delivers the record, which
         // depends on the two queries below being answered.
         loadDialog = DialogUtils.showLoad(this,true).apply { show() }

        //下发查询列表
        SendCmdUtils.getSportData()

        //下发查询运动ID数据
        ControlBleTools.getInstance().getFitnessSportIdsData(null)


    }

    //小于3分钟提示
    private fun showInvalidDataHintDialog() {
        // The dialog is attached to whatever activity is on top rather than to this one.
        DialogUtils.showBaseDialog(
            ActivityUtils.getTopActivity(),
            null,
            getString(R.string.sport_invalid_data),
            true,
            false,
            getString(R.string.dialog_cancel_btn),
            getString(R.string.dialog_confirm_btn),
            object : DialogUtils.DialogClickListener {
                override fun OnOK() {
                    // Confirming tells the ring the session ended, then closes the screen.
                    ControlBleTools.getInstance().sendRingSportStatus(SendRingSportStatusBean(type.toInt(), RingSportCallBack.RingSportStatus.SPORT_STATUS_END.ordinal, mStartSportTime / 1000), null)
                    finish()
                }

                override fun OnCancel() {}
            }
        )
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key returns false without reaching super.onKeyDown; every other key takes the
        // default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            binding.btnLock.id->{
                // Locking is ignored when the session is already locked or paused.
                if (viewModel.isLock().value as Boolean) return
                if (viewModel.isPause().value as Boolean) return
                viewModel.sportLock()
            }

            binding.btnPause.id -> {

                // A pause is sent only from the running state. The ViewModel switches to paused
                // only when the ring reports SUCCEED, so a failed send leaves the screen running.
                if ( !(viewModel.isPause().value as Boolean)){

                    //当前状态修改为暂停,要告诉手环暂停
                    val bean = SendRingSportStatusBean(type.toInt(), RingSportCallBack.RingSportStatus.SPORT_STATUS_PAUSE.ordinal, mStartSportTime / 1000)
                    ControlBleTools.getInstance()
                        .sendRingSportStatus(bean, object : ParsingStateManager.SendCmdStateListener() {
                            override fun onState(state: SendCmdState) {
                                if (SendCmdState.SUCCEED == state) {
                                    viewModel.sportPause()
                                }
                            }
                        })


                }

            }

            binding.btnRestart.id -> {

                // A resume is sent only while paused, and sportRestart runs only after the ring
                // acknowledges with SUCCEED.
                if (viewModel.isPause().value as Boolean) {
                    val bean = SendRingSportStatusBean(type.toInt(), RingSportCallBack.RingSportStatus.SPORT_STATUS_RESUME.ordinal, mStartSportTime / 1000)
                    ControlBleTools.getInstance()
                        .sendRingSportStatus(bean, object : ParsingStateManager.SendCmdStateListener() {
                            override fun onState(state: SendCmdState) {
                                if (SendCmdState.SUCCEED == state) {
                                    viewModel.sportRestart()
                                }
                            }
                        })

                }

            }

            else -> {}
        }

    }
}
