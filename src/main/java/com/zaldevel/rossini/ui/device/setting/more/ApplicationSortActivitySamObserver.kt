package com.zaldevel.rossini.ui.device.setting.more

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class ApplicationSortActivitySamObserver(
    private val function: (Any?) -> Unit,
) : Observer<Any?>,
    FunctionAdapter
{
    // Equality and hash follow the wrapped function, so two wrappers of one lambda count as the
    // same observer when removing or deduplicating.
    public override fun equals(other: Any?): Boolean = other is Observer<*> &&
            other is FunctionAdapter &&
            this.getFunctionDelegate() == other.getFunctionDelegate()

    public override
            fun getFunctionDelegate(): Function<*> = function

    public override
            fun hashCode(): Int = this.getFunctionDelegate().hashCode()

    public override fun onChanged(value: Any?) {
        function(value)
    }
}
