/*
 * Keeps the app's single BLE link to a ring and turns each command method into a queued frame plus
 * a wait for its reply. A scan finds rings by advertised service UUID. connect() opens GATT,
 * service discovery turns on notifications for the read characteristic, and only a successful
 * descriptor write marks the link connected. send() registers the command with the
 * ParsingStateManager, then queues the frame, and writeNext() drains the queue as each
 * onCharacteristicWrite frees the slot. Notified frames go through parseFrame(), which gives the
 * payload to that command's CallBackUtils listener and then settles the waiting command; GATT
 * callbacks arrive on the main looper.
 */
package com.zaldevel.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.zaldevel.ble.bean.DoNotDisturbModeBean;
import com.zaldevel.ble.bean.SendRingSportStatusBean;
import com.zaldevel.ble.bean.SettingTimeBean;
import com.zaldevel.ble.callback.AgpsCallBack;
import com.zaldevel.ble.callback.CallBackUtils;
import com.zaldevel.ble.callback.RingSportCallBack;
import com.zaldevel.ble.parsing.ParsingStateManager;
import com.zaldevel.ble.parsing.SendCmdState;
import com.zaldevel.ble.utils.UuidUtils;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.function.Consumer;

/**
 * One GATT link to a ring. A command frame is [command id][payload]; the ring answers with
 * [command id][status, 0 = done][payload], matched to the command that waits for it.
 */
public class ControlBleTools {
    /**
     * Command ids go in byte 0 of a frame and come back in byte 0 of the reply. They must stay
     * within 0..255, since send() casts them to a byte and parseFrame() reads byte 0 unsigned.
     */
    public static final int CMD_SPORT_STATUS = 0x01;
    public static final int CMD_GET_DO_NOT_DISTURB = 0x02;
    public static final int CMD_SET_DO_NOT_DISTURB = 0x03;
    public static final int CMD_GET_RAPID_EYE_MOVEMENT = 0x04;
    public static final int CMD_SET_RAPID_EYE_MOVEMENT = 0x05;
    public static final int CMD_AGPS_STATE = 0x06;
    public static final int CMD_AGPS_DATA = 0x07;
    public static final int CMD_FUNCTION_LIST = 0x08;
    public static final int CMD_FITNESS_SPORT_IDS = 0x09;
    public static final int CMD_FITNESS_SPORT_DATA = 0x0A;
    /**
     * Compared with byte 1 of a reply: any other value counts as a failed command, and its payload
     * is not parsed.
     */
    public static final byte STATUS_DONE = 0;
    /**
     * 功能列表中的AGPS位
     */
    public static final int FUNCTION_AGPS = 0x01;

    /**
     * Created eagerly when the class loads; every screen shares this one link, write queue and
     * state manager through getInstance().
     */
    private static final ControlBleTools INSTANCE = new ControlBleTools();

    /**
     * Set by init(), which must run first: getScanner() and connect() both use this context.
     */
    private Context context;
    /**
     * Holds the commands waiting for a reply; send() adds to it and parseFrame() settles from it.
     */
    private ParsingStateManager stateManager;
    /**
     * Whole frames (command byte plus payload) waiting for the write slot; cleared whenever the
     * link is closed.
     */
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    private BluetoothGatt gatt;
    /**
     * Set on service discovery; writeNext() loads every frame into it.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * True only between a successful notification-descriptor write and the next disconnect or
     * connect(); send() refuses commands while it is false.
     */
    private boolean isConnect;
    /**
     * True from the start of a write until onCharacteristicWrite, a refused write or closeGatt()
     * clears it.
     */
    private boolean isWriting;

    public static ControlBleTools getInstance() {
        return INSTANCE;
    }

    /**
     * Called once when the app starts; drops any link left from before.
     */
    public void init(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        stateManager = new ParsingStateManager();
        // Closing also empties the write queue. isConnect is set directly rather than through
        // setConnect(), so no status callback fires during start-up.
        closeGatt();
        isConnect = false;
    }

    public boolean isConnect() {
        return isConnect;
    }

    private BluetoothLeScanner getScanner() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
    }

    /**
     * 搜索广播了 UuidUtils.SCAN_RECORD 的戒指
     */
    public void startScan(ScanCallback callback) {
        // Only advertisements that carry the UuidUtils.SCAN_RECORD service UUID reach the
        // callback; default scan settings are used.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UuidUtils.SCAN_RECORD)).build();
        getScanner().startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), callback);
    }

    public void stopScan(ScanCallback callback) {
        // Must be given the same callback object that startScan() got, since the scanner
        // identifies the scan by it.
        getScanner().stopScan(callback);
    }

    public void connect(BluetoothDevice device) {
        // Closing the old GATT first nulls the field, so that link's late callbacks fail the g !=
        // gatt check and are ignored.
        closeGatt();
        // Reports the link as lost to the status callback if it was up.
        setConnect(false);
        // autoConnect false asks for a direct connection. Callbacks are posted to the main looper,
        // the same thread that runs the reply time-outs.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE,
                BluetoothDevice.PHY_LE_1M_MASK, new Handler(Looper.getMainLooper()));
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // Frames queued for the old link are dropped. Their waiters are not cleared here, so they
        // end with TIME_OUT.
        writeQueue.clear();
        // Without this reset, a write lost with the old link would keep writeNext() blocked on the
        // next link.
        isWriting = false;
    }

    private void setConnect(boolean connect) {
        // Only a change is reported, so repeated disconnect events give a single callback.
        if (isConnect == connect) return;
        isConnect = connect;
        if (CallBackUtils.bleStatusCallBack != null) {
            CallBackUtils.bleStatusCallBack.onBleStatus(connect);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Events from a GATT that has been closed or replaced by connect() are dropped.
            if (g != gatt) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The link is up at this point, but isConnect waits until notifications are
                // enabled.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeGatt();
                setConnect(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(UuidUtils.UUID_BASE_SERVICE);
            // If discovery fails or the ring has no base service, the link stays up but is never
            // marked connected, so every send() reports NOT_CONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) return;
            writeCharacteristic = service.getCharacteristic(UuidUtils.UUID_BASE_WRITE);
            BluetoothGattCharacteristic read = service.getCharacteristic(UuidUtils.UUID_BASE_READ);
            // Both steps are needed for the ring's replies to reach onCharacteristicChanged:
            // enabling notification locally and writing the client configuration descriptor.
            g.setCharacteristicNotification(read, true);
            BluetoothGattDescriptor descriptor = read.getDescriptor(UuidUtils.UUID_CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The link counts as connected only once notifications are on, so no command goes out
            // before its reply could be received; a failed write leaves it unconnected.
            setConnect(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Any write outcome frees the slot. The command is settled by the ring's reply, not by
            // this write status.
            isWriting = false;
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (UuidUtils.UUID_BASE_READ.equals(characteristic.getUuid())) {
                // Frames on any other characteristic are ignored.
                parseFrame(characteristic.getValue());
            }
        }
    };

    private void send(int cmd, byte[] payload, ParsingStateManager.SendCmdStateListener listener) {
        if (!isConnect) {
            // No waiter is registered, so the listener gets NOT_CONNECTED at once and no TIME_OUT
            // follows.
            ParsingStateManager.notifyState(listener, SendCmdState.NOT_CONNECTED);
            return;
        }
        // The waiter is registered before the frame is queued, so its time-out also covers the
        // time the frame spends in the queue.
        stateManager.waitReply(cmd, listener);
        // Writes the command's low 8 bits, then the payload. For example, cmd 0x03 with payload
        // {1,0,22,0,7,0} becomes the frame 03 01 00 16 00 07 00.
        writeQueue.add(ByteBuffer.allocate(payload.length + 1).put((byte) cmd).put(payload).array());
        writeNext();
    }

    /**
     * GATT takes one write at a time: the next frame goes once the last one is written.
     */
    private void writeNext() {
        // Returns while a write is in flight, the queue is empty or the link is closed; the next
        // onCharacteristicWrite or send() starts it again.
        if (isWriting || writeQueue.isEmpty() || gatt == null) return;
        isWriting = true;
        // poll() removes the frame now, so a frame whose write the stack refuses is not retried.
        writeCharacteristic.setValue(writeQueue.poll());
        // On refusal the slot is freed and the next frame is tried at once; the refused frame's
        // waiter ends with TIME_OUT.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            isWriting = false;
            writeNext();
        }
    }

    private void parseFrame(byte[] frame) {
        // A reply needs at least the command and status bytes. Shorter frames are dropped, and
        // their waiter times out.
        if (frame == null || frame.length < 2) return;
        // Masked so that ids 0x80..0xFF come out positive and match the int command ids.
        int cmd = frame[0] & 0xFF;
        boolean succeed = frame[1] == STATUS_DONE;
        if (succeed) {
            // The payload view starts after the status byte. For example, the frame 08 00 01 gives
            // cmd 8, succeed true and the one-byte payload 01.
            parseData(cmd, ByteBuffer.wrap(frame, 2, frame.length - 2));
        }
        // Called after parseData(), so a listener that sees SUCCEED finds the data callback
        // already run. A reply with no waiter does nothing.
        stateManager.onReply(cmd, succeed);
    }

    private void parseData(int cmd, ByteBuffer data) {
        // ByteBuffer reads big-endian, so multi-byte fields arrive high byte first.
        switch (cmd) {
            case CMD_SPORT_STATUS:
                // The 3 bytes are a 2-byte sport type and a 1-byte start result; a shorter payload
                // is skipped without a callback.
                if (data.remaining() >= 3 && CallBackUtils.ringSportCallBack != null) {
                    RingSportCallBack.RingSportStartBean bean = new RingSportCallBack.RingSportStartBean();
                    // Read unsigned: the bytes FF FF give 65535, not -1.
                    bean.sportType = data.getShort() & 0xFFFF;
                    bean.startResult = data.get();
                    CallBackUtils.ringSportCallBack.onRingSportStart(bean);
                }
                break;
            case CMD_GET_DO_NOT_DISTURB:
                if (CallBackUtils.deviceSettingCallBack != null) {
                    DoNotDisturbModeBean bean = new DoNotDisturbModeBean();
                    // Six bytes, in the order setDoNotDisturbMode() writes them: switch, smart
                    // switch, start hour and minute, end hour and minute. Only the value 1 reads
                    // as true.
                    bean.isSwitch = data.get() == 1;
                    bean.isSmartSwitch = data.get() == 1;
                    bean.startTime = new SettingTimeBean(data.get(), data.get());
                    bean.endTime = new SettingTimeBean(data.get(), data.get());
                    CallBackUtils.deviceSettingCallBack.onDoNotDisturbMode(bean);
                }
                break;
            case CMD_GET_RAPID_EYE_MOVEMENT:
                if (CallBackUtils.deviceSettingCallBack != null) {
                    CallBackUtils.deviceSettingCallBack.onRapidEyeMovement(data.get() == 1);
                }
                break;
            case CMD_AGPS_STATE:
                if (CallBackUtils.agpsCallBack != null) {
                    AgpsCallBack.AgpsStateBean bean = new AgpsCallBack.AgpsStateBean();
                    // Any value other than 1 reads as not needed.
                    bean.isNeed = data.get() == 1;
                    CallBackUtils.agpsCallBack.onAgpsState(bean);
                }
                break;
            case CMD_FUNCTION_LIST:
                if (CallBackUtils.functionListCallBack != null) {
                    // Only the FUNCTION_AGPS bit of the first byte counts: 0x03 gives true and
                    // 0x02 gives false.
                    CallBackUtils.functionListCallBack.onFunctionList((data.get() & FUNCTION_AGPS) != 0);
                }
                break;
            case CMD_FITNESS_SPORT_IDS:
                if (CallBackUtils.fitnessCallBack != null) {
                    // One id per 4 bytes, and any trailing remainder is ignored, so a 10-byte
                    // payload gives 2 ids.
                    long[] ids = new long[data.remaining() / 4];
                    for (int i = 0; i < ids.length; i++) {
                        // Read unsigned: 0xFFFFFFFF becomes 4294967295 instead of -1.
                        ids[i] = data.getInt() & 0xFFFFFFFFL;
                    }
                    CallBackUtils.fitnessCallBack.onSportIds(ids);
                }
                break;
            case CMD_FITNESS_SPORT_DATA:
                if (CallBackUtils.fitnessCallBack != null) {
                    // Reads 12 bytes: a 2-byte sport type, 4-byte start time, 4-byte sport seconds
                    // and 2-byte calories, taken in this order because Java evaluates arguments
                    // left to right.
                    CallBackUtils.fitnessCallBack.onSportRecord(data.getShort() & 0xFFFF,
                            data.getInt() & 0xFFFFFFFFL, data.getInt(), data.getShort() & 0xFFFF);
                }
                break;
            default:
                break;
        }
    }

    private static byte bool(boolean value) {
        // Encodes a flag as the 1 or 0 byte that the reply parsing reads back with == 1.
        return (byte) (value ? 1 : 0);
    }

    /**
     * 运动状态：开始的结果由 CallBackUtils.ringSportCallBack 返回
     */
    public void sendRingSportStatus(SendRingSportStatusBean bean, ParsingStateManager.SendCmdStateListener listener) {
        // 7-byte payload: 2-byte type, 1-byte status, 4-byte time. For example, type 3, status 0
        // and time 1000 give the frame 01 00 03 00 00 00 03 E8.
        send(CMD_SPORT_STATUS, ByteBuffer.allocate(7).putShort((short) bean.sportType).put((byte) bean.status)
                .putInt((int) bean.time).array(), listener);
    }

    public void getDoNotDisturbMode(ParsingStateManager.SendCmdStateListener listener) {
        // With an empty payload the frame is only the command byte; the reply's payload goes to
        // deviceSettingCallBack.
        send(CMD_GET_DO_NOT_DISTURB, new byte[0], listener);
    }

    public void setDoNotDisturbMode(DoNotDisturbModeBean bean, ParsingStateManager.SendCmdStateListener listener) {
        // Each cast keeps the low 8 bits of its hour or minute.
        send(CMD_SET_DO_NOT_DISTURB, new byte[]{bool(bean.isSwitch), bool(bean.isSmartSwitch),
                (byte) bean.startTime.hour, (byte) bean.startTime.minuter,
                (byte) bean.endTime.hour, (byte) bean.endTime.minuter}, listener);
    }

    public void getRapidEyeMovement(ParsingStateManager.SendCmdStateListener listener) {
        send(CMD_GET_RAPID_EYE_MOVEMENT, new byte[0], listener);
    }

    public void setRapidEyeMovement(boolean isOpen, ParsingStateManager.SendCmdStateListener listener) {
        send(CMD_SET_RAPID_EYE_MOVEMENT, new byte[]{bool(isOpen)}, listener);
    }

    /**
     * 查询AGPS状态：状态由 CallBackUtils.agpsCallBack 返回
     */
    public void requestAgpsState(Consumer<SendCmdState> callback) {
        // The Consumer is wrapped in a listener without a lifecycle, so it is called whatever
        // state the caller is in; it must not be null when a state arrives.
        send(CMD_AGPS_STATE, new byte[0], new ParsingStateManager.SendCmdStateListener() {
            @Override
            public void onState(SendCmdState state) {
                callback.accept(state);
            }
        });
    }

    public void sendAgpsData(byte[] data, ParsingStateManager.SendCmdStateListener listener) {
        // The whole array follows the command byte in one frame; only the reply's status is used
        // for this command.
        send(CMD_AGPS_DATA, data, listener);
    }

    /**
     * 功能列表：由 CallBackUtils.functionListCallBack 返回
     */
    public void getFunctionList(ParsingStateManager.SendCmdStateListener listener) {
        send(CMD_FUNCTION_LIST, new byte[0], listener);
    }

    /**
     * 运动记录ID：由 CallBackUtils.fitnessCallBack 返回
     */
    public void getFitnessSportIdsData(ParsingStateManager.SendCmdStateListener listener) {
        send(CMD_FITNESS_SPORT_IDS, new byte[0], listener);
    }

    public void getFitnessSportData(long id, ParsingStateManager.SendCmdStateListener listener) {
        // Only the low 32 bits of id are sent, so an id taken from onSportIds() goes back
        // unchanged.
        send(CMD_FITNESS_SPORT_DATA, ByteBuffer.allocate(4).putInt((int) id).array(), listener);
    }
}
