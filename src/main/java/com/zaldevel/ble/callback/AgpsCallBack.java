/*
 * Receives the ring's answer to requestAgpsState(): whether it needs AGPS data.
 */
package com.zaldevel.ble.callback;

/**
 * 戒指的AGPS状态
 */
public interface AgpsCallBack {
    void onAgpsState(AgpsStateBean bean);

    class AgpsStateBean {
        public boolean isNeed;
    }
}
