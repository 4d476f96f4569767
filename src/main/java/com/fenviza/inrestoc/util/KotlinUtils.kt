package com.fenviza.inrestoc.util

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async

/**
 * Coroutine helpers for the Kotlin screens.
 */
object KotlinUtils {

    /**
     * Runs the block on the background pool; the caller awaits the result inside a coroutine.
     */
    fun <T> asyncTask(block: () -> T): Deferred<T> = async(CommonPool) {
        block()
    }
}
