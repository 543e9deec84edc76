/*
 * Holds the ring's settings as LiveData filled from the device-setting callback, and turns the
 * rapid eye movement get and set commands into state flows. Each request sends Loading(true), then
 * Success with the send state, then Loading(false), all on the channel for that command, so get
 * results and set results never mix.
 */
package com.zaldevel.rossini.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.bean.DoNotDisturbModeBean
import com.zaldevel.ble.callback.CallBackUtils
import com.zaldevel.ble.parsing.ParsingStateManager
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.base.BaseViewModel
import com.zaldevel.rossini.base.UiStateResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The ring's settings, fed by its replies.
 */
class DeviceModel : BaseViewModel() {
    class DeviceSettingLiveData {
        /**
         * It is internal so that the callback below can write it, while screens get a read-only
         * view through getDoNotDisturbMode.
         */
        internal val doNotDisturbMode = MutableLiveData<DoNotDisturbModeBean?>()
        /**
         * This holds no value until the ring's first reply.
         */
        val rapidEyeMovement = MutableLiveData<Boolean?>()

        fun getDoNotDisturbMode(): LiveData<DoNotDisturbModeBean?> = doNotDisturbMode
    }

    val deviceSettingLiveData = DeviceSettingLiveData()
    /**
     * With UNLIMITED capacity, send never suspends, so states are kept until a collector arrives.
     */
    private val getChannel = Channel<UiStateResult<SendCmdState>>(Channel.UNLIMITED)
    private val setChannel = Channel<UiStateResult<SendCmdState>>(Channel.UNLIMITED)

    /**
     * Each state once, also those sent before the screen collects.
     */
    val getRapidEyeMovement = getChannel.receiveAsFlow()
    /**
     * Delivers like the get flow, fed by setChannel.
     */
    val setRapidEyeMovement = setChannel.receiveAsFlow()

    init {
        // This is a plain assignment, so the most recently created DeviceModel replaces any
        // callback set before it.
        CallBackUtils.deviceSettingCallBack = object : CallBackUtils.DeviceSettingCallBack {
            override fun onDoNotDisturbMode(bean: DoNotDisturbModeBean) {
                // It uses value rather than postValue, so the callback has to arrive on the main
                // thread.
                deviceSettingLiveData.doNotDisturbMode.value = bean
            }

            override fun onRapidEyeMovement(isOpen: Boolean) {
                deviceSettingLiveData.rapidEyeMovement.value = isOpen
            }
        }
    }

    fun isConnected() = ControlBleTools.getInstance().isConnect

    /**
     * Each call launches its own coroutine, so two quick calls can interleave their states on one
     * channel.
     */
    fun getRapidEyeMovement() = request(getChannel) { ControlBleTools.getInstance().getRapidEyeMovement(it) }

    fun setRapidEyeMovement(isOpen: Boolean) =
        request(setChannel) { ControlBleTools.getInstance().setRapidEyeMovement(isOpen, it) }

    private fun request(
        channel: Channel<UiStateResult<SendCmdState>>,
        send: (ParsingStateManager.SendCmdStateListener) -> Unit
    ) = viewModelScope.launch {
        channel.send(UiStateResult.Loading(true))
        // The coroutine waits for the listener's onState; resuming twice throws, so onState must
        // come once, and without it the coroutine waits until viewModelScope is cancelled.
        val state = suspendCoroutine { continuation ->
            send(object : ParsingStateManager.SendCmdStateListener() {
                override fun onState(state: SendCmdState) = continuation.resume(state)
            })
        }
        channel.send(UiStateResult.Success(state))
        // Loading(false) comes after the result, so a screen sees the result while loading is
        // still shown.
        channel.send(UiStateResult.Loading(false))
    }
}
