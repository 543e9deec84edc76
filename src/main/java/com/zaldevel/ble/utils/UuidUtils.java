/*
 * Holds the fixed Bluetooth LE UUIDs used for services, characteristics and the notification
 * descriptor, and turns a characteristic UUID into a short label for logging. The custom UUIDs
 * share one base and differ only in the last four hex digits of the first group: the first two
 * pick a family (07 for the protobuf constants, for example) and the last two pick a member, with
 * 00 used by every constant named as a service. getUUIDLogName compares by value, so any UUID
 * instance with the same bits gets the same label.
 */
package com.zaldevel.ble.utils;

import java.util.UUID;

public class UuidUtils {
    //搜索广播数据
    public static final UUID SCAN_RECORD = UUID.fromString("7a3f0000-5c2e-4b8d-9e61-0d4f2c8a1b00");
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor, 16-bit value 0x2902
     * placed in the Bluetooth base UUID; writing it is how notifications or indications are
     * switched on for a characteristic.
     */
    public static final UUID UUID_CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BASE_SERVICE = UUID.fromString("7a3f0100-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_BASE_WRITE = UUID.fromString("7a3f0101-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_BASE_READ = UUID.fromString("7a3f0102-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //心电信号
    public static final UUID UUID_ECG_SERVICE = UUID.fromString("7a3f0200-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_ECG_READ = UUID.fromString("7a3f0201-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //ppg信号
    public static final UUID UUID_PPG_SERVICE = UUID.fromString("7a3f0300-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_PPG_READ = UUID.fromString("7a3f0301-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //色环
    public static final UUID UUID_IMAGER_SERVICE = UUID.fromString("7a3f0400-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_IMAGER_WRITE = UUID.fromString("7a3f0401-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //背景色
    public static final UUID UUID_THEME_SERVICE = UUID.fromString("7a3f0500-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_THEME_WRITE = UUID.fromString("7a3f0501-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_THEME_READ = UUID.fromString("7a3f0502-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //log
    public static final UUID UUID_LOG_SERVICE = UUID.fromString("7a3f0600-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_LOG_READ = UUID.fromString("7a3f0601-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //protoBuf
    public static final UUID UUID_PROTOBUF_SERVICE = UUID.fromString("7a3f0700-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID CHAR_PROTOBUF_UUID_01 = UUID.fromString("7a3f0701-5c2e-4b8d-9e61-0d4f2c8a1b00");// 电量信息notify
    public static final UUID CHAR_PROTOBUF_UUID_02 = UUID.fromString("7a3f0702-5c2e-4b8d-9e61-0d4f2c8a1b00");// 用户信息open，蓝牙 + 通道选择
    public static final UUID CHAR_PROTOBUF_UUID_03 = UUID.fromString("7a3f0703-5c2e-4b8d-9e61-0d4f2c8a1b00");// 健康参数notify，蓝牙 + 通道选择
    public static final UUID CHAR_PROTOBUF_UUID_04 = UUID.fromString("7a3f0704-5c2e-4b8d-9e61-0d4f2c8a1b00");// 事件消息open 下行控制 通道选择/多通道
    public static final UUID CHAR_PROTOBUF_UUID_05 = UUID.fromString("7a3f0705-5c2e-4b8d-9e61-0d4f2c8a1b00");// 回复消息/上行事件 通道选择/多通道
    //big对表算法私有协议
    public static final UUID UUID_BIG_SERVICE = UUID.fromString("7a3f0800-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID CHAR_BIG_UUID_02 = UUID.fromString("7a3f0802-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID CHAR_BIG_UUID_03 = UUID.fromString("7a3f0803-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //手环低频项目私有服务
    public static final UUID UUID_AA01_SERVICE = UUID.fromString("7a3f0900-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_AA01_WRITE = UUID.fromString("7a3f0901-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_AA01_READ = UUID.fromString("7a3f0902-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_AA01_04_WRITE = UUID.fromString("7a3f0904-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_AA01_05_READ = UUID.fromString("7a3f0905-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //SPP服务
    public static final UUID UUID_SPP = UUID.fromString("7a3f0a00-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //GPA服务
    public static final UUID UUID_GPA_SERVICE = UUID.fromString("7a3f0b00-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_GPA_DEVICE_NAME = UUID.fromString("7a3f0b01-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //默认pb协议服务
    public static final UUID UUID_BERRY_RING_PROTOBUF_SERVICE = UUID.fromString("7a3f0c00-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_BERRY_RING_PROTOBUF_PROTOCOL_READ = UUID.fromString("7a3f0c01-5c2e-4b8d-9e61-0d4f2c8a1b00");
    //默认蓝牙格式协议服务
    public static final UUID UUID_BERRY_RING_PROTOBUF_CHAR_READ = UUID.fromString("7a3f0d01-5c2e-4b8d-9e61-0d4f2c8a1b00");
    public static final UUID UUID_BERRY_RING_PROTOBUF_CHAR_WRITE = UUID.fromString("7a3f0d02-5c2e-4b8d-9e61-0d4f2c8a1b00");

    /**
     * 获取蓝牙传过来数据的区分标识
     *
     * @param uuid
     * @return
     */
    public static String getUUIDLogName(UUID uuid) {
        // Starts as an empty string, so a null UUID yields "" rather than null.
        String log = "";
        if (uuid != null) {
            // Only the five protobuf characteristics, the AA01 write characteristic and the GPA
            // device-name characteristic get short labels; the seven constants are all different,
            // so the order of these checks does not change the result.
            if (uuid.equals(CHAR_PROTOBUF_UUID_01)) {
                log = "PROTOBUF_01";
            } else if (uuid.equals(CHAR_PROTOBUF_UUID_02)) {
                log = "PROTOBUF_02";
            } else if (uuid.equals(CHAR_PROTOBUF_UUID_03)) {
                log = "PROTOBUF_03";
            } else if (uuid.equals(CHAR_PROTOBUF_UUID_04)) {
                log = "PROTOBUF_04";
            } else if (uuid.equals(CHAR_PROTOBUF_UUID_05)) {
                log = "PROTOBUF_05";
            } else if (uuid.equals(UUID_AA01_WRITE)) {
                log = "AA01_WRITE";
            } else if (uuid.equals(UUID_GPA_DEVICE_NAME)) {
                log = "GPA_DEVICE_NAME";
            } else {
                // Any other UUID, service UUIDs included, falls back to its canonical lowercase
                // 36-character form from UUID.toString, so the descriptor above would log as
                // 00002902-0000-1000-8000-00805f9b34fb.
                log = uuid.toString();
            }
        }
        // Never null: every branch assigns a non-null string.
        return log;
    }
}
