/*
 * Holds a battery capacity value in a nested holder type.
 */
package com.zaldevel.ble.bean;

public class RealTimeBean {

    /**
     * 电量信息
     */
    public static class DeviceBatteryInfo {
        public int capacity;
    }
}
