/*
 * Stand-in for the ring, a BLE device: it plugs into Robolectric's Bluetooth shadows, is seen by a
 * scan, accepts the GATT link and answers each command frame of com.zaldevel.ble.ControlBleTools
 * from its own state, which runs and tests set.
 */
package com.zaldevel.stubs

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.callback.RingSportCallBack.RingSportStartResult
import com.zaldevel.ble.callback.RingSportCallBack.RingSportStatus
import com.zaldevel.ble.utils.UuidUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RingStandIn(val name: String = "Ring", val address: String = "C0:FF:EE:00:00:01") {
    companion object {
        const val LOW_BATTERY = 15
        const val KCAL_PER_MINUTE = 7
        /** How long a link lasts after the ring is gone, as the link supervision time-out. */
        const val SUPERVISION_TIMEOUT_MS = 20_000L
    }

    class Session(val type: Int, val start: Long, val begin: Long, var pausedAt: Long = 0, var paused: Long = 0)
    class Record(val type: Int, val start: Long, val seconds: Int, val calories: Int)

    var battery = 80
    var isWorn = true
    var rem = false
    var hasAgps = true
    var agpsNeeded = true
    /** switch, smart switch, start hour, start minute, end hour, end minute */
    val doNotDisturb = byteArrayOf(1, 0, 22, 0, 7, 30)
    var session: Session? = null
    val records = mutableListOf<Record>()
    /** Every frame that the app wrote. */
    val written = mutableListOf<ByteArray>()
    private var isGone = false
    private val handler = Handler(Looper.getMainLooper())
    private val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter
    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private var gatt: BluetoothGatt? = null

    /** Advertises to this scan and to later ones, and waits for a GATT link. */
    fun attach(): RingStandIn {
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName(name)
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(UuidUtils.SCAN_RECORD.leastSignificantBits).putLong(UuidUtils.SCAN_RECORD.mostSignificantBits).array()
        val record = ScanRecord.parseFromBytes(byteArrayOf(17, 0x07) + uuid + byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray())
        // The signal strength is fixed at -50 dBm here, whereas a real scan reports a value that
        // changes with each advertisement.
        val result = ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
        return this
    }

    /** The ring leaves: it answers nothing, and the link drops after the supervision time-out. */
    fun gone() {
        isGone = true
        // The drop always comes after a fixed 20 s here, while a real link's supervision time-out
        // is set per connection, anywhere from 100 ms to 32 s.
        handler.postDelayed({ gatt?.let { shadowOf(it).notifyDisconnection(address) } }, SUPERVISION_TIMEOUT_MS)
    }

    private fun accept(gatt: BluetoothGatt) {
        this.gatt = gatt
        val service = BluetoothGattService(UuidUtils.UUID_BASE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(
            UuidUtils.UUID_BASE_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        val notify = BluetoothGattCharacteristic(
            UuidUtils.UUID_BASE_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ
        )
        notify.addDescriptor(
            BluetoothGattDescriptor(UuidUtils.UUID_CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE)
        )
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val app = shadow.gattCallback
        shadow.gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(gatt, descriptor, status)

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val frame = characteristic.value.clone()
                written += frame
                app.onCharacteristicWrite(gatt, characteristic, status)
                if (isGone) return
                val reply = answer(frame)
                handler.post {
                    notify.value = reply
                    app.onCharacteristicChanged(gatt, notify, reply)
                }
            }
        }
        if (!isGone) handler.post { shadow.notifyConnection(address) }
    }

    private fun answer(frame: ByteArray): ByteArray {
        val cmd = frame[0]
        val data = ByteBuffer.wrap(frame, 1, frame.size - 1)
        val refused = byteArrayOf(cmd, 1)
        fun done(payload: ByteArray = byteArrayOf()) = byteArrayOf(cmd, ControlBleTools.STATUS_DONE) + payload
        fun bool(value: Boolean) = byteArrayOf(if (value) 1 else 0)
        return when (cmd.toInt()) {
            ControlBleTools.CMD_SPORT_STATUS -> sportStatus(data.short.toInt(), data.get().toInt(), data.int.toLong())?.let(::done) ?: refused
            ControlBleTools.CMD_GET_DO_NOT_DISTURB -> done(doNotDisturb)
            ControlBleTools.CMD_SET_DO_NOT_DISTURB -> {
                val setting = ByteArray(6).also { data.get(it) }
                if (setting[2] !in 0..23 || setting[4] !in 0..23 || setting[3] !in 0..59 || setting[5] !in 0..59) return refused
                setting.copyInto(doNotDisturb)
                done()
            }
            ControlBleTools.CMD_GET_RAPID_EYE_MOVEMENT -> done(bool(rem))
            ControlBleTools.CMD_SET_RAPID_EYE_MOVEMENT -> done().also { rem = data.get() == 1.toByte() }
            ControlBleTools.CMD_AGPS_STATE -> done(bool(agpsNeeded))
            ControlBleTools.CMD_AGPS_DATA -> if (AgpsServerStandIn.isValid(data)) done().also { agpsNeeded = false } else refused
            ControlBleTools.CMD_FUNCTION_LIST -> done(bool(hasAgps))
            ControlBleTools.CMD_FITNESS_SPORT_IDS ->
                done(records.fold(ByteBuffer.allocate(records.size * 4)) { ids, record -> ids.putInt(record.start.toInt()) }.array())
            ControlBleTools.CMD_FITNESS_SPORT_DATA -> {
                val id = data.int.toLong() and 0xFFFFFFFFL
                val record = records.find { it.start == id } ?: return refused
                done(ByteBuffer.allocate(12).putShort(record.type.toShort()).putInt(record.start.toInt()).putInt(record.seconds)
                    .putShort(record.calories.toShort()).array())
            }
            else -> refused
        }
    }

    /** The payload of the answer, or null when the ring refuses. */
    private fun sportStatus(type: Int, status: Int, time: Long): ByteArray? {
        val now = SystemClock.uptimeMillis()
        val running = session
        return when (status) {
            RingSportStatus.SPORT_STATUS_START.ordinal -> {
                val result = when {
                    battery < LOW_BATTERY -> RingSportStartResult.SPORT_START_RESULT_LOW_POWER
                    !isWorn -> RingSportStartResult.SPORT_START_RESULT_UN_WEAR
                    else -> RingSportStartResult.SPORT_START_RESULT_NONE.also { session = Session(type, time, now) }
                }
                ByteBuffer.allocate(3).putShort(type.toShort()).put(result.ordinal.toByte()).array()
            }
            RingSportStatus.SPORT_STATUS_PAUSE.ordinal -> running?.takeIf { it.pausedAt == 0L }?.let { it.pausedAt = now; byteArrayOf() }
            RingSportStatus.SPORT_STATUS_RESUME.ordinal -> running?.takeIf { it.pausedAt != 0L }?.let {
                it.paused += now - it.pausedAt
                it.pausedAt = 0
                byteArrayOf()
            }
            RingSportStatus.SPORT_STATUS_END.ordinal -> running?.let {
                val seconds = (((if (it.pausedAt != 0L) it.pausedAt else now) - it.begin - it.paused) / 1000).toInt()
                records += Record(it.type, it.start, seconds, seconds * KCAL_PER_MINUTE / 60)
                session = null
                byteArrayOf()
            }
            else -> null
        }
    }
}
