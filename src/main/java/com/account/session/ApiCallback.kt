package com.account.session

/** The answer of one server request, on the main thread. */
interface ApiCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: ApiError)
}
