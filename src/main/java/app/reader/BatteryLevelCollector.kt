package app.reader

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.compose.runtime.ProduceStateScope
import receivers.StateBroadcastReceiver

/**
 * State stays null until a battery status arrives; the receiver is unregistered on dispose.
 */
fun batteryLevelCollector(context: Context): suspend ProduceStateScope<Int?>.() -> Unit = {
    val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    // Receiver pushes further battery updates into this state
    val receiver = StateBroadcastReceiver(this, 6)
    // BATTERY_CHANGED is sticky, so registering hands back the current status right away
    val sticky = if (Build.VERSION.SDK_INT >= 33) {
        // A not-exported receiver still gets this system broadcast.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
        context.registerReceiver(receiver, filter)
    }
    if (sticky != null) {
        value = batteryLevelPercent(sticky)
    }
    awaitDispose { context.unregisterReceiver(receiver) }
}
