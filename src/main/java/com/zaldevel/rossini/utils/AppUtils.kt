/*
 * Registers a subscriber with the default EventBus at most once, and unregisters it.
 */
package com.zaldevel.rossini.utils

import org.greenrobot.eventbus.EventBus

object AppUtils {
    fun registerEventBus(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregisterEventBus(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
