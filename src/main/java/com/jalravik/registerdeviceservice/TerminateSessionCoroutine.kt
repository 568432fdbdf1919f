/*
 * Waits for the given job to complete, then prints a completion message.
 */
package com.jalravik.registerdeviceservice

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

private suspend fun runCoroutine(task: Job) = coroutineScope {
    task.join()
    println("Coroutine completed")
}
