/*
 * Packs many one-off actions into a single zero-argument callable, choosing one by an integer kind
 * fixed at construction and reading three untyped slots whose meaning differs per kind. Most
 * branches call a handler or launch a coroutine on a view model's scope, then reset Compose state,
 * usually by setting a Boolean to false or a value to null. One branch records WorkManager
 * progress inside a database transaction. The slots are cast only when invoked, so a caller
 * passing types that don't match the kind gets a ClassCastException at that point.
 */
package account

import T.I3_2
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.Logger
import androidx.work.WorkInfo
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkProgress
import androidx.work.impl.utils.WorkProgressUpdater
import app.backup2.RecallViewModel
import app.backup2.resetTutorialPopups
import app.backup2.RestoreCloudBackupContinuation
import app.library.BookEditState
import app.library.DeleteSeriesAction
import app.library.LibraryViewModel
import app.library.LoadBooksContinuation
import app.library.ReaderStatus
import app.library.SagaGroup
import app.reader.ReaderViewModel
import app.reader.ResetAndEmitLocator
import app.session2.AppPreferences
import com.renvalor.reader.services.BackupManifestEntry
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Locator

// Callback handlers grouped in one class; [kind] selects which one runs.
@Suppress("UNCHECKED_CAST")
class ViewModelAction(
    @JvmField val handle: Any?,
    @JvmField val result: Any?,
    @JvmField val onComplete: Any?,
    @JvmField val kind: Int
) : () -> Any? {

    /**
     * Takes the state before the kind so callers can pass a typed MutableState positionally, then
     * reorders it into the result slot.
     */
    constructor(
        handle: Any?,
        onComplete: Any?,
        result: MutableState<*>,
        kind: Int
    ) : this(handle, result as Any?, onComplete, kind)

    /**
     * Returns Unit from every branch except kind 14, which returns null.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Reads the text before the flag is cleared, so the handler receives the value the
                // user entered.
                val value = (result as MutableState<String>).value
                (handle as (String) -> Any?)(value)
                (onComplete as MutableState<Boolean>).value = false
                Unit
            }
            1 -> {
                val viewModel = handle as LibraryViewModel
                // launch returns at once, so both states below are reset before the book load
                // finishes.
                viewModel.viewModelScope.launch(block = LoadBooksContinuation(viewModel, null))
                (result as MutableState<Boolean>).value = false
                (onComplete as MutableState<Any?>).value = null
                Unit
            }
            2 -> {
                val series = onComplete as SagaGroup
                val viewModel = handle as LibraryViewModel
                val seriesId = series.id
                // Only the series id is handed to the coroutine; the selection state is then
                // cleared.
                viewModel.viewModelScope.launch(block = DeleteSeriesAction(viewModel, seriesId, null))
                (result as MutableState<Any?>).value = null
                Unit
            }
            3 -> {
                val text = (handle as BookEditState).text
                (result as MutableState<String>).value = text
                (onComplete as MutableState<Boolean>).value = false
                Unit
            }
            4 -> {
                val isProcessing = (result as MutableState<Boolean>).value
                val action = handle as (() -> Any?)?
                if (!isProcessing && action != null) {
                    action()
                } else {
                    (onComplete as MutableState<String>).value = "Offering_RR_Pro_Prod"
                }
                Unit
            }
            5 -> {
                (handle as (ReaderStatus) -> Any?)(onComplete as ReaderStatus)
                (result as MutableState<Boolean>).value = false
                Unit
            }
            6 -> {
                // Non-numeric text becomes null rather than failing, for example "4.5" gives 4.5f
                // and "abc" gives null.
                val rating = (result as MutableState<String>).value.toFloatOrNull()
                val entry = onComplete as BookEditState
                val id = entry.id
                val name = entry.name
                (handle as (String, String, Float?) -> Any?)(id, name, rating)
                Unit
            }
            7 -> {
                val rating = (result as MutableState<String>).value.toFloatOrNull()
                val value = (onComplete as MutableState<String>).value
                (handle as (String, Float?) -> Any?)(value, rating)
                Unit
            }
            8 -> {
                (handle as (Boolean, String) -> Any?)(false, result as String)
                (onComplete as () -> Any?)()
                Unit
            }
            9 -> {
                // A null locator skips the reset coroutine, but the flag below is still cleared.
                val locator = handle as Locator?
                if (locator != null) {
                    val viewModel = onComplete as ReaderViewModel
                    viewModel.viewModelScope.launch(block = ResetAndEmitLocator(viewModel, locator, null))
                }
                (result as MutableState<Boolean>).value = false
                Unit
            }
            10 -> {
                (handle as ReaderViewModel).setAwaitingLogin(true)
                (result as SavedStateHandle?)?.set("awaiting_login_success", true)
                (onComplete as () -> Any?)()
                Unit
            }
            11 -> {
                (handle as (BackupManifestEntry) -> Any?)(onComplete as BackupManifestEntry)
                (result as MutableState<Any?>).value = null
                Unit
            }
            12 -> {
                resetTutorialPopups(handle as AppPreferences, result as CoroutineScope, onComplete as I3_2)
                Unit
            }
            13 -> {
                val viewModel = handle as RecallViewModel
                val entry = onComplete as BackupManifestEntry
                viewModel.viewModelScope.launch(block = RestoreCloudBackupContinuation(viewModel, entry, null))
                (result as MutableState<Any?>).value = null
                Unit
            }
            14 -> {
                // Writes progress for a work spec in a single database transaction.
                val updater = handle as WorkProgressUpdater
                val id = result as UUID
                val workSpecId = id.toString()
                val data = onComplete as Data
                val tag = WorkProgressUpdater.TAG
                Logger.get().debug(tag, "Updating progress for $id ($data)")
                val workDatabase: WorkDatabase = updater.mWorkDatabase
                workDatabase.beginTransaction()
                try {
                    // A missing spec aborts with an exception, which the catch below logs and
                    // rethrows.
                    val workSpec = workDatabase.workSpecDao().getWorkSpec(workSpecId)
                        ?: throw IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                    // Progress is stored only while the work is RUNNING; other states log a
                    // warning and still commit the transaction.
                    if (workSpec.state == WorkInfo.State.RUNNING) {
                        val progress = WorkProgress(workSpecId, data)
                        workDatabase.workProgressDao().insert(progress)
                    } else {
                        Logger.get().warning(
                            tag,
                            "Ignoring setProgressAsync(...). WorkSpec ($workSpecId) is not in a RUNNING state."
                        )
                    }
                    workDatabase.setTransactionSuccessful()
                } catch (e: Throwable) {
                    Logger.get().error(tag, "Error updating Worker progress", e)
                    // Rethrowing after logging lets the caller see the failure; the finally block
                    // still ends the transaction.
                    throw e
                } finally {
                    workDatabase.endTransaction()
                }
                null
            }
            else -> {
                val page = onComplete as MutableIntState
                // Advances the page index until the last item, for example with 3 items the index
                // moves 0 to 1 to 2, and at 2 the finish callback runs instead.
                if (page.intValue < (handle as List<*>).size - 1) {
                    page.intValue = page.intValue + 1
                } else {
                    (result as () -> Any?)()
                }
                Unit
            }
        }
    }
}
