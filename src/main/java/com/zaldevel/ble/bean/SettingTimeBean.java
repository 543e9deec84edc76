/*
 * An hour and minute pair, each sent to the ring as one byte.
 */
package com.zaldevel.ble.bean;

public class SettingTimeBean {
    public int hour;
    public int minuter;

    public SettingTimeBean(int hour, int minuter) {
        this.hour = hour;
        this.minuter = minuter;
    }
}
