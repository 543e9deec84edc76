/*
 * Runs a five-second scan for rings and lists each distinct device as it is found. When the time
 * is up, it stops the scan and shows a dialog chosen by how many rings were found. Tapping a row
 * calls connect() on that device, and the status observer's block finishes the screen once
 * Global.bleStatus reads 0 after such a tap. onDestroy() removes the pending end-of-scan runnable
 * and stops the scan, so leaving early ends both.
 */
package com.zaldevel.rossini.ui.device.scan

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.rossini.R
import com.zaldevel.rossini.base.BaseActivity
import com.zaldevel.rossini.base.BaseViewModel
import com.zaldevel.rossini.databinding.ItemScanDeviceBinding
import com.zaldevel.rossini.databinding.ScanDeviceActivityBinding
import com.zaldevel.rossini.dialog.DialogUtils
import com.zaldevel.rossini.ui.adapter.SimpleAdapter
import com.zaldevel.rossini.ui.data.Global

/**
 * Finds rings for a few seconds, lists them and connects the one chosen.
 */
@SuppressLint("MissingPermission", "NotifyDataSetChanged")
class ScanDeviceActivity :
    BaseActivity<ScanDeviceActivityBinding, BaseViewModel>(ScanDeviceBindingInflater, BaseViewModel::class.java) {
    companion object {
        const val SCAN_TIME_MS = 5000L
    }

    /**
     * Set only by a tap, so a connected status left from an earlier link, which the LiveData
     * replays on observe, does not close the screen.
     */
    private var isConnecting = false

    val adapter: SimpleAdapter<BluetoothDevice, ItemScanDeviceBinding> =
        object : SimpleAdapter<BluetoothDevice, ItemScanDeviceBinding>(mutableListOf(), ItemScanDeviceBinding::inflate) {
            override fun onBindingData(binding: ItemScanDeviceBinding?, t: BluetoothDevice, position: Int) {
                // Devices without a name show their address instead.
                binding?.tvName?.text = t.name ?: t.address
                binding?.root?.setOnClickListener { initDeviceConfig(t) }
            }
        }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // The scanner reports a device on each advertisement, so rows are keyed by address to
            // keep one per ring.
            if (adapter.data.none { it.address == result.device.address }) {
                adapter.data.add(result.device)
                adapter.notifyItemInserted(adapter.data.size - 1)
            }
        }
    }

    private val scanEnd = Runnable {
        ControlBleTools.getInstance().stopScan(scanCallback)
        showScanResult()
    }

    /**
     * The id of the included title layout; BaseActivity looks for tvTitle inside it.
     */
    override fun setTitleId() = binding.title.layoutTitle.id

    override fun initView() {
        setTvTitle(R.string.scan_device)
        binding.rcv.adapter = adapter
        Global.bleStatus.observe(this, ScanDeviceObserver { if (isConnecting && it == 0) finish() })
    }

    override fun initData() {
        checkProductData()
    }

    fun checkProductData() {
        // Clears the rows from a previous run before the new scan fills the list.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        ControlBleTools.getInstance().startScan(scanCallback)
        // Posted on the root view, so onDestroy() can remove it through the same Runnable.
        binding.root.postDelayed(scanEnd, SCAN_TIME_MS)
    }

    private fun showScanResult() {
        val data = adapter.data
        val cancel = getString(R.string.dialog_cancel_btn)
        val ok = getString(R.string.dialog_confirm_btn)
        // One dialog per count. 0 shows the empty message, 1 names the single device by name or
        // address, and 2 or more show a message with a single acknowledgement button and no
        // cancel.
        when (data.size) {
            0 -> DialogUtils.showBaseDialog(
                this, null, getString(R.string.scan_device_empty), true, false, cancel, ok, EmptyDeviceDialogListener(this)
            )

            1 -> DialogUtils.showBaseDialog(
                this, null, getString(R.string.scan_device_one, data[0].name ?: data[0].address), true, false,
                cancel, ok, OneDeviceDialogListener(this)
            )

            else -> DialogUtils.showBaseDialog(
                this, null, getString(R.string.scan_device_multiple), true, false, null,
                getString(R.string.know), MultipleDeviceDialogListener()
            )
        }
    }

    fun initDeviceConfig(device: BluetoothDevice) {
        isConnecting = true
        ControlBleTools.getInstance().connect(device)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.root.removeCallbacks(scanEnd)
        ControlBleTools.getInstance().stopScan(scanCallback)
    }
}
