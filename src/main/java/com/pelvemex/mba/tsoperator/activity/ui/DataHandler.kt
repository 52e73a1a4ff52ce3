/*
 * Sealed result wrapper: SUCCESS and ERROR carry optional data plus a text in message, while
 * LOADING carries nothing and leaves every field null.
 */
package com.pelvemex.mba.tsoperator.activity.ui

sealed class DataHandler<T : Any?>(
    val data: T? = null,
    val message: String? = null,
    val strUrl: String? = null
) {
    class SUCCESS<T: Any>(data: T?, strUrl: String) : DataHandler<T>(data = data, message = strUrl)
    class ERROR<T: Any>(data: T? = null, message: String) : DataHandler<T>(data = data, message = message)
    class LOADING<T : Any> : DataHandler<T>()
}
