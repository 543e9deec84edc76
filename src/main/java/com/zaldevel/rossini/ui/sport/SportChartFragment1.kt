package com.zaldevel.rossini.ui.sport

import android.view.LayoutInflater
import com.zaldevel.rossini.databinding.FragmentSportChartBinding

/**
 * Binding factory with the same shape as a ::inflate reference.
 */
internal class SportChartFragment1 : (LayoutInflater) -> FragmentSportChartBinding {
    override fun invoke(p1: LayoutInflater): FragmentSportChartBinding {
        return FragmentSportChartBinding.inflate(p1)
    }
}
