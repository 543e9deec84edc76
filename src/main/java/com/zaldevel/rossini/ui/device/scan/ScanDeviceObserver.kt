package com.zaldevel.rossini.ui.device.scan

import androidx.lifecycle.Observer

/**
 * Forwards each value, including null, straight to the wrapped function.
 */
class ScanDeviceObserver(private val function: (t: Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is ScanDeviceObserver && function == other.function

    /**
     * Hashing the wrapped function keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int = function.hashCode()
}
