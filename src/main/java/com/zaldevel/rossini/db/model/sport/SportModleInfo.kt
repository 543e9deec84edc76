package com.zaldevel.rossini.db.model.sport

/**
 * A finished sport session as the ring records it: start time and sport time in seconds.
 */
class SportModleInfo(var sportType: Int, var startTime: Long, var sportTime: Int, var calories: Int)
