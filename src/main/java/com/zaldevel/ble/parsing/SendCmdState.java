/*
 * The four outcomes a command can reach; a listener gets at most one of them.
 */
package com.zaldevel.ble.parsing;

/**
 * 指令发送结果
 */
public enum SendCmdState {
    SUCCEED,
    FAILED,
    TIME_OUT,
    NOT_CONNECTED
}
