/*
 * Checks that the binding factories inflate their layouts, and that the Observer wrappers pass
 * every value, null included, to the wrapped function and compare equal when they wrap the same
 * function.
 */
package com.zaldevel.rossini

import android.view.LayoutInflater
import com.zaldevel.rossini.ui.device.scan.ScanDeviceBindingInflater
import com.zaldevel.rossini.ui.device.scan.ScanDeviceObserver
import com.zaldevel.rossini.ui.device.setting.more.ApplicationSortObserver
import com.zaldevel.rossini.ui.device.setting.more.ApplicationSortBindingInflater
import com.zaldevel.rossini.ui.sport.SportChartBindingInflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class BindingTest : RingTest() {
    @Test
    fun factoriesInflateTheirLayouts() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        assertNotNull(SportChartBindingInflater().invoke(inflater).root)
        assertNotNull(ApplicationSortBindingInflater(inflater).root)
        val scan = ScanDeviceBindingInflater(inflater)
        // The list must sit directly in the root layout.
        assertEquals(scan.root, scan.rcv.parent)
        // The included title layout keeps its layoutTitle id.
        assertEquals(R.id.layoutTitle, scan.title.layoutTitle.id)
    }

    @Test
    fun observersForwardAndCompareByFunction() {
        val seen = mutableListOf<Any?>()
        // One lambda instance is shared by all the wrappers below, so equality rests on that
        // single function.
        val function: (Any?) -> Unit = { seen += it }
        ScanDeviceObserver(function).onChanged(1)
        ScanDeviceObserver(function).onChanged(null)
        ApplicationSortObserver(function).onChanged("a")
        ApplicationSortObserver(function).onChanged(null)
        assertEquals(listOf(1, null, "a", null), seen)
        assertEquals(ScanDeviceObserver(function), ScanDeviceObserver(function))
        // A different lambda, even an empty one, makes the wrappers unequal.
        assertNotEquals(ScanDeviceObserver(function), ScanDeviceObserver {})
        assertEquals(ApplicationSortObserver(function), ApplicationSortObserver(function))
        // The hash is the function's own hash, so wrappers of one lambda hash alike.
        assertEquals(ApplicationSortObserver(function).hashCode(), function.hashCode())
        assertNotEquals(ApplicationSortObserver(function), ApplicationSortObserver {})
    }
}
