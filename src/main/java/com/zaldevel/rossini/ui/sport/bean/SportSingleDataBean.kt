package com.zaldevel.rossini.ui.sport.bean

/**
 * One value shown for a sport; dataType 1 is the sport time as HH:mm:ss.
 */
class SportSingleDataBean(var sportType: Int, var dataType: Int, var value: String = "")
