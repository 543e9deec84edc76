/*
 * Sport state the app sends with sendRingSportStatus(): the type is sent as 2 bytes, the status as
 * 1 and the time as 4.
 */
package com.zaldevel.ble.bean;

/**
 * APP发给戒指的运动状态
 *
 * @see com.zaldevel.ble.callback.RingSportCallBack.RingSportStatus
 */
public class SendRingSportStatusBean {
    public int sportType;
    public int status;
    /**
     * 运动开始时间，秒
     */
    public long time;

    public SendRingSportStatusBean(int sportType, int status, long time) {
        this.sportType = sportType;
        this.status = status;
        this.time = time;
    }
}
