/*
 * Starts the activity's device check with true and returns a fixed status string.
 */
package com.jalravik.registerdeviceservice

import kotlinx.coroutines.coroutineScope

private suspend fun runCoroutine(it: CaptureAndInfoActivity): String = coroutineScope {
    it.startDeviceCheck(true)
    "Async task completed"
}
