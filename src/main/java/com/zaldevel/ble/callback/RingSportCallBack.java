/*
 * Receives the ring's reply to sendRingSportStatus(). startResult is read from a raw byte, so
 * compare it with the RingSportStartResult ordinals.
 */
package com.zaldevel.ble.callback;

/**
 * 戒指发送APP的运动开始状态
 */
public interface RingSportCallBack {
    void onRingSportStart(RingSportStartBean bean);

    enum RingSportStartResult {
        SPORT_START_RESULT_NONE,
        SPORT_START_RESULT_LOW_POWER,
        SPORT_START_RESULT_UN_WEAR
    }

    enum RingSportStatus {
        SPORT_STATUS_START,
        SPORT_STATUS_PAUSE,
        SPORT_STATUS_RESUME,
        SPORT_STATUS_END
    }

    class RingSportStartBean {
        public int sportType;
        /**
         * ordinal of {@link RingSportStartResult}
         */
        public int startResult;
    }
}
