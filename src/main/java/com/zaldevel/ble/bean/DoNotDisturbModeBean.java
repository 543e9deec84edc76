/*
 * Do-not-disturb switches and time window, exchanged with the ring in this field order.
 */
package com.zaldevel.ble.bean;

/**
 * 勿扰模式
 */
public class DoNotDisturbModeBean {
    public boolean isSwitch;
    public boolean isSmartSwitch;
    public SettingTimeBean startTime;
    public SettingTimeBean endTime;
}
