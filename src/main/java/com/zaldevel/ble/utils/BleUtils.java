/*
 * Joins two byte arrays into a new one, first then second: {1,2} and {3} give {1,2,3}.
 */
package com.zaldevel.ble.utils;

public class BleUtils {

    /**
     * 合并两个字节数组
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }
}
