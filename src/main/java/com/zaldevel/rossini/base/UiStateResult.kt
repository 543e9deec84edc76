package com.zaldevel.rossini.base

/**
 * What a view model's request flow emits: Loading(true), the result, Loading(false).
 */
sealed class UiStateResult<out T> {
    class Loading(val loading: Boolean) : UiStateResult<Nothing>()
    class Success<T>(val result: T) : UiStateResult<T>()
}
