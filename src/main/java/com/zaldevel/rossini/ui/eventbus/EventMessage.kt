/*
 * A bus message: an action name, with an optional number and payload.
 */
package com.zaldevel.rossini.ui.eventbus

class EventMessage(val action: String, val arg: Int = 0, val obj: Any? = null)
