/*
 * Wraps the application-sort screen's view-binding inflate call as a reusable function object that
 * maps a LayoutInflater to its binding.
 */
package com.zaldevel.rossini.ui.device.setting.more

import android.view.LayoutInflater
import com.zaldevel.rossini.databinding.ActivityApplicationSrortBinding

internal object ApplicationSortBindingInflater :
    (LayoutInflater) -> ActivityApplicationSrortBinding {
    override fun invoke(inflater: LayoutInflater): ActivityApplicationSrortBinding =
        ActivityApplicationSrortBinding.inflate(inflater)
}
