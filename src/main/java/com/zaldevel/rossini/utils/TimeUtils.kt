package com.zaldevel.rossini.utils

import java.util.Locale

object TimeUtils {
    /**
     * A duration in ms as HH:mm:ss.
     */
    fun millis2HHmmss(millis: Long): String =
        String.format(Locale.US, "%02d:%02d:%02d", millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60)
}
