/*
 * Returns a new single-thread executor on every call; the caller must shut each one down.
 */
package com.dorrovo.common.model

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BaseModelExecutorService: () -> ExecutorService {
    override fun invoke(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }
}
