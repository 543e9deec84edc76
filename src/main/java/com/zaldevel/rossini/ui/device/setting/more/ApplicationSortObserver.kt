/*
 * Adapts a function of one value into a LiveData Observer that passes each change to it; equality
 * and hash come from the wrapped function, so two wrappers of one function compare equal.
 */
package com.zaldevel.rossini.ui.device.setting.more

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ApplicationSortObserver(
    private val function: (Any?) -> Unit,
) : Observer<Any?>,
    FunctionAdapter
{
    override fun equals(other: Any?): Boolean = other is Observer<*> &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) {
        function(value)
    }
}
