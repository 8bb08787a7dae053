/*
 * Hands out a new single-thread executor on each call; the caller owns its shutdown.
 */
package com.dorrovo.common.fragment

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BaseMvvmFragmentExecutorService: () -> ExecutorService {
    override fun invoke(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }
}
