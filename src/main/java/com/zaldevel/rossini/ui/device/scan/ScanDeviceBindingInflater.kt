/*
 * Singleton function object that inflates the scan-device activity's view binding from a given
 * LayoutInflater.
 */
package com.zaldevel.rossini.ui.device.scan

import android.view.LayoutInflater

import com.zaldevel.rossini.databinding.ScanDeviceActivityBinding

object ScanDeviceBindingInflater : (LayoutInflater) -> ScanDeviceActivityBinding {
    override fun invoke(inflater: LayoutInflater) = ScanDeviceActivityBinding.inflate(inflater)
}
