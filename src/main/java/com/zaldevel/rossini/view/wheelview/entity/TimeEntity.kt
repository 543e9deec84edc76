/*
 * Holds a time of day as hour, minute and second; target builds one.
 */
package com.zaldevel.rossini.view.wheelview.entity

class TimeEntity(val hour: Int, val minute: Int, val second: Int) {
    companion object {
        @JvmStatic
        fun target(hour: Int, minute: Int, second: Int) = TimeEntity(hour, minute, second)
    }
}
