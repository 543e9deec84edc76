/*
 * Gives FragmentSportChartBinding's inflate step as a function object, for callers that take a
 * (LayoutInflater) -> binding value.
 */
package com.zaldevel.rossini.ui.sport

import android.view.LayoutInflater
import com.zaldevel.rossini.databinding.FragmentSportChartBinding

internal class SportChartBindingInflater : (LayoutInflater) -> FragmentSportChartBinding {
    override fun invoke(inflater: LayoutInflater): FragmentSportChartBinding {
        return FragmentSportChartBinding.inflate(inflater)
    }
}
