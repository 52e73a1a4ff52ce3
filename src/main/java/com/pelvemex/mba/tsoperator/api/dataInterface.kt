/*
 * Callbacks for API outcomes: success with url and body, error, and failure.
 */
package com.pelvemex.mba.tsoperator.api

interface dataInterface {
    fun success(url: String, response: Any)
    fun error(error: String)
    fun failure(message: String, url: String)
}
