package com.zaldevel.ble.callback;

import com.zaldevel.ble.bean.DoNotDisturbModeBean;

/**
 * Data that the ring sends reaches the app through these callbacks.
 */
public class CallBackUtils {
    public static BleStatusCallBack bleStatusCallBack;
    public static RingSportCallBack ringSportCallBack;
    public static AgpsCallBack agpsCallBack;
    public static DeviceSettingCallBack deviceSettingCallBack;
    public static FunctionListCallBack functionListCallBack;
    public static FitnessCallBack fitnessCallBack;

    public interface BleStatusCallBack {
        void onBleStatus(boolean connected);
    }

    public interface DeviceSettingCallBack {
        void onDoNotDisturbMode(DoNotDisturbModeBean bean);

        void onRapidEyeMovement(boolean isOpen);
    }

    public interface FunctionListCallBack {
        void onFunctionList(boolean aGps);
    }

    public interface FitnessCallBack {
        /**
         * @param ids start times (seconds) of the sport records that the ring holds
         */
        void onSportIds(long[] ids);

        void onSportRecord(int sportType, long startTime, int sportSeconds, int calories);
    }
}
