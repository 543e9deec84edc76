/*
 * Tracks the commands that await a reply and settles each one once: by a matching reply through
 * onReply(), or by TIME_OUT if its delayed Pending runs first. waitReply() both lists the Pending
 * and posts it to a main-looper handler. Whichever path runs removes it from the list, and a reply
 * also cancels the post. Results reach listeners through notifyState(), which skips null listeners
 * and those whose lifecycle is destroyed.
 */
package com.zaldevel.ble.parsing;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches each reply frame of the ring to the command that waits for it, and times out the
 * commands that get none.
 */
public class ParsingStateManager {
    /**
     * Each command gets 5 seconds, counted from when it is queued rather than when it is written.
     */
    public static final long TIME_OUT_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Pending> pendingList = new ArrayList<>();

    public abstract static class SendCmdStateListener {
        private final Lifecycle lifecycle;

        public SendCmdStateListener() {
            this(null);
        }

        /**
         * A listener made with a lifecycle is not called once that lifecycle is destroyed.
         */
        public SendCmdStateListener(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        public abstract void onState(SendCmdState state);
    }

    private class Pending implements Runnable {
        final int cmd;
        final SendCmdStateListener listener;

        Pending(int cmd, SendCmdStateListener listener) {
            this.cmd = cmd;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Removing itself first stops a late reply from settling this command a second time.
            pendingList.remove(this);
            notifyState(listener, SendCmdState.TIME_OUT);
        }
    }

    public static void notifyState(SendCmdStateListener listener, SendCmdState state) {
        if (listener == null) return;
        if (listener.lifecycle != null && listener.lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return;
        listener.onState(state);
    }

    /**
     * 等待指令回复
     */
    public void waitReply(int cmd, SendCmdStateListener listener) {
        Pending pending = new Pending(cmd, listener);
        pendingList.add(pending);
        handler.postDelayed(pending, TIME_OUT_MS);
    }

    /**
     * 回复匹配到最早发出的同一指令
     */
    public void onReply(int cmd, boolean succeed) {
        // Pendings are kept in send order, so the first match is the earliest unsettled command
        // with that id. Removing inside the loop works only because the loop returns right after.
        for (Pending pending : pendingList) {
            if (pending.cmd == cmd) {
                pendingList.remove(pending);
                handler.removeCallbacks(pending);
                notifyState(pending.listener, succeed ? SendCmdState.SUCCEED : SendCmdState.FAILED);
                return;
            }
        }
    }
}
