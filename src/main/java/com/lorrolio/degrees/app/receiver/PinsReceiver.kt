/*
 * Handles each broadcast delivered to it by logging a start message and then calling
 * AdStatus.updatePins with the receiving context.
 */
package com.lorrolio.degrees.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorrolio.degrees.app.model.AdStatus
import com.lorrolio.degrees.app.utils.DebugLog

class PinsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        DebugLog.log(TAG, "Start Receiver")
        AdStatus.updatePins(context)
    }

    companion object {
        private const val TAG = "PinsReceiver"
    }

}
