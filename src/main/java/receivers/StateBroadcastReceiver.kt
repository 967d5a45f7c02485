package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.ProduceStateScope
import app.reader.batteryLevelPercent

/** Puts what a broadcast says into a produced state; kind 6 is the battery level. */
class StateBroadcastReceiver(private val state: ProduceStateScope<Int?>, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        state.value = batteryLevelPercent(intent)
    }
}
