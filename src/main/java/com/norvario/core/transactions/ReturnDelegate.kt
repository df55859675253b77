/*
 * Callbacks for APICoordinator.GET, called on its background thread with a body or an error.
 */
package com.norvario.core.transactions

interface ReturnDelegate<T> {
    fun receive(value: T?)
    fun error(error: String)
}
