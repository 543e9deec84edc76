/*
 * Shows a list of extra exercise types and starts the one the user taps. Type 2 opens a countdown
 * screen straight away. Every other type is sent to the connected ring as a start command over
 * BLE. The ring's answer arrives through the shared RingSportCallBack slot in CallBackUtils, which
 * either opens the ring sport screen or shows a tip dialog. That slot is set on each tap and
 * cleared in onDestroy.
 */
package com.zaldevel.rossini.ui.sport

import android.content.Intent

import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.bean.SendRingSportStatusBean
import com.zaldevel.ble.callback.CallBackUtils
import com.zaldevel.ble.callback.RingSportCallBack
import com.zaldevel.ble.parsing.ParsingStateManager
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.R
import com.zaldevel.rossini.base.BaseActivity
import com.zaldevel.rossini.databinding.ActivityMoreSportBinding
import com.zaldevel.rossini.databinding.ItemMoreSportBinding
import com.zaldevel.rossini.dialog.DialogUtils
import com.zaldevel.rossini.ui.adapter.SimpleAdapter
import com.zaldevel.rossini.utils.GlideApp
import com.zaldevel.rossini.viewmodel.SportModel

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MoreSportActivity :
    BaseActivity<ActivityMoreSportBinding, SportModel>(ActivityMoreSportBinding::inflate, SportModel::class.java) {
    /**
     * Row model: type is the sport code used both to choose the path on tap and as the code sent
     * to the ring, icon is a drawable resource id and name is the label shown.
     */
    class MoreSportBean(var type: Int = 0, var icon: Int = 0, var name: String = "")

    /**
     * Filled in initView before the adapter is built from it; nothing else in this class adds to
     * it or removes from it.
     */
    val list: MutableList<MoreSportBean> = mutableListOf()

    override fun setTitleId(): Int {
        setDarkFont(false)
        return binding.title.layoutTitle.id
    }

    override fun initView() {
        binding.title.tvTitle.text = getString(R.string.more_exercise)

        // Codes 206 to 215 take the ring path on tap, while code 2 at the end is handled locally.
        list.add(MoreSportBean(206, R.mipmap.more_sport_206, getString(R.string.more_sport_206)))
        list.add(MoreSportBean(207, R.mipmap.more_sport_207, getString(R.string.more_sport_207)))
        list.add(MoreSportBean(208, R.mipmap.more_sport_208, getString(R.string.more_sport_208)))
        list.add(MoreSportBean(209, R.mipmap.more_sport_209, getString(R.string.more_sport_209)))
        list.add(MoreSportBean(210, R.mipmap.more_sport_210, getString(R.string.more_sport_210)))
        list.add(MoreSportBean(211, R.mipmap.more_sport_211, getString(R.string.more_sport_211)))
        list.add(MoreSportBean(212, R.mipmap.more_sport_212, getString(R.string.more_sport_212)))
        list.add(MoreSportBean(213, R.mipmap.more_sport_213, getString(R.string.more_sport_213)))
        list.add(MoreSportBean(214, R.mipmap.more_sport_214, getString(R.string.more_sport_214)))
        list.add(MoreSportBean(215, R.mipmap.more_sport_215, getString(R.string.more_sport_215)))
        list.add(MoreSportBean(2, R.mipmap.more_sport_2, getString(R.string.more_sport_2)))


        binding.rcv.adapter = object :
            SimpleAdapter<MoreSportBean, ItemMoreSportBinding>(list, ItemMoreSportBinding::inflate) {
            override fun onBindingData(
                binding: ItemMoreSportBinding?,
                t: MoreSportBean,
                position: Int
            ) {
                // The binding parameter is nullable in the adapter's signature, so a null one
                // leaves that row unbound.
                if (binding == null) return
                binding.tvName.text = t.name

                GlideApp.with(this@MoreSportActivity).load(t.icon).into(binding.icon)

                binding.root.setOnClickListener {
                    // Type 2 skips the ring connection check entirely and only needs the countdown
                    // screen.
                    if (t.type == 2) {
                        startSport(2)

                    } else {
                        if (ControlBleTools.getInstance().isConnect) {
                            // The callback is stored before the command is sent, so a reply that
                            // comes back quickly has a handler waiting. Each tap replaces any
                            // earlier callback, so a later reply is matched to the most recently
                            // tapped type. Result codes other than the three handled ones do
                            // nothing.
                            CallBackUtils.ringSportCallBack = RingSportCallBack {
                                //戒指发送APP的运动开始状态
                                if (it.startResult == RingSportCallBack.RingSportStartResult.SPORT_START_RESULT_NONE.ordinal) {
                                    //直接返回APP开始运动模式
                                    startActivity(
                                        Intent(
                                            this@MoreSportActivity,
                                            RingSportActivityActivity::class.java
                                        ).putExtra(RingSportActivityActivity.TYPE, t.type)
                                    )
                                    // Closing this list means going back from the ring sport
                                    // screen does not return here.
                                    finish()
                                } else if (it.startResult == RingSportCallBack.RingSportStartResult.SPORT_START_RESULT_LOW_POWER.ordinal) {
                                    //返回低电量不能开始运动
                                    showTip(getString(R.string.more_sport_low_tip))
                                } else if (it.startResult == RingSportCallBack.RingSportStartResult.SPORT_START_RESULT_UN_WEAR.ordinal) {
                                    //返回戒指没有戴上
                                    showTip(getString(R.string.more_sport_un_wear_tip))
                                }
                            }

                            //发送运动模式开始指令给戒指
                            val bean = SendRingSportStatusBean(
                                t.type, RingSportCallBack.RingSportStatus.SPORT_STATUS_START.ordinal,
                                System.currentTimeMillis() / 1000
                            )
                            // The start time is Unix seconds, from milliseconds divided by 1000
                            // (12345678 ms gives 12345 s). The send-state listener is empty, so
                            // the outcome reaches this screen only through the ring callback
                            // above.
                            ControlBleTools.getInstance()
                                .sendRingSportStatus(bean, object : ParsingStateManager.SendCmdStateListener() {
                                    override fun onState(state: SendCmdState?) {
                                    }
                                })
                        } else {
                            // With no BLE connection no command is sent and no callback is
                            // registered.
                            showTip(getString(R.string.more_sport_disconnect_tip))
                        }
                    }

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared slot stops a late ring reply from starting activities or dialogs
        // from a destroyed activity.
        CallBackUtils.ringSportCallBack = null
    }

    private fun startSport(sportType: Int) {
        val intent = Intent(this, SportCountDownActivity::class.java)
        intent.putExtra("SportType", sportType)
        startActivity(intent)
    }

    private fun showTip(tip: String) {
        // The dialog has an empty title and a single button labelled with R.string.know, and both
        // listener methods are empty.
        DialogUtils.showBaseDialog(
            this, "", tip, true, false, null,
            getString(R.string.know), object : DialogUtils.DialogClickListener {
                override fun OnCancel() {

                }

                override fun OnOK() {

                }
            }
        ).also {
            // Back presses and outside taps cannot cancel the dialog.
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.show()
        }
    }
}
