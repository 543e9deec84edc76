/*
 * Common view model type that BaseActivity requires; it adds no behaviour.
 */
package com.zaldevel.rossini.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
